package com.lanrolor.holosens.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanrolor.holosens.R;

/**
 * A view binding class for the layout activity_scan.xml.
 * This class provides all of the views elaborated in the corresponding layout file and
 * offers type-safe convenience methods.
 */
public final class ActivityScanBinding implements ViewBinding {
  /**
   * The root view of this binding class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The view that this view binding would include.
   */
  @NonNull
  public final FrameLayout MyContainer;

  /**
   * The view that this view binding would include.
   */
  @NonNull
  public final EditText etContent;

  /**
   * The view that this view binding would include.
   */
  @NonNull
  public final RelativeLayout rlEdit;

  /**
   * The view that this view binding would include.
   */
  @NonNull
  public final Button selectPic;

  /**
   * The view that this view binding would include.
   */
  @NonNull
  public final TextView title;

  /**
   * The view that this view binding would include.
   */
  @NonNull
  public final Toolbar toolbar;

  /**
   * The view that this view binding would include.
   */
  @NonNull
  public final TextView tvBtn;

  /**
   * This is private, so instances come only from bind.
   */
  private ActivityScanBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout MyContainer, @NonNull EditText etContent,
      @NonNull RelativeLayout rlEdit, @NonNull Button selectPic, @NonNull TextView title,
      @NonNull Toolbar toolbar, @NonNull TextView tvBtn) {
    this.rootView = rootView;
    this.MyContainer = MyContainer;
    this.etContent = etContent;
    this.rlEdit = rlEdit;
    this.selectPic = selectPic;
    this.title = title;
    this.toolbar = toolbar;
    this.tvBtn = tvBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is attached only through addView below, and attachToParent true with a null parent
   * throws NullPointerException there.
   */
  @NonNull
  public static ActivityScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScanBinding bind(@NonNull View rootView) {
    int id;
    // The first null lookup breaks out with id still set to that view's ID, and views after it are
    // not searched. A root that is not a ConstraintLayout passes every lookup and then throws
    // ClassCastException at the constructor call.
    missingId: {
      // Field names are the layout IDs in camel case: My_container becomes MyContainer and
      // et_content becomes etContent, so the leading capital stays.
      id = R.id.My_container;
      FrameLayout MyContainer = rootView.findViewById(id);
      if (MyContainer == null) {
        break missingId;
      }

      id = R.id.et_content;
      EditText etContent = rootView.findViewById(id);
      if (etContent == null) {
        break missingId;
      }

      id = R.id.rl_edit;
      RelativeLayout rlEdit = rootView.findViewById(id);
      if (rlEdit == null) {
        break missingId;
      }

      id = R.id.select_pic;
      Button selectPic = rootView.findViewById(id);
      if (selectPic == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_btn;
      TextView tvBtn = rootView.findViewById(id);
      if (tvBtn == null) {
        break missingId;
      }

      return new ActivityScanBinding((ConstraintLayout) rootView, MyContainer, etContent, rlEdit,
          selectPic, title, toolbar, tvBtn);
    }
    // For example, a missing select_pic yields "Missing required view with ID:
    // com.lanrolor.holosens:id/select_pic".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
