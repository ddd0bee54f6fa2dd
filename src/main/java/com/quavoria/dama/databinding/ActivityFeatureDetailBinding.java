/*
 * Binds the feature-detail layout to typed view references. inflate creates the tree from
 * R.layout.activity_feature_detail, and bind resolves seven children by ID, including a
 * RecyclerView and a ShadowLayout container from an external library. Binding is all-or-nothing:
 * either every reference is found and stored in a final field, or a NullPointerException names the
 * first missing ID. getRoot returns the root ConstraintLayout for the caller to set as content.
 */
package com.quavoria.dama.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lihang.ShadowLayout;
import com.quavoria.dama.R;

public final class ActivityFeatureDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout headerBar;

  /**
   * Typed as ShadowLayout, so the layout's ll_bottom view must be of that class; a view of another
   * type there makes bind throw ClassCastException at the assignment.
   */
  @NonNull
  public final ShadowLayout llBottom;

  @NonNull
  public final LinearLayout llImport;

  @NonNull
  public final RecyclerView rvSceneCards;

  @NonNull
  public final TextView tvAuto;

  @NonNull
  public final TextView tvImport;

  @NonNull
  public final TextView tvTitle;

  private ActivityFeatureDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout headerBar, @NonNull ShadowLayout llBottom,
      @NonNull LinearLayout llImport, @NonNull RecyclerView rvSceneCards, @NonNull TextView tvAuto,
      @NonNull TextView tvImport, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.headerBar = headerBar;
    this.llBottom = llBottom;
    this.llImport = llImport;
    this.rvSceneCards = rvSceneCards;
    this.tvAuto = tvAuto;
    this.tvImport = tvImport;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFeatureDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFeatureDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching lets the root take LayoutParams suited to
    // that parent; addView below then attaches it only on request.
    View root = inflater.inflate(R.layout.activity_feature_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFeatureDetailBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run from header_bar first to tv_title last, and only the first missing one is
    // reported because the block exits at once.
    missingId: {
      id = R.id.header_bar;
      LinearLayout headerBar = ViewBindings.findChildViewById(rootView, id);
      if (headerBar == null) {
        break missingId;
      }

      id = R.id.ll_bottom;
      ShadowLayout llBottom = ViewBindings.findChildViewById(rootView, id);
      if (llBottom == null) {
        break missingId;
      }

      id = R.id.ll_import;
      LinearLayout llImport = ViewBindings.findChildViewById(rootView, id);
      if (llImport == null) {
        break missingId;
      }

      id = R.id.rv_scene_cards;
      RecyclerView rvSceneCards = ViewBindings.findChildViewById(rootView, id);
      if (rvSceneCards == null) {
        break missingId;
      }

      id = R.id.tv_auto;
      TextView tvAuto = ViewBindings.findChildViewById(rootView, id);
      if (tvAuto == null) {
        break missingId;
      }

      id = R.id.tv_import;
      TextView tvImport = ViewBindings.findChildViewById(rootView, id);
      if (tvImport == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // All seven children are non-null here, which matches the NonNull fields; the root cast
      // still throws ClassCastException if the layout's top element is not a ConstraintLayout.
      return new ActivityFeatureDetailBinding((ConstraintLayout) rootView, headerBar, llBottom,
          llImport, rvSceneCards, tvAuto, tvImport, tvTitle);
    }
    // id still holds the value assigned just before the failed lookup, e.g. R.id.rv_scene_cards
    // when the list is absent, and is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
