/*
 * Binds the export-settings layout to typed references. inflate creates the tree from
 * R.layout.activity_export_setting and passes its root to bind, which takes the root itself as
 * main and looks up four children by ID. A missing child stops binding with a NullPointerException
 * naming that ID; otherwise the instance keeps the references and getRoot returns the root
 * ConstraintLayout.
 */
package com.quavoria.dama.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavoria.dama.R;

public final class ActivityExportSettingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView: the layout's root carries this ID, so bind fills it by casting the
   * root rather than searching among children.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RelativeLayout top;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView txtBack;

  private ActivityExportSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout main, @NonNull RecyclerView recyclerView,
      @NonNull RelativeLayout top, @NonNull TextView tvEmpty, @NonNull TextView txtBack) {
    this.rootView = rootView;
    this.main = main;
    this.recyclerView = recyclerView;
    this.top = top;
    this.tvEmpty = tvEmpty;
    this.txtBack = txtBack;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityExportSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExportSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false in the inflater call and is done by hand below, so the binding always
    // wraps the inflated root rather than the parent; a null parent with attachToParent true fails
    // at addView.
    View root = inflater.inflate(R.layout.activity_export_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityExportSettingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This cast happens before any lookup, so a root of another type throws ClassCastException
      // before any missing ID can be reported.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.top;
      RelativeLayout top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // This layout spells the back-button ID txtBack, unlike txt_back on the crop screen; both
      // end up in a field named txtBack.
      id = R.id.txtBack;
      TextView txtBack = ViewBindings.findChildViewById(rootView, id);
      if (txtBack == null) {
        break missingId;
      }

      return new ActivityExportSettingBinding((ConstraintLayout) rootView, main, recyclerView, top,
          tvEmpty, txtBack);
    }
    // Reached only through a break; id then holds the first ID whose lookup returned null, checked
    // in the order recyclerView, top, tv_empty, txtBack.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
