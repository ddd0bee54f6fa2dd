/*
 * Gives typed, non-null access to the three views of the activity_splash layout. inflate builds
 * the layout, optionally attaches it, and passes the root to bind, which checks each required id
 * in order and builds the binding only if all three are found; otherwise it throws a
 * NullPointerException naming the missing id.
 */
package com.quavoria.dama.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavoria.dama.R;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout llBottomBrand;

  @NonNull
  public final LinearLayout llTextOverlay;

  /**
   * Typed as the media3 PlayerView; a view of another class under pv_video makes the lookup in
   * bind throw ClassCastException.
   */
  @NonNull
  public final PlayerView pvVideo;

  private ActivitySplashBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout llBottomBrand, @NonNull LinearLayout llTextOverlay,
      @NonNull PlayerView pvVideo) {
    this.rootView = rootView;
    this.llBottomBrand = llBottomBrand;
    this.llTextOverlay = llTextOverlay;
    this.pvVideo = pvVideo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is the layout root, not parent, which bind
    // requires.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout for the final cast to work.
   */
  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // id is updated before each lookup; if pv_video is missing, for example, id still holds
    // R.id.pv_video when the break leaves the block.
    missingId: {
      id = R.id.ll_bottom_brand;
      LinearLayout llBottomBrand = ViewBindings.findChildViewById(rootView, id);
      if (llBottomBrand == null) {
        break missingId;
      }

      id = R.id.ll_text_overlay;
      LinearLayout llTextOverlay = ViewBindings.findChildViewById(rootView, id);
      if (llTextOverlay == null) {
        break missingId;
      }

      id = R.id.pv_video;
      PlayerView pvVideo = ViewBindings.findChildViewById(rootView, id);
      if (pvVideo == null) {
        break missingId;
      }

      // Reached only when all three lookups found their views.
      return new ActivitySplashBinding((ConstraintLayout) rootView, llBottomBrand, llTextOverlay,
          pvVideo);
    }
    // Converts the failing id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
