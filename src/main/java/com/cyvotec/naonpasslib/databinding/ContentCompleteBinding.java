/*
 * Gives typed access to the views of the content_complete layout, the completion image and the top
 * title. It also keeps bindable slots for the pager view model and the CompleteFragment. The
 * static inflate methods build the layout and return its binding, while bind wraps a view tree
 * already inflated from that layout. A concrete subclass decides what the abstract setters do and
 * how the stored values reach the views.
 */
package com.cyvotec.naonpasslib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cyvotec.naonpasslib.R;
import com.cyvotec.naonpasslib.fido.fragment.CompleteFragment;
import com.cyvotec.naonpasslib.fido.viewmodel.PagerViewModel;

public abstract class ContentCompleteBinding extends ViewDataBinding {
  @NonNull
  public final ImageView completeImage;

  @NonNull
  public final TextView completeTopTitle;

  @Bindable
  protected PagerViewModel mViewmodel;

  @Bindable
  protected CompleteFragment mFragment;

  /**
   * The views arrive already found in the layout; _localFieldCount is the number of observable
   * fields the subclass tracks.
   */
  protected ContentCompleteBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView completeImage, TextView completeTopTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.completeImage = completeImage;
    this.completeTopTitle = completeTopTitle;
  }

  /**
   * Abstract so the subclass can mark the variable dirty and rebind when it needs to; the getter
   * below only returns the stored field.
   */
  public abstract void setViewmodel(@Nullable PagerViewModel viewmodel);

  @Nullable
  public PagerViewModel getViewmodel() {
    return mViewmodel;
  }

  public abstract void setFragment(@Nullable CompleteFragment fragment);

  @Nullable
  public CompleteFragment getFragment() {
    return mFragment;
  }

  @NonNull
  public static ContentCompleteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Delegates with the app-wide default DataBindingComponent from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContentCompleteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ContentCompleteBinding>inflateInternal(inflater, R.layout.content_complete, root, attachToRoot, component);
  }

  @NonNull
  public static ContentCompleteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContentCompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent the layout is inflated detached, so the layout params in its XML root are not
    // applied until it is added somewhere.
    return ViewDataBinding.<ContentCompleteBinding>inflateInternal(inflater, R.layout.content_complete, null, false, component);
  }

  public static ContentCompleteBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ContentCompleteBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a content_complete layout; the cast assumes the binding found
    // for it is of this type.
    return (ContentCompleteBinding)bind(component, view, R.layout.content_complete);
  }
}
