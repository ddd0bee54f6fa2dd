/*
 * Binds the dialog_native layout, a ConstraintLayout root with three TextViews: tvGet, tvNo and
 * tvTitle. inflate produces the tree and bind resolves the three children, throwing
 * NullPointerException with the resource name of the first one it cannot find.
 */
package com.quavoria.dama.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavoria.dama.R;

public final class DialogNativeBinding implements ViewBinding {
@NonNull
private final ConstraintLayout rootView;

@NonNull
public final TextView tvGet;

@NonNull
public final TextView tvNo;

@NonNull
public final TextView tvTitle;

private DialogNativeBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvGet,
    @NonNull TextView tvNo, @NonNull TextView tvTitle) {
  this.rootView = rootView;
  this.tvGet = tvGet;
  this.tvNo = tvNo;
  this.tvTitle = tvTitle;
}

@Override
@NonNull
public ConstraintLayout getRoot() {
  return rootView;
}

@NonNull
public static DialogNativeBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
}

@NonNull
public static DialogNativeBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  View root = inflater.inflate(R.layout.dialog_native, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  // bind runs after the optional addView, so a missing view throws only once the root is already
  // in parent.
  return bind(root);
}

@NonNull
public static DialogNativeBinding bind(@NonNull View rootView) {
  // The body of this method is generated in a way you would not otherwise write.
  int id;
  missingId: {
    id = R.id.tv_get;
    TextView tvGet = ViewBindings.findChildViewById(rootView, id);
    if (tvGet == null) {
      break missingId;
    }

    id = R.id.tv_no;
    TextView tvNo = ViewBindings.findChildViewById(rootView, id);
    if (tvNo == null) {
      break missingId;
    }

    // R.id.tv_title is shared with other layouts in this package. findChildViewById searches only
    // below this rootView, so views elsewhere never satisfy the lookup.
    id = R.id.tv_title;
    TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
    if (tvTitle == null) {
      break missingId;
    }

    // The cast assumes the layout root is a ConstraintLayout; any other type throws
    // ClassCastException.
    return new DialogNativeBinding((ConstraintLayout) rootView, tvGet, tvNo, tvTitle);
  }
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
