/*
 * Wraps the inflated item_export_history layout, exposing its ConstraintLayout root plus a play
 * icon, a RoundRectImageView thumbnail and a duration text. inflate hands the new view tree to
 * bind. bind finds the three children by id in a fixed order and builds the binding only when all
 * of them are present.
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
import com.quavoria.dama.widget.RoundRectImageView;

/**
 * {@link ViewBinding} implementation for {@code R.layout.item_export_history}.
 */
public final class ItemExportHistoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivPlayIcon;

  @NonNull
  public final RoundRectImageView ivThumbnail;

  @NonNull
  public final TextView tvDuration;

  private ItemExportHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivPlayIcon, @NonNull RoundRectImageView ivThumbnail,
      @NonNull TextView tvDuration) {
    this.rootView = rootView;
    this.ivPlayIcon = ivPlayIcon;
    this.ivThumbnail = ivThumbnail;
    this.tvDuration = tvDuration;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemExportHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemExportHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so parent only shapes the layout params; the explicit
    // addView below attaches on request, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.item_export_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemExportHistoryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // The order ivPlayIcon, ivThumbnail, tvDuration decides which id is reported. For example, if
    // the thumbnail is absent, id still holds R.id.ivThumbnail when the break fires, so the
    // message names it and tvDuration is never checked.
    missingId: {
      id = R.id.ivPlayIcon;
      ImageView ivPlayIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayIcon == null) {
        break missingId;
      }

      id = R.id.ivThumbnail;
      RoundRectImageView ivThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (ivThumbnail == null) {
        break missingId;
      }

      id = R.id.tvDuration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      return new ItemExportHistoryBinding((ConstraintLayout) rootView, ivPlayIcon, ivThumbnail,
          tvDuration);
    }
    // Only reached after a break; getResourceName turns the numeric id into its full resource name
    // for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
