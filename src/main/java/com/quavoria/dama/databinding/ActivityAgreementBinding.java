/*
 * Binds the activity_agreement layout. It resolves a title text, a top bar, a back text and a
 * WebView beneath a ConstraintLayout root. inflate always ends in bind, and bind checks every view
 * before calling the private constructor. Every binding therefore carries four non-null views, or
 * its creation fails with the name of the first one missing.
 */
package com.quavoria.dama.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quavoria.dama.R;

public final class ActivityAgreementBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView titleName;

  @NonNull
  public final RelativeLayout topBar;

  @NonNull
  public final TextView txtBack;

  @NonNull
  public final WebView webview;

  /**
   * Called only from bind once all four views are found, which keeps every public field non-null.
   */
  private ActivityAgreementBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView titleName, @NonNull RelativeLayout topBar, @NonNull TextView txtBack,
      @NonNull WebView webview) {
    this.rootView = rootView;
    this.titleName = titleName;
    this.topBar = topBar;
    this.txtBack = txtBack;
    this.webview = webview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAgreementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAgreementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView, never by the inflater, so attachToParent true needs a non-null
    // parent or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_agreement, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAgreementBinding bind(@NonNull View rootView) {
    // Holds the ID of the current lookup, so after a break it identifies the view that was not
    // found.
    int id;
    missingId: {
      id = R.id.title_name;
      TextView titleName = ViewBindings.findChildViewById(rootView, id);
      if (titleName == null) {
        break missingId;
      }

      id = R.id.top_bar;
      RelativeLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.txt_back;
      TextView txtBack = ViewBindings.findChildViewById(rootView, id);
      if (txtBack == null) {
        break missingId;
      }

      id = R.id.webview;
      // Only the WebView is bound; it gets no settings and loads nothing here, so the caller sets
      // it up.
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; another root class throws ClassCastException
      // rather than the missing-view exception.
      return new ActivityAgreementBinding((ConstraintLayout) rootView, titleName, topBar, txtBack,
          webview);
    }
    // Converts the failing int ID into its resource name, such as com.quavoria.dama:id/webview, so
    // the exception shows which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
