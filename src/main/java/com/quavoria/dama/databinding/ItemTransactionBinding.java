/*
 * Binds the transaction list item layout, a LinearLayout root with seven TextViews: activation
 * time, commission, payment amount and label, two status fields and a transaction number. The two
 * inflate overloads build the tree and hand it to bind, which looks up each of the seven ids in
 * field order. The private constructor is reached only after every lookup succeeds, so each public
 * field is non-null for the life of the holder. Callers set text through these fields rather than
 * searching the tree again.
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

/**
 * Holds the views of R.layout.item_transaction. bind fails with a NullPointerException naming the first
 * absent id, in field order.
 */
public final class ItemTransactionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvActivatedTime;

  @NonNull
  public final TextView tvCommission;

  @NonNull
  public final TextView tvPaymentAmount;

  @NonNull
  public final TextView tvPaymentLabel;

  @NonNull
  public final TextView tvStatus;

  /**
   * A second status TextView, separate from tvStatus and bound to its own id.
   */
  @NonNull
  public final TextView tvStatusP;

  @NonNull
  public final TextView tvTransactionNumber;

  private ItemTransactionBinding(@NonNull LinearLayout rootView, @NonNull TextView tvActivatedTime, @NonNull TextView tvCommission, @NonNull TextView tvPaymentAmount, @NonNull TextView tvPaymentLabel, @NonNull TextView tvStatus, @NonNull TextView tvStatusP, @NonNull TextView tvTransactionNumber) {
    this.rootView = rootView;
    this.tvActivatedTime = tvActivatedTime;
    this.tvCommission = tvCommission;
    this.tvPaymentAmount = tvPaymentAmount;
    this.tvPaymentLabel = tvPaymentLabel;
    this.tvStatus = tvStatus;
    this.tvStatusP = tvStatusP;
    this.tvTransactionNumber = tvTransactionNumber;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attach, so the inflater ignores the root's layout_* attributes.
   */
  @NonNull
  public static ItemTransactionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Given a parent, the inflater derives matching layout params, and attaching is left to addView.
   * A true flag with no parent throws NullPointerException.
   */
  @NonNull
  public static ItemTransactionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_transaction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTransactionBinding bind(@NonNull View rootView) {
    int id;
    // With seven sequential lookups, the first null exits the block carrying its id. For example,
    // a layout that holds the three earlier views but lacks tv_payment_label reports
    // tv_payment_label, whatever else is missing later.
    missingId: {
      id = R.id.tv_activated_time;
      TextView tvActivatedTime = ViewBindings.findChildViewById(rootView, id);
      if (tvActivatedTime == null) {
        break missingId;
      }

      id = R.id.tv_commission;
      TextView tvCommission = ViewBindings.findChildViewById(rootView, id);
      if (tvCommission == null) {
        break missingId;
      }

      id = R.id.tv_payment_amount;
      TextView tvPaymentAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvPaymentAmount == null) {
        break missingId;
      }

      id = R.id.tv_payment_label;
      TextView tvPaymentLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPaymentLabel == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_status_p;
      TextView tvStatusP = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusP == null) {
        break missingId;
      }

      id = R.id.tv_transaction_number;
      TextView tvTransactionNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvTransactionNumber == null) {
        break missingId;
      }

      return new ItemTransactionBinding((LinearLayout) rootView, tvActivatedTime, tvCommission, tvPaymentAmount, tvPaymentLabel, tvStatus, tvStatusP, tvTransactionNumber);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
