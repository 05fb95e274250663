package com.app.yadayada.interfaces;

import android.widget.ImageView;

/**
 * Taps on a saved item of the home grid: the image itself, and its "more" button.
 */
public interface MediaOption {

    /**
     * view is the tapped image and position is the item's place in the grid.
     */
    void onClickShareMediaBack(ImageView view, int position);

    void onClickMoreOptionBack(ImageView view, int position);
}
