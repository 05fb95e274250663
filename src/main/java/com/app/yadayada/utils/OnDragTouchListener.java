/*
 * Moves a view with the finger by setting its x and y, clamped so the view stays inside another
 * view's on-screen rectangle. ACTION_DOWN records the offset between the view and the finger, each
 * ACTION_MOVE applies that offset to the new finger position and clamps the result, and up or
 * cancel ends the drag. The optional listener hears the start and the end. The offsets dX and dY
 * are the state shared between the down and move events.
 */
package com.app.yadayada.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drags a view with the finger, keeping it inside the area of a second view (the photo).
 */
public class OnDragTouchListener implements View.OnTouchListener {

    public interface OnDragActionListener {
        void onDragStart(View view);

        void onDragEnd(View view);
    }

    private final View view;
    private final View bounds;
    private final OnDragActionListener onDragActionListener;
    // Whether the listener keeps the touch; false lets it go on to the views below.
    private final boolean consumeTouch;
    private float dX;
    private float dY;

    public OnDragTouchListener(View view, View bounds, OnDragActionListener onDragActionListener, boolean consumeTouch) {
        this.view = view;
        this.bounds = bounds;
        this.onDragActionListener = onDragActionListener;
        this.consumeTouch = consumeTouch;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Offset from the finger to the view's left and top, so the view moves with the
                // finger instead of jumping to put its corner under it.
                dX = view.getX() - event.getRawX();
                dY = view.getY() - event.getRawY();
                if (onDragActionListener != null) {
                    onDragActionListener.onDragStart(view);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // The bounds view's area, in the coordinates of the dragged view's parent.
                int[] boundsLocation = new int[2];
                int[] parentLocation = new int[2];
                bounds.getLocationOnScreen(boundsLocation);
                ((View) view.getParent()).getLocationOnScreen(parentLocation);
                // Both locations are screen coordinates, so the difference is the bounds' left and
                // top in the parent's coordinates, the space setX and setY use. Example: bounds at
                // screen x 300, parent at 100, widths 400 and 50 give minX 200 and maxX 550. If
                // the view is wider than the bounds, maxX falls below minX and the view stays at
                // minX.
                float minX = boundsLocation[0] - parentLocation[0];
                float minY = boundsLocation[1] - parentLocation[1];
                float maxX = minX + bounds.getWidth() - view.getWidth();
                float maxY = minY + bounds.getHeight() - view.getHeight();

                float newX = event.getRawX() + dX;
                float newY = event.getRawY() + dY;
                view.setX(Math.max(minX, Math.min(newX, maxX)));
                view.setY(Math.max(minY, Math.min(newY, maxY)));
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (onDragActionListener != null) {
                    onDragActionListener.onDragEnd(view);
                }
                break;
        }
        return consumeTouch;
    }
}
