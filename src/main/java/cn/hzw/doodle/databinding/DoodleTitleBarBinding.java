/*
 * Binds the FrameLayout-rooted title bar layout, doodle_title_bar, to typed fields. It is used
 * both on its own through inflate and, from DoodleLayoutBinding.bind, on the title-bar view found
 * inside the main doodle layout. bind finds four MaskImageViews and an STextView by id and throws
 * NullPointerException naming the first missing id, so a failure inside the main layout's title
 * bar surfaces from that outer bind call.
 */
package cn.hzw.doodle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.forward.androids.views.MaskImageView;
import cn.forward.androids.views.STextView;
import cn.hzw.doodle.R;

/**
 * Compared with DoodleTitleBar2Binding, it adds the hide-panel and rotate buttons and expects a
 * FrameLayout root rather than a LinearLayout one.
 */
public final class DoodleTitleBarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaskImageView doodleBtnBack;

  @NonNull
  public final MaskImageView doodleBtnFinish;

  /**
   * doodleBtnHidePanel and doodleBtnRotate are looked up after back and finish, so a missing one
   * is reported only when those two are present.
   */
  @NonNull
  public final MaskImageView doodleBtnHidePanel;

  @NonNull
  public final MaskImageView doodleBtnRotate;

  @NonNull
  public final STextView doodleTxtTitle;

  private DoodleTitleBarBinding(@NonNull FrameLayout rootView,
      @NonNull MaskImageView doodleBtnBack, @NonNull MaskImageView doodleBtnFinish,
      @NonNull MaskImageView doodleBtnHidePanel, @NonNull MaskImageView doodleBtnRotate,
      @NonNull STextView doodleTxtTitle) {
    this.rootView = rootView;
    this.doodleBtnBack = doodleBtnBack;
    this.doodleBtnFinish = doodleBtnFinish;
    this.doodleBtnHidePanel = doodleBtnHidePanel;
    this.doodleBtnRotate = doodleBtnRotate;
    this.doodleTxtTitle = doodleTxtTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DoodleTitleBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DoodleTitleBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params for the root. Attaching is left to the addView below,
    // which throws on a null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.doodle_title_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DoodleTitleBarBinding bind(@NonNull View rootView) {
    int id;
    // Lookups follow id order: back, finish, hide_panel, rotate, title. If, say, rotate and title
    // are both absent, the break happens at rotate and the exception names doodle_btn_rotate.
    missingId: {
      id = R.id.doodle_btn_back;
      MaskImageView doodleBtnBack = rootView.findViewById(id);
      if (doodleBtnBack == null) {
        break missingId;
      }

      id = R.id.doodle_btn_finish;
      MaskImageView doodleBtnFinish = rootView.findViewById(id);
      if (doodleBtnFinish == null) {
        break missingId;
      }

      id = R.id.doodle_btn_hide_panel;
      MaskImageView doodleBtnHidePanel = rootView.findViewById(id);
      if (doodleBtnHidePanel == null) {
        break missingId;
      }

      id = R.id.doodle_btn_rotate;
      MaskImageView doodleBtnRotate = rootView.findViewById(id);
      if (doodleBtnRotate == null) {
        break missingId;
      }

      id = R.id.doodle_txt_title;
      STextView doodleTxtTitle = rootView.findViewById(id);
      if (doodleTxtTitle == null) {
        break missingId;
      }

      // The cast requires a FrameLayout root. When called from DoodleLayoutBinding.bind, the view
      // with id doodle_title_bar in doodle_layout must itself be a FrameLayout.
      return new DoodleTitleBarBinding((FrameLayout) rootView, doodleBtnBack, doodleBtnFinish,
          doodleBtnHidePanel, doodleBtnRotate, doodleTxtTitle);
    }
    // id still holds the last id tried, the one that came back null. Its resource name makes the
    // exception identify the exact missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
