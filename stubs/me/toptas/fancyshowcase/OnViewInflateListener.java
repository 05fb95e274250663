// Replacement for FancyShowCaseView's listener, told of the custom view once it is inflated.
package me.toptas.fancyshowcase;

import android.view.View;

public interface OnViewInflateListener {
    void onViewInflated(View view);
}
