/*
 * Binds the fragment_version layout. bind finds five required children by ID (two TextViews, a
 * nested ConstraintLayout, an ImageView and a plain View) and passes them, with the root cast to
 * ConstraintLayout, to the private constructor. inflate produces the tree and feeds it to bind.
 * Either path yields a fully populated binding or an exception naming the first missing ID.
 */
package com.quavoria.dama.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavoria.dama.R;

public final class FragmentVersionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView checkVersion;

  @NonNull
  public final ConstraintLayout contentContainer;

  @NonNull
  public final ImageView img;

  @NonNull
  public final TextView tvVersion;

  @NonNull
  public final View vPoint;

  private FragmentVersionBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView checkVersion, @NonNull ConstraintLayout contentContainer,
      @NonNull ImageView img, @NonNull TextView tvVersion, @NonNull View vPoint) {
    this.rootView = rootView;
    this.checkVersion = checkVersion;
    this.contentContainer = contentContainer;
    this.img = img;
    this.tvVersion = tvVersion;
    this.vPoint = vPoint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVersionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVersionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the layout root is returned. A true attachToParent with a null parent
    // throws at the addView below.
    View root = inflater.inflate(R.layout.fragment_version, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVersionBinding bind(@NonNull View rootView) {
    // The ID being looked up is kept so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.checkVersion;
      TextView checkVersion = ViewBindings.findChildViewById(rootView, id);
      if (checkVersion == null) {
        break missingId;
      }

      id = R.id.content_container;
      // contentContainer is a ConstraintLayout inside the root. It must be a descendant rather
      // than the root itself, because findChildViewById searches beneath rootView.
      ConstraintLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.img;
      ImageView img = ViewBindings.findChildViewById(rootView, id);
      if (img == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      id = R.id.v_point;
      // Typed as plain View, so a view of any class with ID v_point is accepted without a cast
      // failure.
      View vPoint = ViewBindings.findChildViewById(rootView, id);
      if (vPoint == null) {
        break missingId;
      }

      return new FragmentVersionBinding((ConstraintLayout) rootView, checkVersion, contentContainer,
          img, tvVersion, vPoint);
    }
    // id still holds the lookup that failed, e.g. R.id.img if checkVersion and content_container
    // were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
