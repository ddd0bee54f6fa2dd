/*
 * Binds layout dialog_switch_scenes, a LinearLayout root holding an ImageView and a RecyclerView,
 * to typed fields. Both inflate overloads lead to bind, which needs both ids present before it
 * constructs the binding.
 */
package com.quavoria.dama.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavoria.dama.R;

/**
 * Holds the views of R.layout.dialog_switch_scenes. bind fails with a NullPointerException naming the first
 * absent id, in field order.
 */
public final class DialogSwitchScenesBinding implements ViewBinding {
  /**
   * Root of the layout; getRoot returns it typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final RecyclerView rvScenes;

  private DialogSwitchScenesBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivClose, @NonNull RecyclerView rvScenes) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.rvScenes = rvScenes;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSwitchScenesBinding inflate(@NonNull LayoutInflater inflater) {
    // Fits the (LayoutInflater) -> VB function BaseCenterDialog takes and the static
    // inflate(LayoutInflater) BaseActivity finds by reflection.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSwitchScenesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand after inflating detached; true with a null parent throws.
    View root = inflater.inflate(R.layout.dialog_switch_scenes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSwitchScenesBinding bind(@NonNull View rootView) {
    int id;
    // A break from this block skips the constructor and reports whichever id was assigned last.
    missingId: {
      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.rv_scenes;
      // Only the view is looked up; this code sets no adapter on it.
      RecyclerView rvScenes = ViewBindings.findChildViewById(rootView, id);
      if (rvScenes == null) {
        break missingId;
      }

      return new DialogSwitchScenesBinding((LinearLayout) rootView, ivClose, rvScenes);
    }
    // A missing rv_scenes, for example, is reported as com.quavoria.dama:id/rv_scenes.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
