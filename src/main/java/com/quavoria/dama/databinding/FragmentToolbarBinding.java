/*
 * Binds the fragment_toolbar layout. Six TextViews, a LinearLayout and a ProgressBar named load
 * are found by ID and held in final fields alongside the ConstraintLayout root. inflate creates
 * the tree with the inflater's attach flag off, optionally adds it to parent, then calls bind.
 * bind either returns a complete binding or throws naming the first absent view in lookup order.
 * No view is optional, so every field is non-null in any instance.
 */
package com.quavoria.dama.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavoria.dama.R;

public final class FragmentToolbarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView llBlur;

  @NonNull
  public final TextView llCartoon;

  @NonNull
  public final TextView llCustomizeMask;

  @NonNull
  public final TextView llFace;

  @NonNull
  public final TextView llMosaic;

  @NonNull
  public final TextView llSticker;

  @NonNull
  public final LinearLayout llToolbarContainer;

  @NonNull
  public final ProgressBar load;

  private FragmentToolbarBinding(@NonNull ConstraintLayout rootView, @NonNull TextView llBlur,
      @NonNull TextView llCartoon, @NonNull TextView llCustomizeMask, @NonNull TextView llFace,
      @NonNull TextView llMosaic, @NonNull TextView llSticker,
      @NonNull LinearLayout llToolbarContainer, @NonNull ProgressBar load) {
    this.rootView = rootView;
    this.llBlur = llBlur;
    this.llCartoon = llCartoon;
    this.llCustomizeMask = llCustomizeMask;
    this.llFace = llFace;
    this.llMosaic = llMosaic;
    this.llSticker = llSticker;
    this.llToolbarContainer = llToolbarContainer;
    this.load = load;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the layout root that bind expects; parent, if
    // given, supplies layout parameters only.
    View root = inflater.inflate(R.layout.fragment_toolbar, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws here, before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentToolbarBinding bind(@NonNull View rootView) {
    // The ID being looked up is kept so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.ll_blur;
      // Lookups follow declaration order: ll_blur, ll_cartoon, ll_customize_mask, ll_face,
      // ll_mosaic, ll_sticker, ll_toolbar_container, then load. Each typed assignment casts the
      // found view, so a non-TextView under ll_blur throws ClassCastException here.
      TextView llBlur = ViewBindings.findChildViewById(rootView, id);
      if (llBlur == null) {
        break missingId;
      }

      id = R.id.ll_cartoon;
      TextView llCartoon = ViewBindings.findChildViewById(rootView, id);
      if (llCartoon == null) {
        break missingId;
      }

      id = R.id.ll_customize_mask;
      TextView llCustomizeMask = ViewBindings.findChildViewById(rootView, id);
      if (llCustomizeMask == null) {
        break missingId;
      }

      id = R.id.ll_face;
      TextView llFace = ViewBindings.findChildViewById(rootView, id);
      if (llFace == null) {
        break missingId;
      }

      id = R.id.ll_mosaic;
      TextView llMosaic = ViewBindings.findChildViewById(rootView, id);
      if (llMosaic == null) {
        break missingId;
      }

      id = R.id.ll_sticker;
      TextView llSticker = ViewBindings.findChildViewById(rootView, id);
      if (llSticker == null) {
        break missingId;
      }

      id = R.id.ll_toolbar_container;
      LinearLayout llToolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (llToolbarContainer == null) {
        break missingId;
      }

      id = R.id.load;
      ProgressBar load = ViewBindings.findChildViewById(rootView, id);
      if (load == null) {
        break missingId;
      }

      // All eight lookups have succeeded at this point. The root cast still throws
      // ClassCastException if the bound tree's top view is not a ConstraintLayout.
      return new FragmentToolbarBinding((ConstraintLayout) rootView, llBlur, llCartoon,
          llCustomizeMask, llFace, llMosaic, llSticker, llToolbarContainer, load);
    }
    // Reached only by a break; id names the failed lookup, e.g. R.id.ll_face when the first three
    // were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
