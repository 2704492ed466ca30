/*
 * Concrete binding for content_reg_fp. It locates the root RelativeLayout and the two views that
 * have ids, and stores the fragment and view model passed to it. executeBindings reads neither
 * variable, so a binding pass only clears the dirty flags and never changes a view.
 */
package com.cyvotec.naonpasslib.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvotec.gwwebmsgr.BR;
import com.cyvotec.naonpasslib.R;

public class ContentRegFpBindingImpl extends ContentRegFpBinding {

  @Nullable
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;
  static {
    // Maps each view id to its slot in the bindings array: the progress bar to 1 and the title to
    // 2; slot 0 is the root.
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.fp_progress, 1);
    sViewsWithIds.put(R.id.reg_fp_background_title, 2);
  }
  // views
  @NonNull
  private final android.widget.RelativeLayout mboundView0;
  // variables

  public ContentRegFpBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // 3 is the slot count: the root plus the two views listed in sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  private ContentRegFpBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // A local field count of 0 means no observable is tracked, which is why onFieldChange always
    // returns false.
    super(bindingComponent, root, 0
      , (android.widget.ProgressBar) bindings[1]
      , (android.widget.TextView) bindings[2]
      );
    this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
    // Stores this binding on the root view so that a later bind or lookup on the same view finds
    // it.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x4 belongs to no variable in the mapping below; any non-zero value keeps
        // hasPendingBindings true until executeBindings clears it.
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
    // Returns false for an id this layout does not declare, so the caller knows the variable was
    // ignored.
    if (BR.fragment == variableId) {
      setFragment((com.cyvotec.naonpasslib.fido.fragment.FingerprintFragment) variable);
    }
    else if (BR.viewmodel == variableId) {
      setViewmodel((com.cyvotec.naonpasslib.fido.viewmodel.PagerViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setFragment(@Nullable com.cyvotec.naonpasslib.fido.fragment.FingerprintFragment Fragment) {
    // Only stores the value; no dirty flag is set and no rebind is requested.
    this.mFragment = Fragment;
  }
  public void setViewmodel(@Nullable com.cyvotec.naonpasslib.fido.viewmodel.PagerViewModel Viewmodel) {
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
      dirtyFlags = mDirtyFlags;
      // The flags are cleared under the lock, and nothing else follows, since no view depends on a
      // variable.
      mDirtyFlags = 0;
    }
    // batch finished
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): fragment
      flag 1 (0x2L): viewmodel
      flag 2 (0x4L): null
    flag mapping end*/
}
