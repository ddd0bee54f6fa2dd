/*
 * Binds the language-selection layout to typed references. inflate creates the tree from
 * R.layout.activity_language_select, and bind maps the root itself as main and looks up three
 * children by ID. Any missing child makes bind throw a NullPointerException naming its ID; on
 * success getRoot returns the root ConstraintLayout.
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

/**
 * 语言选择页面 ViewBinding
 *
 * 对应布局: activity_language_select.xml
 *
 * 【ID 对照表】
 * - rv_language: 语言列表（RecyclerView）
 * - txtBack: 返回按钮（TextView）
 * - top: 顶部导航栏（RelativeLayout）
 */
public final class ActivityLanguageSelectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the same object as rootView; bind takes it straight from the root because the root
   * itself carries this ID.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final RecyclerView rvLanguage;

  @NonNull
  public final RelativeLayout top;

  @NonNull
  public final TextView txtBack;

  private ActivityLanguageSelectBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout main, @NonNull RecyclerView rvLanguage,
      @NonNull RelativeLayout top, @NonNull TextView txtBack) {
    this.rootView = rootView;
    this.main = main;
    this.rvLanguage = rvLanguage;
    this.top = top;
    this.txtBack = txtBack;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLanguageSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLanguageSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the root, not the parent, is what bind receives; attaching
    // follows only if requested and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_language_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLanguageSelectBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Casting before the lookups means a root of another type fails with ClassCastException
      // before any ID is checked.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.rv_language;
      RecyclerView rvLanguage = ViewBindings.findChildViewById(rootView, id);
      if (rvLanguage == null) {
        break missingId;
      }

      id = R.id.top;
      RelativeLayout top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      // Uses the camel-case ID txtBack; a layout that spells it txt_back would fail here.
      id = R.id.txtBack;
      TextView txtBack = ViewBindings.findChildViewById(rootView, id);
      if (txtBack == null) {
        break missingId;
      }

      return new ActivityLanguageSelectBinding((ConstraintLayout) rootView, main, rvLanguage, top,
          txtBack);
    }
    // id holds whichever of rv_language, top or txtBack was searched for last before the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
