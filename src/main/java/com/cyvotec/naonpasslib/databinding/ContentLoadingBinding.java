/*
 * Typed handle on the content_loading layout, whose only view kept here is the loading image. It
 * adds bindable slots for the pager view model and the LoadingFragment. Instances come from the
 * static inflate methods, which create the layout, or from bind, which attaches to a view already
 * inflated from it. The abstract setters leave to a subclass how changes reach the views.
 */
package com.cyvotec.naonpasslib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cyvotec.naonpasslib.R;
import com.cyvotec.naonpasslib.fido.fragment.LoadingFragment;
import com.cyvotec.naonpasslib.fido.viewmodel.PagerViewModel;

public abstract class ContentLoadingBinding extends ViewDataBinding {
  @NonNull
  public final ImageView loadingImage;

  @Bindable
  protected PagerViewModel mViewmodel;

  @Bindable
  protected LoadingFragment mFragment;

  /**
   * The image comes from the layout lookup done by the caller; the local field count tells the
   * base class how many observables to watch.
   */
  protected ContentLoadingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView loadingImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loadingImage = loadingImage;
  }

  /**
   * Abstract, so a subclass controls whether setting it schedules a rebind; getViewmodel just
   * returns the stored field.
   */
  public abstract void setViewmodel(@Nullable PagerViewModel viewmodel);

  @Nullable
  public PagerViewModel getViewmodel() {
    return mViewmodel;
  }

  public abstract void setFragment(@Nullable LoadingFragment fragment);

  @Nullable
  public LoadingFragment getFragment() {
    return mFragment;
  }

  @NonNull
  public static ContentLoadingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses DataBindingUtil's default component, so a custom component set app-wide applies here
    // too.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContentLoadingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ContentLoadingBinding>inflateInternal(inflater, R.layout.content_loading, root, attachToRoot, component);
  }

  @NonNull
  public static ContentLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContentLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and attachToRoot false; the caller must add the returned root view
    // to a container itself.
    return ViewDataBinding.<ContentLoadingBinding>inflateInternal(inflater, R.layout.content_loading, null, false, component);
  }

  public static ContentLoadingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ContentLoadingBinding bind(@NonNull View view, @Nullable Object component) {
    // Works only on the root view of a content_loading layout, and the result is cast to this
    // type.
    return (ContentLoadingBinding)bind(component, view, R.layout.content_loading);
  }
}
