/*
 * Concrete binding for the PIN layout: it finds the views once, gives the key images string tags,
 * and on each rebind points the key clicks at the fragment's onClick and the close image at its
 * onCancel. setFragment and invalidateAll set dirty bits and request a rebind, then
 * executeBindings swaps out the mask under the object lock and installs or clears both listeners.
 * The view model is stored but read by no expression, so setting it schedules nothing.
 */
package com.cyvotec.naonpasslib.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvotec.gwwebmsgr.BR;
import com.cyvotec.naonpasslib.R;

public class ContentRegPinBindingImpl extends ContentRegPinBinding {

  @Nullable
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Maps view ids to slots 13 to 26; slot 0 is the root and slots 1 to 12 are the keys and the
   * close image, found by tag.
   */
  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.reg_pin_background, 13);
    sViewsWithIds.put(R.id.reg_pin_background_image, 14);
    sViewsWithIds.put(R.id.reg_pin_background_title, 15);
    sViewsWithIds.put(R.id.reg_pin_foreground, 16);
    sViewsWithIds.put(R.id.lockscreen_title, 17);
    sViewsWithIds.put(R.id.lockscreen_message, 18);
    sViewsWithIds.put(R.id.lockscreen_pass1, 19);
    sViewsWithIds.put(R.id.lockscreen_pass2, 20);
    sViewsWithIds.put(R.id.lockscreen_pass3, 21);
    sViewsWithIds.put(R.id.lockscreen_pass4, 22);
    sViewsWithIds.put(R.id.lockscreen_pass5, 23);
    sViewsWithIds.put(R.id.lockscreen_pass6, 24);
    // lockscreen_num10 is the only key located by id, at slot 25, which is why it gets no tag
    // string or listener below.
    sViewsWithIds.put(R.id.lockscreen_num10, 25);
    sViewsWithIds.put(R.id.pin_progress, 26);
  }
  // views
  @NonNull
  private final android.widget.RelativeLayout mboundView0;
  // variables
  private ContentRegPinBindingImpl.OnClickListenerImpl mFragmentOnClickAndroidViewViewOnClickListener;
  /**
   * Both listener objects persist across rebinds and are only retargeted, so a new fragment reuses
   * the same two instances.
   */
  private ContentRegPinBindingImpl.OnClickListenerImpl1 mFragmentOnCancelAndroidViewViewOnClickListener;

  public ContentRegPinBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // 27 slots: the root, twelve tagged views at 1 to 12 and fourteen id-mapped views at 13 to 26.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds));
  }
  private ContentRegPinBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the superclass field order, so slot 25 fills lockscreenNum10, slots 10 and
    // 11 fill lockscreenNum11 and lockscreenNum12, and slot 12 fills pinTopClose.
    super(bindingComponent, root, 0
      , (android.widget.TextView) bindings[18]
      , (android.widget.ImageView) bindings[1]
      , (android.widget.ImageView) bindings[2]
      , (android.widget.ImageView) bindings[3]
      , (android.widget.ImageView) bindings[4]
      , (android.widget.ImageView) bindings[5]
      , (android.widget.ImageView) bindings[6]
      , (android.widget.ImageView) bindings[7]
      , (android.widget.ImageView) bindings[8]
      , (android.widget.ImageView) bindings[9]
      , (android.widget.ImageView) bindings[25]
      , (android.widget.ImageView) bindings[10]
      , (android.widget.ImageView) bindings[11]
      , (android.widget.ImageView) bindings[19]
      , (android.widget.ImageView) bindings[20]
      , (android.widget.ImageView) bindings[21]
      , (android.widget.ImageView) bindings[22]
      , (android.widget.ImageView) bindings[23]
      , (android.widget.ImageView) bindings[24]
      , (android.widget.TextView) bindings[17]
      , (android.widget.ProgressBar) bindings[26]
      , (android.widget.ImageView) bindings[12]
      , (android.widget.LinearLayout) bindings[13]
      , (android.widget.ImageView) bindings[14]
      , (android.widget.TextView) bindings[15]
      , (android.widget.LinearLayout) bindings[16]
      );
    // These string tags replace the mapping markers; since onClick receives the tapped view,
    // tapping lockscreenNum11 passes a view whose getTag() is "0".
    this.lockscreenNum01.setTag("1");
    this.lockscreenNum02.setTag("2");
    this.lockscreenNum03.setTag("3");
    this.lockscreenNum04.setTag("4");
    this.lockscreenNum05.setTag("5");
    this.lockscreenNum06.setTag("6");
    this.lockscreenNum07.setTag("7");
    this.lockscreenNum08.setTag("8");
    this.lockscreenNum09.setTag("9");
    this.lockscreenNum11.setTag("0");
    this.lockscreenNum12.setTag("12");
    this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
    // The root and close image take no string tag, so their marker tags are simply cleared.
    this.mboundView0.setTag(null);
    this.pinTopClose.setTag(null);
    setRootTag(root);
    // Runs after every field and tag is set, so the first rebind sees a complete binding.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Only 0x4 is set, inside the 0x5 mask, so the next pass installs the listeners, or clears
        // them while the fragment is null.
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
    // Unknown ids return false; a wrong-typed value for a known id throws ClassCastException from
    // the cast.
    boolean variableSet = true;
    if (BR.fragment == variableId) {
      setFragment((com.cyvotec.naonpasslib.fido.fragment.PinFragment) variable);
    }
    else if (BR.viewmodel == variableId) {
      setViewmodel((com.cyvotec.naonpasslib.fido.viewmodel.PagerViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setFragment(@Nullable com.cyvotec.naonpasslib.fido.fragment.PinFragment Fragment) {
    this.mFragment = Fragment;
    synchronized(this) {
      // Bit 0x1 flags the fragment; the same monitor guards the read-and-clear in executeBindings.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.fragment);
    super.requestRebind();
  }
  public void setViewmodel(@Nullable com.cyvotec.naonpasslib.fido.viewmodel.PagerViewModel Viewmodel) {
    // Only stores the reference; with no dirty bit and no notification, no rebind follows.
    this.mViewmodel = Viewmodel;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are tracked, so this never asks for a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Copying then zeroing under the lock lets bits set by a concurrent setter land in the next
      // pass rather than vanish.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.cyvotec.naonpasslib.fido.fragment.PinFragment fragment = mFragment;
    ContentRegPinBindingImpl.OnClickListenerImpl fragmentOnClickAndroidViewViewOnClickListener = null;
    ContentRegPinBindingImpl.OnClickListenerImpl1 fragmentOnCancelAndroidViewViewOnClickListener = null;

    // 0x5 joins 0x1 (fragment) and 0x4 (invalidate-all); bit 0x2 for the view model is never set
    // by the setters, so a mask of 0x2 alone would skip this block.
    if ((dirtyFlags & 0x5L) != 0) {



        // With a null fragment both locals stay null, and every wired key and the close image lose
        // their listeners below.
        if (fragment != null) {
            // read fragment::onClick
            fragmentOnClickAndroidViewViewOnClickListener = (((mFragmentOnClickAndroidViewViewOnClickListener == null) ? (mFragmentOnClickAndroidViewViewOnClickListener = new ContentRegPinBindingImpl.OnClickListenerImpl()) : mFragmentOnClickAndroidViewViewOnClickListener).setValue(fragment));
            // read fragment::onCancel
            fragmentOnCancelAndroidViewViewOnClickListener = (((mFragmentOnCancelAndroidViewViewOnClickListener == null) ? (mFragmentOnCancelAndroidViewViewOnClickListener = new ContentRegPinBindingImpl.OnClickListenerImpl1()) : mFragmentOnCancelAndroidViewViewOnClickListener).setValue(fragment));
        }
    }
    if ((dirtyFlags & 0x5L) != 0) {

        // All wired keys share one listener instance, so retargeting it moves every key to the new
        // fragment at once.
        this.lockscreenNum01.setOnClickListener(fragmentOnClickAndroidViewViewOnClickListener);
        this.lockscreenNum02.setOnClickListener(fragmentOnClickAndroidViewViewOnClickListener);
        this.lockscreenNum03.setOnClickListener(fragmentOnClickAndroidViewViewOnClickListener);
        this.lockscreenNum04.setOnClickListener(fragmentOnClickAndroidViewViewOnClickListener);
        this.lockscreenNum05.setOnClickListener(fragmentOnClickAndroidViewViewOnClickListener);
        this.lockscreenNum06.setOnClickListener(fragmentOnClickAndroidViewViewOnClickListener);
        this.lockscreenNum07.setOnClickListener(fragmentOnClickAndroidViewViewOnClickListener);
        this.lockscreenNum08.setOnClickListener(fragmentOnClickAndroidViewViewOnClickListener);
        this.lockscreenNum09.setOnClickListener(fragmentOnClickAndroidViewViewOnClickListener);
        this.lockscreenNum11.setOnClickListener(fragmentOnClickAndroidViewViewOnClickListener);
        this.lockscreenNum12.setOnClickListener(fragmentOnClickAndroidViewViewOnClickListener);
        this.pinTopClose.setOnClickListener(fragmentOnCancelAndroidViewViewOnClickListener);
    }
  }
  // Listener Stub Implementations
  public static class OnClickListenerImpl implements android.view.View.OnClickListener{
    private com.cyvotec.naonpasslib.fido.fragment.PinFragment value;
    /**
     * Returning null for a null fragment stops a listener that would call onClick on null from
     * being installed.
     */
    public OnClickListenerImpl setValue(com.cyvotec.naonpasslib.fido.fragment.PinFragment value) {
      this.value = value;
      return value == null ? null : this;
    }
    @Override
    public void onClick(android.view.View arg0) {
      this.value.onClick(arg0); 
    }
  }
  /**
   * Separate type so the close image calls onCancel while the keys call onClick; both hold the
   * same fragment.
   */
  public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
    private com.cyvotec.naonpasslib.fido.fragment.PinFragment value;
    public OnClickListenerImpl1 setValue(com.cyvotec.naonpasslib.fido.fragment.PinFragment value) {
      this.value = value;
      // Same null rule as above: a null fragment yields no listener, so the close image is
      // cleared.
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
