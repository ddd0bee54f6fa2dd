/*
 * Gives typed access to the views of the activity_abouts layout, so callers use fields instead of
 * repeated ID lookups. Both inflate methods build the view tree and pass its root to bind. bind
 * resolves ten child views by ID in a fixed order and builds the binding only once every one is
 * found. The constructor is private, so each instance comes from bind and each public field is
 * non-null; getRoot hands back the ConstraintLayout root, which the caller attaches or sets as
 * content.
 */
package com.quavoria.dama.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavoria.dama.R;

public final class ActivityAboutsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final LinearLayout tabContainer;

  @NonNull
  public final TextView tabInfo;

  @NonNull
  public final TextView tabPrivacy;

  @NonNull
  public final TextView tabUserAgreement;

  @NonNull
  public final RelativeLayout tabV;

  @NonNull
  public final TextView tabVersion;

  @NonNull
  public final LinearLayout top;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View vPoint;

  /**
   * Only bind calls this, and only after all ten null checks pass, so none of the references
   * stored here can be null.
   */
  private ActivityAboutsBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout fragmentContainer, @NonNull LinearLayout tabContainer,
      @NonNull TextView tabInfo, @NonNull TextView tabPrivacy, @NonNull TextView tabUserAgreement,
      @NonNull RelativeLayout tabV, @NonNull TextView tabVersion, @NonNull LinearLayout top,
      @NonNull TextView tvTitle, @NonNull View vPoint) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.tabContainer = tabContainer;
    this.tabInfo = tabInfo;
    this.tabPrivacy = tabPrivacy;
    this.tabUserAgreement = tabUserAgreement;
    this.tabV = tabV;
    this.tabVersion = tabVersion;
    this.top = top;
    this.tvTitle = tvTitle;
    this.vPoint = vPoint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent and no attach flag, so the caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static ActivityAboutsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The flag is not passed to the inflater. A non-null parent only supplies layout parameters,
    // and attaching happens below through addView. A true flag with a null parent therefore throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_abouts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutsBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the ID whose
    // lookup failed.
    int id;
    missingId: {
      // Lookups stop at the first missing view. If both tabInfo and tv_title were absent, only
      // tabInfo would be named in the exception.
      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.tabContainer;
      LinearLayout tabContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabContainer == null) {
        break missingId;
      }

      id = R.id.tabInfo;
      TextView tabInfo = ViewBindings.findChildViewById(rootView, id);
      if (tabInfo == null) {
        break missingId;
      }

      id = R.id.tabPrivacy;
      TextView tabPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (tabPrivacy == null) {
        break missingId;
      }

      id = R.id.tabUserAgreement;
      TextView tabUserAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tabUserAgreement == null) {
        break missingId;
      }

      id = R.id.tabV;
      RelativeLayout tabV = ViewBindings.findChildViewById(rootView, id);
      if (tabV == null) {
        break missingId;
      }

      id = R.id.tabVersion;
      TextView tabVersion = ViewBindings.findChildViewById(rootView, id);
      if (tabVersion == null) {
        break missingId;
      }

      id = R.id.top;
      LinearLayout top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.v_point;
      View vPoint = ViewBindings.findChildViewById(rootView, id);
      if (vPoint == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a ConstraintLayout; any other root class throws
      // ClassCastException here, not the missing-view exception.
      return new ActivityAboutsBinding((ConstraintLayout) rootView, fragmentContainer, tabContainer,
          tabInfo, tabPrivacy, tabUserAgreement, tabV, tabVersion, top, tvTitle, vPoint);
    }
    // Reached only through a break. getResourceName turns the int ID into a readable name, for
    // example com.quavoria.dama:id/v_point, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
