/*
 * Declares typed handles for the views of R.layout.content_reg_pattern and two bindable variables,
 * the pattern fragment and the pager view model, plus static factories that inflate that layout or
 * bind an existing view. Each factory goes through ViewDataBinding, which builds the concrete
 * subclass. That subclass hands the views it located to the protected constructor, so each public
 * view field is set once. The variables live in protected fields written only through the abstract
 * setters, and the getters read back what was last stored.
 */
package com.cyvotec.naonpasslib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cyvotec.naonpasslib.R;
import com.cyvotec.naonpasslib.fido.fragment.PatternFragment;
import com.cyvotec.naonpasslib.fido.pattern.PatternLockView;
import com.cyvotec.naonpasslib.fido.viewmodel.PagerViewModel;

public abstract class ContentRegPatternBinding extends ViewDataBinding {
  @NonNull
  public final PatternLockView patterLockView;

  @NonNull
  public final TextView patternMessage;

  @NonNull
  public final ProgressBar patternProgress;

  @NonNull
  public final TextView patternTitle;

  @NonNull
  public final ImageView patternTopClose;

  @NonNull
  public final LinearLayout regPatternBackground;

  @NonNull
  public final ImageView regPatternBackgroundImage;

  @NonNull
  public final TextView regPatternBackgroundTitle;

  @NonNull
  public final LinearLayout regPatternForeground;

  @Bindable
  protected PagerViewModel mViewmodel;

  @Bindable
  protected PatternFragment mFragment;

  /**
   * Receives views already found in the inflated hierarchy; _localFieldCount is the number of
   * observed fields the subclass tracks, which it passes as 0.
   */
  protected ContentRegPatternBinding(Object _bindingComponent, View _root, int _localFieldCount,
      PatternLockView patterLockView, TextView patternMessage, ProgressBar patternProgress,
      TextView patternTitle, ImageView patternTopClose, LinearLayout regPatternBackground,
      ImageView regPatternBackgroundImage, TextView regPatternBackgroundTitle,
      LinearLayout regPatternForeground) {
    super(_bindingComponent, _root, _localFieldCount);
    this.patterLockView = patterLockView;
    this.patternMessage = patternMessage;
    this.patternProgress = patternProgress;
    this.patternTitle = patternTitle;
    this.patternTopClose = patternTopClose;
    this.regPatternBackground = regPatternBackground;
    this.regPatternBackgroundImage = regPatternBackgroundImage;
    this.regPatternBackgroundTitle = regPatternBackgroundTitle;
    this.regPatternForeground = regPatternForeground;
  }

  /**
   * The subclass decides whether storing a view model schedules a rebind; before any call the
   * getter below returns null.
   */
  public abstract void setViewmodel(@Nullable PagerViewModel viewmodel);

  @Nullable
  public PagerViewModel getViewmodel() {
    return mViewmodel;
  }

  /**
   * The stored fragment receives the close image's clicks once bindings run; passing null leaves
   * that image with no listener.
   */
  public abstract void setFragment(@Nullable PatternFragment fragment);

  @Nullable
  public PatternFragment getFragment() {
    return mFragment;
  }

  @NonNull
  public static ContentRegPatternBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Passes the default component held by DataBindingUtil, which stays null unless one was
    // installed there.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContentRegPatternBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated view is added to root; with a null root no parent
    // layout params are applied.
    return ViewDataBinding.<ContentRegPatternBinding>inflateInternal(inflater, R.layout.content_reg_pattern, root, attachToRoot, component);
  }

  @NonNull
  public static ContentRegPatternBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContentRegPatternBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attaching, so the caller must add getRoot() to a container
    // itself.
    return ViewDataBinding.<ContentRegPatternBinding>inflateInternal(inflater, R.layout.content_reg_pattern, null, false, component);
  }

  public static ContentRegPatternBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ContentRegPatternBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the binding the base class builds for this layout id; view must be the root inflated
    // from that layout, or the cast or lookup fails.
    return (ContentRegPatternBinding)bind(component, view, R.layout.content_reg_pattern);
  }
}
