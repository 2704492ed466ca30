/*
 * Typed access to the content_select layout. It exposes three authenticator buttons, the
 * ConstraintLayout that holds them and a close image, and keeps bindable slots for the pager view
 * model and the SelectFragment. The static inflate methods create the layout with its binding, and
 * bind attaches to a view already inflated from that layout. A subclass implements the abstract
 * setters and decides how the fragment's handlers reach these views.
 */
package com.cyvotec.naonpasslib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cyvotec.naonpasslib.R;
import com.cyvotec.naonpasslib.fido.fragment.SelectFragment;
import com.cyvotec.naonpasslib.fido.viewmodel.PagerViewModel;

public abstract class ContentSelectBinding extends ViewDataBinding {
  @NonNull
  public final Button fidoSelectAuth0;

  @NonNull
  public final Button fidoSelectAuth1;

  @NonNull
  public final Button fidoSelectAuth2;

  @NonNull
  public final ConstraintLayout selectAuthenticatorRoot;

  @NonNull
  public final ImageView selectTopClose;

  @Bindable
  protected PagerViewModel mViewmodel;

  @Bindable
  protected SelectFragment mFragment;

  /**
   * The five views come in a fixed order, the three buttons, then the root layout, then the close
   * image, and must match the field order.
   */
  protected ContentSelectBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button fidoSelectAuth0, Button fidoSelectAuth1, Button fidoSelectAuth2,
      ConstraintLayout selectAuthenticatorRoot, ImageView selectTopClose) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fidoSelectAuth0 = fidoSelectAuth0;
    this.fidoSelectAuth1 = fidoSelectAuth1;
    this.fidoSelectAuth2 = fidoSelectAuth2;
    this.selectAuthenticatorRoot = selectAuthenticatorRoot;
    this.selectTopClose = selectTopClose;
  }

  /**
   * Abstract; a subclass decides whether a new view model schedules a rebind, and the getter
   * returns only the stored field.
   */
  public abstract void setViewmodel(@Nullable PagerViewModel viewmodel);

  @Nullable
  public PagerViewModel getViewmodel() {
    return mViewmodel;
  }

  /**
   * Setting the fragment is how a subclass can attach its click handlers to the buttons and close
   * image.
   */
  public abstract void setFragment(@Nullable SelectFragment fragment);

  @Nullable
  public SelectFragment getFragment() {
    return mFragment;
  }

  @NonNull
  public static ContentSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Passes the default DataBindingComponent that DataBindingUtil holds.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContentSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the layout joins root immediately; otherwise root only supplies
    // layout params.
    return ViewDataBinding.<ContentSelectBinding>inflateInternal(inflater, R.layout.content_select, root, attachToRoot, component);
  }

  @NonNull
  public static ContentSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContentSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the returned root is not attached anywhere and gets no parent layout
    // params.
    return ViewDataBinding.<ContentSelectBinding>inflateInternal(inflater, R.layout.content_select, null, false, component);
  }

  public static ContentSelectBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ContentSelectBinding bind(@NonNull View view, @Nullable Object component) {
    // Valid only for the root view of a content_select layout, and the binding found is cast to
    // this type.
    return (ContentSelectBinding)bind(component, view, R.layout.content_select);
  }
}
