/*
 * Concrete binding for the pattern layout: it finds the views once, tracks pending work in a
 * dirty-bit mask, and on each rebind points the top close image's click listener at the current
 * fragment's onCancel. setFragment and invalidateAll set bits and request a rebind, then
 * executeBindings reads and clears the mask under the object lock and applies the listener outside
 * it. The view model is stored but no binding expression reads it, so changing it schedules
 * nothing.
 */
package com.cyvotec.naonpasslib.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvotec.gwwebmsgr.BR;
import com.cyvotec.naonpasslib.R;

public class ContentRegPatternBindingImpl extends ContentRegPatternBinding {

  @Nullable
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Maps view ids to slots 2 to 9 of the bindings array; slot 0 is the root and slot 1 the close
   * image, found by its tag rather than an id.
   */
  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.reg_pattern_background, 2);
    sViewsWithIds.put(R.id.reg_pattern_background_image, 3);
    sViewsWithIds.put(R.id.reg_pattern_background_title, 4);
    sViewsWithIds.put(R.id.reg_pattern_foreground, 5);
    sViewsWithIds.put(R.id.pattern_title, 6);
    sViewsWithIds.put(R.id.pattern_message, 7);
    sViewsWithIds.put(R.id.patter_lock_view, 8);
    sViewsWithIds.put(R.id.pattern_progress, 9);
  }
  // views
  @NonNull
  private final android.widget.RelativeLayout mboundView0;
  // variables
  private ContentRegPatternBindingImpl.OnClickListenerImpl mFragmentOnCancelAndroidViewViewOnClickListener;

  public ContentRegPatternBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // Ten slots cover the root, the tagged close image and the eight id-mapped views, matching the
    // highest index 9 used below.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }
  private ContentRegPatternBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
      , (com.cyvotec.naonpasslib.fido.pattern.PatternLockView) bindings[8]
      , (android.widget.TextView) bindings[7]
      , (android.widget.ProgressBar) bindings[9]
      , (android.widget.TextView) bindings[6]
      , (android.widget.ImageView) bindings[1]
      , (android.widget.LinearLayout) bindings[2]
      , (android.widget.ImageView) bindings[3]
      , (android.widget.TextView) bindings[4]
      , (android.widget.LinearLayout) bindings[5]
      );
    this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
    // Clears the marker tags used during mapping on the two views located by tag.
    this.mboundView0.setTag(null);
    this.patternTopClose.setTag(null);
    setRootTag(root);
    // Called last so the first rebind sees every field assigned.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Sets only bit 0x4, which lies inside the 0x5 mask in executeBindings, so the close
        // listener is reapplied even if no fragment was ever set.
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
    // Returns false for ids this layout does not declare; a value of the wrong type for a known id
    // fails the cast with ClassCastException.
    boolean variableSet = true;
    if (BR.fragment == variableId) {
      setFragment((com.cyvotec.naonpasslib.fido.fragment.PatternFragment) variable);
    }
    else if (BR.viewmodel == variableId) {
      setViewmodel((com.cyvotec.naonpasslib.fido.viewmodel.PagerViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setFragment(@Nullable com.cyvotec.naonpasslib.fido.fragment.PatternFragment Fragment) {
    this.mFragment = Fragment;
    synchronized(this) {
      // Bit 0x1 marks the fragment dirty; the lock pairs with executeBindings, which reads and
      // zeroes the mask under the same monitor.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.fragment);
    super.requestRebind();
  }
  public void setViewmodel(@Nullable com.cyvotec.naonpasslib.fido.viewmodel.PagerViewModel Viewmodel) {
    // Only stores the value: no dirty bit and no change notification, so this alone does not
    // schedule a rebind.
    this.mViewmodel = Viewmodel;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The layout observes no fields, matching the zero count given to the superclass, so field
    // changes never request a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      // Copying then zeroing while locked means a setter running during binding sets fresh bits
      // for another pass instead of being lost.
      mDirtyFlags = 0;
    }
    com.cyvotec.naonpasslib.fido.fragment.PatternFragment fragment = mFragment;
    ContentRegPatternBindingImpl.OnClickListenerImpl fragmentOnCancelAndroidViewViewOnClickListener = null;

    // 0x5 is fragment (0x1) or invalidate-all (0x4); after setFragment the mask is 0x1, and 0x1 &
    // 0x5 = 0x1, so the listener is rebuilt.
    if ((dirtyFlags & 0x5L) != 0) {



        // With a null fragment the local stays null and the close image's listener is cleared
        // below; otherwise the cached listener object is reused and retargeted.
        if (fragment != null) {
            // read fragment::onCancel
            fragmentOnCancelAndroidViewViewOnClickListener = (((mFragmentOnCancelAndroidViewViewOnClickListener == null) ? (mFragmentOnCancelAndroidViewViewOnClickListener = new ContentRegPatternBindingImpl.OnClickListenerImpl()) : mFragmentOnCancelAndroidViewViewOnClickListener).setValue(fragment));
        }
    }
    if ((dirtyFlags & 0x5L) != 0) {

        this.patternTopClose.setOnClickListener(fragmentOnCancelAndroidViewViewOnClickListener);
    }
  }
  // Listener Stub Implementations
  public static class OnClickListenerImpl implements android.view.View.OnClickListener{
    /**
     * Fragment that a click is forwarded to; replaced on each rebind by setValue.
     */
    private com.cyvotec.naonpasslib.fido.fragment.PatternFragment value;
    public OnClickListenerImpl setValue(com.cyvotec.naonpasslib.fido.fragment.PatternFragment value) {
      this.value = value;
      // Returning null for a null fragment makes the caller clear the listener instead of
      // installing one that would call onCancel on null.
      return value == null ? null : this;
    }
    @Override
    public void onClick(android.view.View arg0) {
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
