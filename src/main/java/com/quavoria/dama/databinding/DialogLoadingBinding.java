/*
 * Binds the dialog_loading layout, whose LinearLayout root holds a single message TextView exposed
 * as tvMsg. inflate creates the root and passes it to bind, which checks that tv_msg exists below
 * it and throws NullPointerException naming the ID if not.
 */
package com.quavoria.dama.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavoria.dama.R;

public final class DialogLoadingBinding implements ViewBinding {
@NonNull
private final LinearLayout rootView;

@NonNull
public final TextView tvMsg;

private DialogLoadingBinding(@NonNull LinearLayout rootView, @NonNull TextView tvMsg) {
  this.rootView = rootView;
  this.tvMsg = tvMsg;
}

@Override
@NonNull
public LinearLayout getRoot() {
  return rootView;
}

@NonNull
public static DialogLoadingBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
}

@NonNull
public static DialogLoadingBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // attachToRoot stays false so root is the layout itself. parent, if given, only supplies
  // LayoutParams until addView attaches it.
  View root = inflater.inflate(R.layout.dialog_loading, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static DialogLoadingBinding bind(@NonNull View rootView) {
  // The body of this method is generated in a way you would not otherwise write.
  int id;
  missingId: {
    id = R.id.tv_msg;
    TextView tvMsg = ViewBindings.findChildViewById(rootView, id);
    if (tvMsg == null) {
      break missingId;
    }

    // The cast requires the layout's root to be a LinearLayout, and any other root type throws
    // ClassCastException here.
    return new DialogLoadingBinding((LinearLayout) rootView, tvMsg);
  }
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
