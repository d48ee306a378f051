package com.lanrolor.holosens.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.lanrolor.holosens.R;

/**
 * A view binding class for the layout dialog_frament_doodle.xml.
 * This class provides all of the views elaborated in the corresponding layout file and
 * offers type-safe convenience methods.
 */
public final class DialogFramentDoodleBinding implements ViewBinding {
  /**
   * The root view of this binding class.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * The view that this view binding would include.
   */
  @NonNull
  public final ImageView btnClear;

  /**
   * The view that this view binding would include.
   */
  @NonNull
  public final ImageView btnHollCircle;

  /**
   * The view that this view binding would include.
   */
  @NonNull
  public final ImageView btnHollRect;

  /**
   * The view that this view binding would include.
   */
  @NonNull
  public final ImageView btnPenHand;

  /**
   * The view that this view binding would include.
   */
  @NonNull
  public final ImageView btnUndo;

  /**
   * The view that this view binding would include.
   */
  @NonNull
  public final AppCompatImageView doodleBtnBack;

  /**
   * The view that this view binding would include.
   */
  @NonNull
  public final AppCompatImageView doodleBtnFinish;

  /**
   * The view that this view binding would include.
   */
  @NonNull
  public final FrameLayout doodleContainer;

  /**
   * The view that this view binding would include.
   */
  @NonNull
  public final LinearLayout doodlePanel;

  /**
   * The view that this view binding would include.
   */
  @NonNull
  public final LinearLayout doodleTitleBar;

  private DialogFramentDoodleBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnClear,
      @NonNull ImageView btnHollCircle, @NonNull ImageView btnHollRect,
      @NonNull ImageView btnPenHand, @NonNull ImageView btnUndo,
      @NonNull AppCompatImageView doodleBtnBack, @NonNull AppCompatImageView doodleBtnFinish,
      @NonNull FrameLayout doodleContainer, @NonNull LinearLayout doodlePanel,
      @NonNull LinearLayout doodleTitleBar) {
    this.rootView = rootView;
    this.btnClear = btnClear;
    this.btnHollCircle = btnHollCircle;
    this.btnHollRect = btnHollRect;
    this.btnPenHand = btnPenHand;
    this.btnUndo = btnUndo;
    this.doodleBtnBack = doodleBtnBack;
    this.doodleBtnFinish = doodleBtnFinish;
    this.doodleContainer = doodleContainer;
    this.doodlePanel = doodlePanel;
    this.doodleTitleBar = doodleTitleBar;
  }

  /**
   * Returns FrameLayout rather than View, narrowing the ViewBinding return type.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFramentDoodleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed to inflate only to build layout params. The root is attached by addView
   * when attachToParent is true, which throws NullPointerException if parent is null.
   */
  @NonNull
  public static DialogFramentDoodleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_frament_doodle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFramentDoodleBinding bind(@NonNull View rootView) {
    int id;
    // The ten lookups run in field order. The first one returning null leaves the block with id
    // still holding its ID, and the rest are skipped. IDs map to fields in camel case, for example
    // btn_holl_circle to btnHollCircle and doodle_title_bar to doodleTitleBar.
    missingId: {
      id = R.id.btn_clear;
      ImageView btnClear = rootView.findViewById(id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btn_holl_circle;
      ImageView btnHollCircle = rootView.findViewById(id);
      if (btnHollCircle == null) {
        break missingId;
      }

      id = R.id.btn_holl_rect;
      ImageView btnHollRect = rootView.findViewById(id);
      if (btnHollRect == null) {
        break missingId;
      }

      id = R.id.btn_pen_hand;
      ImageView btnPenHand = rootView.findViewById(id);
      if (btnPenHand == null) {
        break missingId;
      }

      id = R.id.btn_undo;
      ImageView btnUndo = rootView.findViewById(id);
      if (btnUndo == null) {
        break missingId;
      }

      id = R.id.doodle_btn_back;
      AppCompatImageView doodleBtnBack = rootView.findViewById(id);
      if (doodleBtnBack == null) {
        break missingId;
      }

      id = R.id.doodle_btn_finish;
      AppCompatImageView doodleBtnFinish = rootView.findViewById(id);
      if (doodleBtnFinish == null) {
        break missingId;
      }

      id = R.id.doodle_container;
      FrameLayout doodleContainer = rootView.findViewById(id);
      if (doodleContainer == null) {
        break missingId;
      }

      id = R.id.doodle_panel;
      LinearLayout doodlePanel = rootView.findViewById(id);
      if (doodlePanel == null) {
        break missingId;
      }

      id = R.id.doodle_title_bar;
      LinearLayout doodleTitleBar = rootView.findViewById(id);
      if (doodleTitleBar == null) {
        break missingId;
      }

      // Unlike the ConstraintLayout-rooted layouts, this cast needs a FrameLayout root. Any other
      // root type passes the lookups and throws ClassCastException here.
      return new DialogFramentDoodleBinding((FrameLayout) rootView, btnClear, btnHollCircle,
          btnHollRect, btnPenHand, btnUndo, doodleBtnBack, doodleBtnFinish, doodleContainer,
          doodlePanel, doodleTitleBar);
    }
    // For a missing btn_undo, the message ends in "com.lanrolor.holosens:id/btn_undo".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
