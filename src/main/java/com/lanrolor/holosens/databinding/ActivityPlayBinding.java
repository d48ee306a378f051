/*
 * Gives typed access to the views of the activity_play layout, so callers use fields instead of
 * repeated findViewById calls. Callers either inflate the layout through one of the inflate
 * overloads, which hand the new view tree to bind, or pass an existing tree straight to bind. bind
 * looks up every required child by ID and, if one is absent, throws a NullPointerException naming
 * the first missing ID, so any binding it returns has every view field set. The root
 * ConstraintLayout is held privately for getRoot and is also exposed as the public container
 * field.
 */
package com.lanrolor.holosens.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.lanrolor.holosens.R;
import com.lanrolor.holosens.widget.ScaleSurfaceView;
import com.lanrolor.holosens.widget.TimeRuler;

/**
 * One instance wraps one inflated view tree; its fields are final and set once by the private
 * constructor, which only bind calls.
 */
public final class ActivityPlayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton btnHdSd;

  @NonNull
  public final AppCompatImageButton btnHdSdFull;

  @NonNull
  public final AppCompatImageButton btnScreen;

  @NonNull
  public final AppCompatImageButton btnSound;

  @NonNull
  public final AppCompatImageButton btnSoundFull;

  /**
   * Holds the same object as rootView; bind takes it from the root by cast rather than by an ID
   * lookup.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final Group groupFunction;

  @NonNull
  public final Group groupFunctionFull;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final View progressShade;

  @NonNull
  public final AppCompatButton replayButton;

  @NonNull
  public final ScaleSurfaceView surfaceView;

  @NonNull
  public final FrameLayout surfaceViewLayout;

  @NonNull
  public final TextView time;

  @NonNull
  public final TimeRuler timeRuler;

  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final WebView webViewContainer;

  /**
   * The arguments arrive already null-checked by bind, in the same order as the fields.
   */
  private ActivityPlayBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton btnHdSd, @NonNull AppCompatImageButton btnHdSdFull,
      @NonNull AppCompatImageButton btnScreen, @NonNull AppCompatImageButton btnSound,
      @NonNull AppCompatImageButton btnSoundFull, @NonNull ConstraintLayout container,
      @NonNull Group groupFunction, @NonNull Group groupFunctionFull,
      @NonNull ProgressBar progressBar, @NonNull View progressShade,
      @NonNull AppCompatButton replayButton, @NonNull ScaleSurfaceView surfaceView,
      @NonNull FrameLayout surfaceViewLayout, @NonNull TextView time, @NonNull TimeRuler timeRuler,
      @NonNull Toolbar toolBar, @NonNull WebView webViewContainer) {
    this.rootView = rootView;
    this.btnHdSd = btnHdSd;
    this.btnHdSdFull = btnHdSdFull;
    this.btnScreen = btnScreen;
    this.btnSound = btnSound;
    this.btnSoundFull = btnSoundFull;
    this.container = container;
    this.groupFunction = groupFunction;
    this.groupFunctionFull = groupFunctionFull;
    this.progressBar = progressBar;
    this.progressShade = progressShade;
    this.replayButton = replayButton;
    this.surfaceView = surfaceView;
    this.surfaceViewLayout = surfaceViewLayout;
    this.time = time;
    this.timeRuler = timeRuler;
    this.toolBar = toolBar;
    this.webViewContainer = webViewContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the ConstraintLayout that bind cast from the view it was given.
    return rootView;
  }

  @NonNull
  public static ActivityPlayBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from one and is not attached;
    // the caller must attach it itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets its layout params apply to the root while
    // leaving attaching to the next step; when attachToParent is true, parent must be non-null
    // because addView is called on it.
    View root = inflater.inflate(R.layout.activity_play, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlayBinding bind(@NonNull View rootView) {
    // id always holds the resource ID of the lookup in progress, so after a break it still names
    // the view that was missing.
    int id;
    // Each failed null check leaves this labeled block early and skips the constructor; lookups
    // run in the order listed, so when several views are missing only the first in this order is
    // reported.
    missingId: {
      id = R.id.btnHdSd;
      AppCompatImageButton btnHdSd = rootView.findViewById(id);
      if (btnHdSd == null) {
        break missingId;
      }

      id = R.id.btnHdSdFull;
      AppCompatImageButton btnHdSdFull = rootView.findViewById(id);
      if (btnHdSdFull == null) {
        break missingId;
      }

      id = R.id.btnScreen;
      AppCompatImageButton btnScreen = rootView.findViewById(id);
      if (btnScreen == null) {
        break missingId;
      }

      id = R.id.btnSound;
      AppCompatImageButton btnSound = rootView.findViewById(id);
      if (btnSound == null) {
        break missingId;
      }

      id = R.id.btnSoundFull;
      AppCompatImageButton btnSoundFull = rootView.findViewById(id);
      if (btnSoundFull == null) {
        break missingId;
      }

      // No null check is needed here since rootView itself is non-null, but a root that is not a
      // ConstraintLayout throws ClassCastException here instead of the missing-view error.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.groupFunction;
      Group groupFunction = rootView.findViewById(id);
      if (groupFunction == null) {
        break missingId;
      }

      id = R.id.groupFunctionFull;
      Group groupFunctionFull = rootView.findViewById(id);
      if (groupFunctionFull == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressShade;
      View progressShade = rootView.findViewById(id);
      if (progressShade == null) {
        break missingId;
      }

      id = R.id.replayButton;
      AppCompatButton replayButton = rootView.findViewById(id);
      if (replayButton == null) {
        break missingId;
      }

      id = R.id.surfaceView;
      ScaleSurfaceView surfaceView = rootView.findViewById(id);
      if (surfaceView == null) {
        break missingId;
      }

      id = R.id.surfaceViewLayout;
      FrameLayout surfaceViewLayout = rootView.findViewById(id);
      if (surfaceViewLayout == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = rootView.findViewById(id);
      if (time == null) {
        break missingId;
      }

      id = R.id.timeRuler;
      TimeRuler timeRuler = rootView.findViewById(id);
      if (timeRuler == null) {
        break missingId;
      }

      id = R.id.toolBar;
      Toolbar toolBar = rootView.findViewById(id);
      if (toolBar == null) {
        break missingId;
      }

      id = R.id.webViewContainer;
      WebView webViewContainer = rootView.findViewById(id);
      if (webViewContainer == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as container, so both fields refer to
      // one view.
      return new ActivityPlayBinding((ConstraintLayout) rootView, btnHdSd, btnHdSdFull, btnScreen,
          btnSound, btnSoundFull, container, groupFunction, groupFunctionFull, progressBar,
          progressShade, replayButton, surfaceView, surfaceViewLayout, time, timeRuler,
          toolBar, webViewContainer);
    }
    // getResourceName gives the package:type/entry form, which is appended to the message. For
    // example, a missing groupFunction reads "com.lanrolor.holosens:id/groupFunction".
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break out of the labeled block, never after the return above it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
