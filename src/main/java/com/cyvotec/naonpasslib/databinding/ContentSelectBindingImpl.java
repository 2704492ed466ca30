/*
 * Concrete binding for content_select that wires clicks to the SelectFragment. The three
 * authenticator buttons all call onSelectAuthenticator with the clicked view, and the close image
 * calls onCancel. Setting the fragment marks flag 0x1 and requests a rebind. executeBindings then
 * copies and clears the flags and, when the fragment bit or the full-invalidate bit is set, fills
 * two cached listener objects with the fragment and attaches them. The view model is stored, but
 * no binding reads it.
 */
package com.cyvotec.naonpasslib.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvotec.gwwebmsgr.BR;
import com.cyvotec.naonpasslib.R;

public class ContentSelectBindingImpl extends ContentSelectBinding {

  @Nullable
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new android.util.SparseIntArray();
    // Only the constraint root is found by id, at slot 5; slots 1 to 4 are views the binder finds
    // by their layout tags.
    sViewsWithIds.put(R.id.select_authenticator_root, 5);
  }
  // views
  @NonNull
  private final android.widget.RelativeLayout mboundView0;
  // variables
  private ContentSelectBindingImpl.OnClickListenerImpl mFragmentOnSelectAuthenticatorAndroidViewViewOnClickListener;
  private ContentSelectBindingImpl.OnClickListenerImpl1 mFragmentOnCancelAndroidViewViewOnClickListener;

  public ContentSelectBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // 6 slots: root at 0, buttons at 1 to 3, close image at 4, constraint root at 5.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private ContentSelectBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
      , (android.widget.Button) bindings[1]
      , (android.widget.Button) bindings[2]
      , (android.widget.Button) bindings[3]
      , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
      , (android.widget.ImageView) bindings[4]
      );
    this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
    // Clearing each tag removes the marker mapBindings used to find the view.
    this.fidoSelectAuth0.setTag(null);
    this.fidoSelectAuth1.setTag(null);
    this.fidoSelectAuth2.setTag(null);
    this.selectTopClose.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x4 has no variable; since 0x4 & 0x5 is non-zero, the first executeBindings attaches
        // listeners even before any fragment is set.
        mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    if (BR.fragment == variableId) {
      setFragment((com.cyvotec.naonpasslib.fido.fragment.SelectFragment) variable);
    }
    else if (BR.viewmodel == variableId) {
      setViewmodel((com.cyvotec.naonpasslib.fido.viewmodel.PagerViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setFragment(@Nullable com.cyvotec.naonpasslib.fido.fragment.SelectFragment Fragment) {
    this.mFragment = Fragment;
    synchronized(this) {
      // Sets the fragment bit so the 0x5 test in executeBindings passes; notifyPropertyChanged
      // tells observers of this binding that fragment changed.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.fragment);
    super.requestRebind();
  }
  public void setViewmodel(@Nullable com.cyvotec.naonpasslib.fido.viewmodel.PagerViewModel Viewmodel) {
    // Sets no dirty bit, because no binding expression in this layout reads the view model.
    this.mViewmodel = Viewmodel;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // The flags are copied and cleared under the lock, so a setter called during this pass marks
      // a new pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.cyvotec.naonpasslib.fido.fragment.SelectFragment fragment = mFragment;
    ContentSelectBindingImpl.OnClickListenerImpl fragmentOnSelectAuthenticatorAndroidViewViewOnClickListener = null;
    ContentSelectBindingImpl.OnClickListenerImpl1 fragmentOnCancelAndroidViewViewOnClickListener = null;

    // 0x5 joins the fragment bit 0x1 and the invalidate bit 0x4. After setFragment the flags are
    // 0x1, and 0x1 & 0x5 = 1, so the listeners are rebuilt; flags of 0x2 alone give 0 and skip
    // this.
    if ((dirtyFlags & 0x5L) != 0) {



        // With a null fragment both locals stay null, so the step below removes the click
        // listeners from all four views.
        if (fragment != null) {
            // read fragment::onSelectAuthenticator
            fragmentOnSelectAuthenticatorAndroidViewViewOnClickListener = (((mFragmentOnSelectAuthenticatorAndroidViewViewOnClickListener == null) ? (mFragmentOnSelectAuthenticatorAndroidViewViewOnClickListener = new ContentSelectBindingImpl.OnClickListenerImpl()) : mFragmentOnSelectAuthenticatorAndroidViewViewOnClickListener).setValue(fragment));
            // read fragment::onCancel
            fragmentOnCancelAndroidViewViewOnClickListener = (((mFragmentOnCancelAndroidViewViewOnClickListener == null) ? (mFragmentOnCancelAndroidViewViewOnClickListener = new ContentSelectBindingImpl.OnClickListenerImpl1()) : mFragmentOnCancelAndroidViewViewOnClickListener).setValue(fragment));
        }
    }
    if ((dirtyFlags & 0x5L) != 0) {

        // One listener serves all three buttons; onSelectAuthenticator tells them apart by the
        // View it receives.
        this.fidoSelectAuth0.setOnClickListener(fragmentOnSelectAuthenticatorAndroidViewViewOnClickListener);
        this.fidoSelectAuth1.setOnClickListener(fragmentOnSelectAuthenticatorAndroidViewViewOnClickListener);
        this.fidoSelectAuth2.setOnClickListener(fragmentOnSelectAuthenticatorAndroidViewViewOnClickListener);
        this.selectTopClose.setOnClickListener(fragmentOnCancelAndroidViewViewOnClickListener);
    }
  }
  // Listener Stub Implementations
  public static class OnClickListenerImpl implements android.view.View.OnClickListener{
    private com.cyvotec.naonpasslib.fido.fragment.SelectFragment value;
    public OnClickListenerImpl setValue(com.cyvotec.naonpasslib.fido.fragment.SelectFragment value) {
      this.value = value;
      // Returns null for a null fragment so the caller attaches no listener; otherwise it returns
      // this same reused object.
      return value == null ? null : this;
    }
    @Override
    public void onClick(android.view.View arg0) {
      this.value.onSelectAuthenticator(arg0); 
    }
  }
  public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
    private com.cyvotec.naonpasslib.fido.fragment.SelectFragment value;
    public OnClickListenerImpl1 setValue(com.cyvotec.naonpasslib.fido.fragment.SelectFragment value) {
      this.value = value;
      return value == null ? null : this;
    }
    @Override
    public void onClick(android.view.View arg0) {
      // Only the close image uses this listener, so onCancel always receives that image.
      this.value.onCancel(arg0); 
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): fragment
      flag 1 (0x2L): viewmodel
      flag 2 (0x4L): null
    flag mapping end*/
}
