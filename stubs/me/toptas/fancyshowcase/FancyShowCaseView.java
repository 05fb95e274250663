// Working replacement for FancyShowCaseView: show() lays a dimmed overlay with a clear focus
// (circle, or square for RECTANGLE) over the activity's content, inflates the custom view into
// it and hands that view to the listener; removeView() takes the overlay away.
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Builder sets the fields of one overlay, and show() adds it at full size to the activity's
 * content frame with an optional white centred title, then inflates the custom layout into it and
 * passes that view to the listener. A click removes the overlay unless closeOnTouch was set false.
 * onDraw dims the screen in translucent black and clears a circle, or for RECTANGLE a square with
 * sides twice the radius, around the focus point; the software layer set in the constructor lets
 * the CLEAR paint show what lies beneath.
 */
public class FancyShowCaseView extends FrameLayout {

    private final Activity activity;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String title;
    private int titleSize;
    private int titleSizeUnit;
    private FocusShape focusShape = FocusShape.CIRCLE;
    private int focusX;
    private int focusY;
    private int focusRadius;
    private int customViewRes;
    private OnViewInflateListener inflateListener;
    private boolean closeOnTouch = true;

    private FancyShowCaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void show() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeOnTouch) {
                    removeView();
                }
            }
        });
        if (title != null && !title.isEmpty()) {
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextColor(Color.WHITE);
            titleView.setTextSize(titleSizeUnit, titleSize);
            addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (customViewRes != 0) {
            View view = LayoutInflater.from(activity).inflate(customViewRes, this, false);
            addView(view);
            if (inflateListener != null) {
                inflateListener.onViewInflated(view);
            }
        }
    }

    public void removeView() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.argb(180, 0, 0, 0));
        if (focusShape == FocusShape.RECTANGLE) {
            canvas.drawRect(focusX - focusRadius, focusY - focusRadius, focusX + focusRadius, focusY + focusRadius, clearPaint);
        } else {
            canvas.drawCircle(focusX, focusY, focusRadius, clearPaint);
        }
    }

    public static class Builder {
        private final FancyShowCaseView view;

        public Builder(Activity activity) {
            view = new FancyShowCaseView(activity);
        }

        public Builder title(String title) {
            view.title = title;
            return this;
        }

        public Builder titleSize(int size, int unit) {
            view.titleSize = size;
            view.titleSizeUnit = unit;
            return this;
        }

        public Builder focusShape(FocusShape shape) {
            view.focusShape = shape;
            return this;
        }

        public Builder focusCircleAtPosition(int x, int y, int radius) {
            view.focusX = x;
            view.focusY = y;
            view.focusRadius = radius;
            return this;
        }

        public Builder customView(int layoutResource, OnViewInflateListener listener) {
            view.customViewRes = layoutResource;
            view.inflateListener = listener;
            return this;
        }

        public Builder closeOnTouch(boolean closeOnTouch) {
            view.closeOnTouch = closeOnTouch;
            return this;
        }

        public FancyShowCaseView build() {
            return view;
        }
    }
}
