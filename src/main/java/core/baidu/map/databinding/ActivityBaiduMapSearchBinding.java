/*
 * Binds the activity_baidu_map_search layout, which has a ConstraintLayout root, to typed fields
 * for a LinearLayout, a RecyclerView, an EditText, a SwipeRefreshLayout and a Toolbar. inflate
 * builds the view tree and hands it to bind. bind looks up the five children in field order and
 * returns a binding only when all of them are present; otherwise it throws, naming the first id
 * not found.
 */
package core.baidu.map.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import core.baidu.map.R;

/**
 * Implements {@link androidx.viewbinding.ViewBinding} for the layout file
 * {@code activity_baidu_map_search}
 */
public final class ActivityBaiduMapSearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout ivAfGoLogin;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final EditText search;

  /**
   * Typed as the AndroidX SwipeRefreshLayout. If the view under this id is of another type, the
   * assignment in bind fails at runtime with a ClassCastException.
   */
  @NonNull
  public final SwipeRefreshLayout smartRefreshLayout;

  @NonNull
  public final Toolbar toolBar;

  /**
   * Reached only from bind, after every lookup has returned a view.
   */
  private ActivityBaiduMapSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout ivAfGoLogin, @NonNull RecyclerView recyclerView,
      @NonNull EditText search, @NonNull SwipeRefreshLayout smartRefreshLayout,
      @NonNull Toolbar toolBar) {
    this.rootView = rootView;
    this.ivAfGoLogin = ivAfGoLogin;
    this.recyclerView = recyclerView;
    this.search = search;
    this.smartRefreshLayout = smartRefreshLayout;
    this.toolBar = toolBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBaiduMapSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBaiduMapSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached, with parent used only for layout params. When
    // attachToParent is true, addView below needs parent to be non-null.
    View root = inflater.inflate(R.layout.activity_baidu_map_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBaiduMapSearchBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    missingId: {
      // The first null result ends the block. For example, if both search and toolBar are missing,
      // the exception reports search, and toolBar is never looked up.
      id = R.id.iv_af_go_login;
      LinearLayout ivAfGoLogin = rootView.findViewById(id);
      if (ivAfGoLogin == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.search;
      EditText search = rootView.findViewById(id);
      if (search == null) {
        break missingId;
      }

      id = R.id.smartRefreshLayout;
      SwipeRefreshLayout smartRefreshLayout = rootView.findViewById(id);
      if (smartRefreshLayout == null) {
        break missingId;
      }

      id = R.id.toolBar;
      Toolbar toolBar = rootView.findViewById(id);
      if (toolBar == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout and throws a ClassCastException
      // otherwise.
      return new ActivityBaiduMapSearchBinding((ConstraintLayout) rootView, ivAfGoLogin,
          recyclerView, search, smartRefreshLayout, toolBar);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
