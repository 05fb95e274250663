package android.databinding;

import android.view.View;

import com.app.yadayada.R;
import com.app.yadayada.databinding.ActivityVideoSelectBindingImpl;
import com.app.yadayada.databinding.ActivityVideoTrimBindingImpl;

/**
 * Stands in for the mapper the data binding build generates: it maps the app's two binding
 * layouts to their binding classes. DataBindingUtil and ViewDataBinding call it.
 */
public class DataBinderMapper {
    // The app's minimum SDK; from 14 on, ViewDataBinding keeps the binding under R.id.dataBinding.
    static final int TARGET_MIN_SDK = 21;

    public DataBinderMapper() {
    }

    /**
     * Returns the binding for a single-root layout. The root view's tag must match the tag the
     * layout was built with, or it throws instead of binding the wrong class. A layout not listed
     * here gives null.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        Object tag = view.getTag();
        if (layoutId == R.layout.activity_video_select) {
            if ("layout/activity_video_select_0".equals(tag)) {
                return new ActivityVideoSelectBindingImpl(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_video_select is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.activity_video_trim) {
            if ("layout/activity_video_trim_0".equals(tag)) {
                return new ActivityVideoTrimBindingImpl(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_video_trim is invalid. Received: " + tag);
        }
        return null;
    }

    // No layout here has a merge root, so none binds several views.
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /**
     * Maps a root view's tag back to its layout id. An unknown tag gives 0.
     */
    public int getLayoutId(String tag) {
        if ("layout/activity_video_select_0".equals(tag)) {
            return R.layout.activity_video_select;
        }
        if ("layout/activity_video_trim_0".equals(tag)) {
            return R.layout.activity_video_trim;
        }
        return 0;
    }

    // The layouts declare no variables; the only BR id is _all (0).
    public String convertBrIdToString(int id) {
        return id == 0 ? "_all" : null;
    }
}
