/*
 * Binds the feedback form layout to typed view references. inflate creates the tree from
 * R.layout.activity_feedback, attaches it if asked, and passes the root to bind, which resolves
 * seven children in declaration order. The returned object holds final references for the life of
 * that view tree, and a missing child aborts binding with a NullPointerException naming its ID.
 */
package com.quavoria.dama.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
 * 意见反馈页面 ViewBinding
 *
 * 对应布局: activity_feedback.xml
 *
 * 【ID 对照表】
 * - content: 反馈内容输入框（EditText）
 * - contact: 联系方式输入框（EditText）
 * - images: 图片选择区域（RecyclerView）
 * - submit: 提交按钮（TextView）
 * - txt_back: 返回按钮（TextView）
 * - top_bar: 顶部导航栏（RelativeLayout）
 * - content_region: 内容区域容器（ConstraintLayout）
 */
public final class ActivityFeedbackBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText contact;

  @NonNull
  public final EditText content;

  /**
   * A nested ConstraintLayout found by ID, distinct from the root held in rootView.
   */
  @NonNull
  public final ConstraintLayout contentRegion;

  @NonNull
  public final RecyclerView images;

  @NonNull
  public final TextView submit;

  @NonNull
  public final RelativeLayout topBar;

  @NonNull
  public final TextView txtBack;

  private ActivityFeedbackBinding(@NonNull ConstraintLayout rootView, @NonNull EditText contact,
      @NonNull EditText content, @NonNull ConstraintLayout contentRegion,
      @NonNull RecyclerView images, @NonNull TextView submit, @NonNull RelativeLayout topBar,
      @NonNull TextView txtBack) {
    this.rootView = rootView;
    this.contact = contact;
    this.content = content;
    this.contentRegion = contentRegion;
    this.images = images;
    this.submit = submit;
    this.topBar = topBar;
    this.txtBack = txtBack;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflate(inflater, null, false): with no parent, the root's layout attributes get
   * no LayoutParams until it is attached elsewhere.
   */
  @NonNull
  public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is kept false in the inflater call and done by hand below, so bind always receives
    // the inflated root, not the parent.
    View root = inflater.inflate(R.layout.activity_feedback, parent, false);
    if (attachToParent) {
      // Needs a non-null parent; passing null with attachToParent true throws NullPointerException
      // here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFeedbackBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block stands in for seven nested checks: each break jumps past the return to
    // the error path with id naming the view just searched for, e.g. a missing images list leaves
    // id at R.id.images after contact, content and content_region were found.
    missingId: {
      id = R.id.contact;
      EditText contact = ViewBindings.findChildViewById(rootView, id);
      if (contact == null) {
        break missingId;
      }

      id = R.id.content;
      EditText content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.content_region;
      ConstraintLayout contentRegion = ViewBindings.findChildViewById(rootView, id);
      if (contentRegion == null) {
        break missingId;
      }

      id = R.id.images;
      RecyclerView images = ViewBindings.findChildViewById(rootView, id);
      if (images == null) {
        break missingId;
      }

      id = R.id.submit;
      TextView submit = ViewBindings.findChildViewById(rootView, id);
      if (submit == null) {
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

      // The root cast comes last, after every child check has passed.
      return new ActivityFeedbackBinding((ConstraintLayout) rootView, contact, content,
          contentRegion, images, submit, topBar, txtBack);
    }
    // Only the first missing ID is reported; once it is added to the layout, the next missing one,
    // if any, surfaces on the following run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
