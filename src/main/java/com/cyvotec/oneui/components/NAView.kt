/*
 * Base fragment for screens hosted by an NAViewController activity, which reads its tag, status,
 * transition and back-stack flag lazily from the arguments bundle under the InstanceKey names.
 * Lifecycle callbacks are logged and forwarded to open hooks that subclasses override, and the
 * locale is set from DataStore before the create hooks run. Child screens are added to containerId
 * through the child fragment manager and also recorded in childViews. Tag lookups and removals go
 * through that list, while the fragment manager holds the views themselves. Back presses are
 * passed down to the topmost child NAView, and only a view with no child fragments pops itself
 * from its parent's back stack.
 */
package com.cyvotec.oneui.components

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.cyvotec.gwwebmsgr.R
import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.gwwebmsgr.datastore.DataStore
import com.cyvotec.oneui.datastore.DispStatus
import com.cyvotec.oneui.datastore.NATransition

abstract class NAView: Fragment() {
    /**
     * Casts the host context; reading it before attachment, or under a host that is not an
     * NAViewController, throws, and the lazy keeps the first value for the fragment's life.
     */
    val parantVC: NAViewController by lazy { context as NAViewController }
    val cf: FragmentManager by lazy { childFragmentManager }
    /**
     * Falls back to "NAView" when arguments or the key are missing, so untagged views share one
     * tag in every tag lookup below.
     */
    val viewTag: String by lazy { arguments?.getString(InstanceKey.VIEWTAG) ?: "NAView" }
    /**
     * Stored as an enum name string; valueOf throws if the stored string is not a DispStatus name,
     * and transition below works the same way.
     */
    val status: DispStatus by lazy { DispStatus.valueOf(arguments?.getString(InstanceKey.STATUS) ?: DispStatus.none.name) }
    val transition: NATransition by lazy { NATransition.valueOf(arguments?.getString(InstanceKey.TRANSITION) ?: NATransition.none.name) }
    /**
     * Defaults to true both when the key is absent and when there are no arguments at all.
     */
    val toBackStack: Boolean by lazy { arguments?.getBoolean(InstanceKey.TOBACKSTACK, true) ?: true }
    open val containerId: Int = R.id.container
    /**
     * Holds children added through addChildView or animate; findChildView and both removeChildView
     * methods search only this list, so fragments added any other way are not found by tag.
     */
    val childViews = arrayListOf<NAView>()
    open fun updateUI() { }
    open fun initializeView() { }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        NaLog.debug("$viewTag onAttach" )
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NaLog.debug("$viewTag onCreate" )
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The locale is applied before viewDidCreate and initializeView run, and viewDidCreate
        // always runs first.
        DataStore.getLangaugeList().setLocale(parantVC)
        super.onActivityCreated(savedInstanceState)
        viewDidCreate()

