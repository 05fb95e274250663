/*
 * Gives typed access to the activity_video_trim layout, whose one named view is a
 * VideoTrimmerView. The static inflate overloads create the layout through DataBindingUtil, and
 * the bind overloads wrap a view that is already inflated. The overloads without a
 * DataBindingComponent fall back to the default component.
 */
package com.app.yadayada.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.yadayada.R;
import com.app.yadayada.videocrop.widget.VideoTrimmerView;

/**
 * Abstract, so callers receive the concrete subclass that DataBindingUtil creates for this layout.
 */
public abstract class ActivityVideoTrimBinding extends ViewDataBinding {
  @NonNull
  public final VideoTrimmerView trimmerView;
  /**
   * localFieldCount is the number of observable fields the subclass tracks.
   */
  protected ActivityVideoTrimBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount
, VideoTrimmerView trimmerView) {
    super(bindingComponent, root_, localFieldCount);
    this.trimmerView = trimmerView;
  }
  @NonNull
  public static ActivityVideoTrimBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ActivityVideoTrimBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
    // Creates the layout detached from any parent.
    return (ActivityVideoTrimBinding)DataBindingUtil.inflate(inflater, R.layout.activity_video_trim, null, false, bindingComponent);
  }
  @NonNull
  public static ActivityVideoTrimBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ActivityVideoTrimBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    // With attachToRoot true, the inflated layout is also added to root.
    return (ActivityVideoTrimBinding)DataBindingUtil.inflate(inflater, R.layout.activity_video_trim, root, attachToRoot, bindingComponent);
  }
  public static ActivityVideoTrimBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  public static ActivityVideoTrimBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
    // The layout id lets the binding check that the view came from activity_video_trim.
    return (ActivityVideoTrimBinding)bind(bindingComponent, view, R.layout.activity_video_trim);
  }
}
