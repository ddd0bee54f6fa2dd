/*
 * Binds item_mask_category, whose whole layout is a single TextView; that view serves as both the
 * root and txt, so no child lookups occur.
 */
package com.quavoria.dama.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quavoria.dama.R;

/**
 * {@link ViewBinding} implementation for {@code R.layout.item_mask_category}.
 */
public final class ItemMaskCategoryBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * Same object as rootView, since bind assigns the one root view to both fields.
   */
  @NonNull
  public final TextView txt;

  private ItemMaskCategoryBinding(@NonNull TextView rootView, @NonNull TextView txt) {
    this.rootView = rootView;
    this.txt = txt;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMaskCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMaskCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used for layout params only; attaching happens below and needs a non-null parent
    // when requested.
    View root = inflater.inflate(R.layout.item_mask_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMaskCategoryBinding bind(@NonNull View rootView) {
    // The only check bind makes; a root that is not a TextView instead fails at the cast below
    // with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    TextView txt = (TextView) rootView;

    return new ItemMaskCategoryBinding((TextView) rootView, txt);
  }
}
