/*
 * Holds the content_reg_fp layout's progress bar and background title, together with bindable
 * slots for the pager view model and the FingerprintFragment. The inflate overloads create the
 * layout and its binding in one step, and bind wraps an existing view tree from the same layout.
 * The setters are abstract, so a subclass decides whether a new value marks anything dirty or
 * updates a view.
 */
package com.cyvotec.naonpasslib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cyvotec.naonpasslib.R;
import com.cyvotec.naonpasslib.fido.fragment.FingerprintFragment;
import com.cyvotec.naonpasslib.fido.viewmodel.PagerViewModel;

public abstract class ContentRegFpBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar fpProgress;

  @NonNull
  public final TextView regFpBackgroundTitle;

  @Bindable
  protected PagerViewModel mViewmodel;

  @Bindable
  protected FingerprintFragment mFragment;

  /**
   * The two views are passed in constructor order, progress bar then title, matching the field
   * order above.
   */
  protected ContentRegFpBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar fpProgress, TextView regFpBackgroundTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fpProgress = fpProgress;
    this.regFpBackgroundTitle = regFpBackgroundTitle;
  }

  /**
   * How a new view model reaches the views is up to the subclass; the getter only returns what was
   * stored.
   */
  public abstract void setViewmodel(@Nullable PagerViewModel viewmodel);

  @Nullable
  public PagerViewModel getViewmodel() {
    return mViewmodel;
  }

  public abstract void setFragment(@Nullable FingerprintFragment fragment);

  @Nullable
  public FingerprintFragment getFragment() {
    return mFragment;
  }

  @NonNull
  public static ContentRegFpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Supplies DataBindingUtil's default component, the shared choice for the two-step inflate.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContentRegFpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // attachToRoot true adds the inflated layout to root at once; false only uses root for layout
    // params.
    return ViewDataBinding.<ContentRegFpBinding>inflateInternal(inflater, R.layout.content_reg_fp, root, attachToRoot, component);
  }

  @NonNull
  public static ContentRegFpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContentRegFpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The parent is null and nothing is attached, so the caller places the returned root itself.
    return ViewDataBinding.<ContentRegFpBinding>inflateInternal(inflater, R.layout.content_reg_fp, null, false, component);
  }

  public static ContentRegFpBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ContentRegFpBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be a content_reg_fp root; the cast relies on that layout id.
    return (ContentRegFpBinding)bind(component, view, R.layout.content_reg_fp);
  }
}
