/*
 * Gives typed access to the views of the activity_video_select layout: a back button, a title bar
 * and a grid of videos. Public final fields hold the views. The static inflate overloads create
 * the layout through DataBindingUtil, and the bind overloads wrap a view that is already inflated.
 * The overloads without a DataBindingComponent pass the default component.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.yadayada.R;

/**
 * Abstract, so callers receive the concrete subclass that DataBindingUtil creates for this layout.
 */
public abstract class ActivityVideoSelectBinding extends ViewDataBinding {
  @NonNull
  public final ImageView mBtnBack;
  @NonNull
  public final RelativeLayout titleLayout;
  @NonNull
  public final GridView videoGridview;
  /**
   * localFieldCount is the number of observable fields the subclass tracks.
   */
  protected ActivityVideoSelectBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount
, ImageView mBtnBack, RelativeLayout titleLayout, GridView videoGridview) {
    super(bindingComponent, root_, localFieldCount);
    this.mBtnBack = mBtnBack;
    this.titleLayout = titleLayout;
    this.videoGridview = videoGridview;
  }
  @NonNull
  public static ActivityVideoSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached layout with no parent, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ActivityVideoSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
    return (ActivityVideoSelectBinding)DataBindingUtil.inflate(inflater, R.layout.activity_video_select, null, false, bindingComponent);
  }
  @NonNull
  public static ActivityVideoSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true, the inflated layout is added to root as well as returned.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ActivityVideoSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    return (ActivityVideoSelectBinding)DataBindingUtil.inflate(inflater, R.layout.activity_video_select, root, attachToRoot, bindingComponent);
  }
  public static ActivityVideoSelectBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  public static ActivityVideoSelectBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
    // The layout id lets the binding check that the view was inflated from activity_video_select.
    return (ActivityVideoSelectBinding)bind(bindingComponent, view, R.layout.activity_video_select);
  }
}