        initializeView()
    }

    override fun onResume() {
        super.onResume()
        NaLog.debug("$viewTag onResume    isVisible = ${this.isVisible}" )

        viewDidResume()
    }
    override fun onPause() {
        // Teardown hooks run before super, while setup hooks run after it, so subclass code sees
        // the fragment still active in both cases.
        viewDidPuase()
        super.onPause()
        NaLog.debug("$viewTag onPause" )
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }
    override fun onDestroy() {
        viewDidDestroy()
        super.onDestroy()
        NaLog.debug("$viewTag onDestroy" )
    }
    override fun onDetach() {
        super.onDetach()
        NaLog.debug("$viewTag onDetach" )
    }
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        NaLog.debug("$viewTag onConfigurationChanged" )
    }
    open fun viewDidCreate() {
    }
    open fun viewDidResume() {
    }
    open fun viewDidPuase() {
    }
    open fun viewDidDestroy() {
    }
    fun blockTouch() {
        // consume every touch so nothing behind this view receives it
        view?.setOnTouchListener { _, _ -> true }
    }
    /**
     * 하위 뷰 추가( fragment )
     */
    open fun addChildView(view: NAView) {
        // A destroyed manager cannot commit, so the call is dropped.
        if (cf.isDestroyed) {

            return
        }

        // If a fragment with this tag is already visible nothing happens; if it exists but is
        // hidden, it is shown again instead of adding the passed instance.
        val addView = cf.findFragmentByTag(view.viewTag)
        if (addView != null && addView.isVisible) {

            return
        }

        NaLog.debug("$viewTag addChildView() view = $view")

        this.parantVC.runOnUiThread {
            cf.beginTransaction().also {
                if (addView != null && !addView.isVisible) {
                    it.show(addView)
                } else {
                    // bottomToTop sets slide animations for enter, exit, pop-enter and pop-exit,
                    // none uses the standard open transition, and any other value adds no
                    // animation.
                    when (view.transition) {
                        NATransition.none -> {
                            it.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        }
                        NATransition.bottomToTop -> {
                            it.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down, R.anim.slide_out_up, R.anim.slide_out_down)
                        }
                        NATransition.leftToRight -> {
                            it.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_left_out)
                        }
                        else -> {}
                    }

                    it.add(containerId, view, view.viewTag)

                    // The back-stack entry is named by the tag, which the removeChildView methods
                    // compare to decide whether to pop.
                    if (view.toBackStack) {
                        it.addToBackStack(view.viewTag)
                    }
                }

                // commitAllowingStateLoss lets the transaction proceed even after state has been
                // saved, but such a change is not restored with the saved state.
                it.commitAllowingStateLoss()
            }

            childViews.add(view)
        }
    }

    /**
     * Delegates to the activity, so the view goes into the activity's container rather than this
     * fragment's.
     */
    open fun addParentVcChildView(view: NAView) {
        parantVC.addChildView(view)
    }

    open fun findChildView(tag: String): NAView? {
        return childViews.find { it.viewTag == tag }
    }

    /**
     * 하위 뷰 제거
     */
    open fun removeChildView(tag: String): NAView? {
        // Example: removing "detail" when the top back-stack entry is named "detail" removes the
        // fragment and pops that entry; if another entry is on top, the back stack is left as it
        // is.
        val view = findChildView(tag)

        if (view != null) {
            cf.beginTransaction().remove(view).commitAllowingStateLoss()
            val topIndex = cf.backStackEntryCount - 1
            if (topIndex >= 0 && cf.getBackStackEntryAt(topIndex).name == view.viewTag) {
                cf.popBackStack()
            }
            childViews.remove(view)
        }

        return view
    }
    open fun removeChildView(index: Int) {
        // An out-of-range index is ignored; unlike the tag version, nothing is returned.
        if (index in 0..(childViews.size-1)) {
            val view = childViews.removeAt(index)

            cf.beginTransaction().remove(view).commitAllowingStateLoss()
            val topIndex = cf.backStackEntryCount - 1
            if (topIndex >= 0 && cf.getBackStackEntryAt(topIndex).name == view.viewTag) {
                cf.popBackStack()
            }
        }
    }

    /**
     * On the UI thread, all tracked children are removed in one transaction, then every child
     * back-stack entry is popped synchronously, using the count taken before popping.
     */
    open fun removeAllChildView() {
        parantVC.runOnUiThread {
            NaLog.log("removeChildViewAll()")
            NaLog.log("fragmentCount = ${cf.fragments.size}, childViewsCount = ${childViews.size}")

            cf.beginTransaction().also {
                childViews.forEach { view ->
                    it.remove(view)
                }

                it.commitAllowingStateLoss()
            }

            val childBackstackCount = cf.backStackEntryCount
            NaLog.log("childBackstackCount = $childBackstackCount")
            for (i in 0 until childBackstackCount) {
                cf.popBackStackImmediate()
            }

            childViews.clear()

        }
    }

    open fun animate(toView: NAView, transition: NATransition) {
        // Unlike addChildView, this does nothing if the tag is tracked or any fragment with it
        // exists, even a hidden one, and it takes the transition from the parameter, not from the
        // view.
        val preView: NAView? = findChildView(toView.viewTag)
        val cacheView: Fragment? = cf.findFragmentByTag(toView.viewTag)

        if (preView != null || cacheView != null) {
            return
        }

        NaLog.debug("$viewTag animate() view = $toView")

        this.parantVC.runOnUiThread {
            cf.beginTransaction().also {
                when (transition) {
                    NATransition.none -> {
                        it.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    }
                    NATransition.bottomToTop -> {
                        it.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down, R.anim.slide_out_up, R.anim.slide_out_down)
                    }
                    NATransition.leftToRight -> {
                        it.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_left_in, R.anim.push_left_out)
                    }
                    else -> {}
                }

                it.add(containerId, toView, toView.viewTag)

                if (toView.toBackStack) {
                    it.addToBackStack(toView.viewTag)
                }

                it.commitAllowingStateLoss()
            }

            childViews.add(toView)
        }
    }

    fun hideKeyboardAll() {
        // Uses this fragment's window token, which is null when the view is not created.
        val imm =  parantVC.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(this.view?.getWindowToken(), 0);
    }

    /**
     * Each level forwards the press to its last child fragment, so it recurses down to the deepest
     * NAView; a top child that is not an NAView swallows the press.
     */
    open fun onBackPressed() {
        NaLog.debug("$viewTag onBackPressed()")

        val fs = cf.fragments
        if (fs.size > 0) {
            val top = fs.last()
            if (top is NAView) {
                top.onBackPressed()
            }
        }
        else {
            parentFragmentManager.popBackStack()
        }
    }

    fun getStringRes(resId: Int): String {
        // Returns an empty string when the lookup throws, for example for an unknown resource id.
        var strRes = ""
        try {
            strRes = parantVC.getString(resId)
        }
        catch( e: Exception) {

        }

        return strRes
    }

    fun getParentResources(): Resources = parantVC.resources

    /**
     * Argument keys read by the lazy properties above; code that creates an NAView must store its
     * values under these names.
     */
    object InstanceKey {
        @JvmStatic
        val VIEWTAG = "viewTag"
        @JvmStatic
        val STATUS = "status"
        @JvmStatic
        val TRANSITION = "transition"
        @JvmStatic
        val TOBACKSTACK = "toBackStack"
    }

}
