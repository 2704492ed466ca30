/*
 * Declares typed handles for the views of R.layout.content_reg_pin, a grid of key images, a row of
 * indicator images, title and message text, a progress bar, a close image and background and
 * foreground panels, together with the bindable PIN fragment and pager view model. Static inflate
 * and bind factories route through ViewDataBinding, which creates the concrete subclass. That
 * subclass passes the located views to the protected constructor in field order, so each public
 * view field is assigned once. The abstract setters leave it to the subclass how each variable
 * change schedules a rebind, and the getters return what was last stored.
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
import com.cyvotec.naonpasslib.fido.fragment.PinFragment;
import com.cyvotec.naonpasslib.fido.viewmodel.PagerViewModel;

public abstract class ContentRegPinBinding extends ViewDataBinding {
  @NonNull
  public final TextView lockscreenMessage;

  /**
   * Keys lockscreenNum01 to lockscreenNum09 get the string tags "1" to "9" from the implementation
   * and send their clicks to the fragment's onClick.
   */
  @NonNull
  public final ImageView lockscreenNum01;

  @NonNull
  public final ImageView lockscreenNum02;

  @NonNull
  public final ImageView lockscreenNum03;

  @NonNull
  public final ImageView lockscreenNum04;

  @NonNull
  public final ImageView lockscreenNum05;

  @NonNull
  public final ImageView lockscreenNum06;

  @NonNull
  public final ImageView lockscreenNum07;

  @NonNull
  public final ImageView lockscreenNum08;

  @NonNull
  public final ImageView lockscreenNum09;

  /**
   * Unlike the other keys, this one is located by id and receives no string tag and no click
   * listener from the implementation.
   */
  @NonNull
  public final ImageView lockscreenNum10;

  /**
   * Tagged "0" by the implementation and wired to the same onClick handler as the digit keys.
   */
  @NonNull
  public final ImageView lockscreenNum11;

  /**
   * Tagged "12" by the implementation and also wired to the fragment's onClick.
   */
  @NonNull
  public final ImageView lockscreenNum12;

  /**
   * The six indicator images get no listener and no binding expression from the implementation, so
   * nothing in the binding changes them.
   */
  @NonNull
  public final ImageView lockscreenPass1;

  @NonNull
  public final ImageView lockscreenPass2;

  @NonNull
  public final ImageView lockscreenPass3;

  @NonNull
  public final ImageView lockscreenPass4;

  @NonNull
  public final ImageView lockscreenPass5;

  @NonNull
  public final ImageView lockscreenPass6;

  @NonNull
  public final TextView lockscreenTitle;

  /**
   * Found by id only; the binding never sets its visibility or progress.
   */
  @NonNull
  public final ProgressBar pinProgress;

  /**
   * Its clicks go to the fragment's onCancel, not the onClick used by the keys.
   */
  @NonNull
  public final ImageView pinTopClose;

  @NonNull
  public final LinearLayout regPinBackground;

  @NonNull
  public final ImageView regPinBackgroundImage;

  @NonNull
  public final TextView regPinBackgroundTitle;

  @NonNull
  public final LinearLayout regPinForeground;

  /**
   * Written only through setViewmodel; the implementation stores it without scheduling a rebind.
   */
  @Bindable
  protected PagerViewModel mViewmodel;

  /**
   * Source of both click handlers; while null, the keys and close image have no listeners after a
   * rebind.
   */
  @Bindable
  protected PinFragment mFragment;

  /**
   * Views must arrive in field order; _localFieldCount is the number of observed fields, which the
   * implementation passes as 0.
   */
  protected ContentRegPinBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView lockscreenMessage, ImageView lockscreenNum01, ImageView lockscreenNum02,
      ImageView lockscreenNum03, ImageView lockscreenNum04, ImageView lockscreenNum05,
      ImageView lockscreenNum06, ImageView lockscreenNum07, ImageView lockscreenNum08,
      ImageView lockscreenNum09, ImageView lockscreenNum10, ImageView lockscreenNum11,
      ImageView lockscreenNum12, ImageView lockscreenPass1, ImageView lockscreenPass2,
      ImageView lockscreenPass3, ImageView lockscreenPass4, ImageView lockscreenPass5,
      ImageView lockscreenPass6, TextView lockscreenTitle, ProgressBar pinProgress,
      ImageView pinTopClose, LinearLayout regPinBackground, ImageView regPinBackgroundImage,
      TextView regPinBackgroundTitle, LinearLayout regPinForeground) {
    super(_bindingComponent, _root, _localFieldCount);
    this.lockscreenMessage = lockscreenMessage;
    this.lockscreenNum01 = lockscreenNum01;
    this.lockscreenNum02 = lockscreenNum02;
    this.lockscreenNum03 = lockscreenNum03;
    this.lockscreenNum04 = lockscreenNum04;
    this.lockscreenNum05 = lockscreenNum05;
    this.lockscreenNum06 = lockscreenNum06;
    this.lockscreenNum07 = lockscreenNum07;
    this.lockscreenNum08 = lockscreenNum08;
    this.lockscreenNum09 = lockscreenNum09;
    this.lockscreenNum10 = lockscreenNum10;
    this.lockscreenNum11 = lockscreenNum11;
    this.lockscreenNum12 = lockscreenNum12;
    this.lockscreenPass1 = lockscreenPass1;
    this.lockscreenPass2 = lockscreenPass2;
    this.lockscreenPass3 = lockscreenPass3;
    this.lockscreenPass4 = lockscreenPass4;
    this.lockscreenPass5 = lockscreenPass5;
    this.lockscreenPass6 = lockscreenPass6;
    this.lockscreenTitle = lockscreenTitle;
    this.pinProgress = pinProgress;
    this.pinTopClose = pinTopClose;
    this.regPinBackground = regPinBackground;
    this.regPinBackgroundImage = regPinBackgroundImage;
    this.regPinBackgroundTitle = regPinBackgroundTitle;
    this.regPinForeground = regPinForeground;
  }

  /**
   * Implementations decide whether a new view model triggers a rebind; the getter below returns
   * null until this is called.
   */
  public abstract void setViewmodel(@Nullable PagerViewModel viewmodel);

  @Nullable
  public PagerViewModel getViewmodel() {
    return mViewmodel;
  }

  /**
   * The stored fragment becomes the target of the key and close listeners at the next rebind; null
   * clears them.
   */
  public abstract void setFragment(@Nullable PinFragment fragment);

  @Nullable
  public PinFragment getFragment() {
    return mFragment;
  }

  @NonNull
  public static ContentRegPinBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the component held by DataBindingUtil, null unless one was installed there.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContentRegPinBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // root may be null; when attachToRoot is true the new view is added to it.
    return ViewDataBinding.<ContentRegPinBinding>inflateInternal(inflater, R.layout.content_reg_pin, root, attachToRoot, component);
  }

  @NonNull
  public static ContentRegPinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContentRegPinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached and without a parent, so the caller must place getRoot() in the hierarchy.
    return ViewDataBinding.<ContentRegPinBinding>inflateInternal(inflater, R.layout.content_reg_pin, null, false, component);
  }

  public static ContentRegPinBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ContentRegPinBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of content_reg_pin, or the base lookup or this cast fails.
    return (ContentRegPinBinding)bind(component, view, R.layout.content_reg_pin);
  }
}
