/*
 * Binds the LinearLayout-rooted title bar layout, doodle_title_bar2, to typed fields. inflate
 * creates it and bind finds the back and finish MaskImageViews and the STextView title. A missing
 * id ends bind with a NullPointerException naming that id. The child ids match those in
 * DoodleTitleBarBinding, but the root type differs, so each binding accepts only its own layout's
 * root.
 */
package cn.hzw.doodle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.forward.androids.views.MaskImageView;
import cn.forward.androids.views.STextView;
import cn.hzw.doodle.R;

public final class DoodleTitleBar2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaskImageView doodleBtnBack;

  @NonNull
  public final MaskImageView doodleBtnFinish;

  @NonNull
  public final STextView doodleTxtTitle;

  /**
   * Reachable only from bind, after all three lookups have returned non-null views.
   */
  private DoodleTitleBar2Binding(@NonNull LinearLayout rootView,
      @NonNull MaskImageView doodleBtnBack, @NonNull MaskImageView doodleBtnFinish,
      @NonNull STextView doodleTxtTitle) {
    this.rootView = rootView;
    this.doodleBtnBack = doodleBtnBack;
    this.doodleBtnFinish = doodleBtnFinish;
    this.doodleTxtTitle = doodleTxtTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DoodleTitleBar2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DoodleTitleBar2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the root gets layout params from parent, then attaches only if
    // asked; a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.doodle_title_bar2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DoodleTitleBar2Binding bind(@NonNull View rootView) {
    int id;
    // The order of checks is back, finish, then title. The first null result breaks out with id
    // still holding that view's id, which the code after the block turns into a resource name.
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

      id = R.id.doodle_txt_title;
      STextView doodleTxtTitle = rootView.findViewById(id);
      if (doodleTxtTitle == null) {
        break missingId;
      }

      // Casting to LinearLayout means a root of another type fails here with ClassCastException.
      // For example, passing a DoodleTitleBarBinding root, which bind there casts to FrameLayout,
      // would fail this cast even though the child ids match.
      return new DoodleTitleBar2Binding((LinearLayout) rootView, doodleBtnBack, doodleBtnFinish,
          doodleTxtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
