/*
 * Gives typed handles to the dialog_exchange layout: a LinearLayout root holding a cancel label,
 * an editable message field and a submit label. inflate builds the view tree and hands it to bind.
 * bind looks up the three children by id in order before the private constructor stores them.
 */
package com.quavoria.dama.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavoria.dama.R;

public final class DialogExchangeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtCancel;

  /**
   * This is an EditText, so callers can read the typed text through getText; the binding itself
   * reads no input.
   */
  @NonNull
  public final EditText txtMessage;

  @NonNull
  public final TextView txtSumbit;

  private DialogExchangeBinding(@NonNull LinearLayout rootView, @NonNull TextView txtCancel,
      @NonNull EditText txtMessage, @NonNull TextView txtSumbit) {
    this.rootView = rootView;
    this.txtCancel = txtCancel;
    this.txtMessage = txtMessage;
    this.txtSumbit = txtSumbit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogExchangeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogExchangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so bind gets the layout root; when attachToParent is true, parent
    // must be non-null for the addView below.
    View root = inflater.inflate(R.layout.dialog_exchange, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogExchangeBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first one missing aborts with its resource name.
    int id;
    // If txtMessage is missing, id still equals R.id.txtMessage when the block is left, and
    // txtSumbit is not searched.
    missingId: {
      id = R.id.txtCancel;
      TextView txtCancel = ViewBindings.findChildViewById(rootView, id);
      if (txtCancel == null) {
        break missingId;
      }

      id = R.id.txtMessage;
      EditText txtMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtMessage == null) {
        break missingId;
      }

      id = R.id.txtSumbit;
      TextView txtSumbit = ViewBindings.findChildViewById(rootView, id);
      if (txtSumbit == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout only here, after the three lookups, so a root of another
      // type raises ClassCastException.
      return new DialogExchangeBinding((LinearLayout) rootView, txtCancel, txtMessage, txtSumbit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
