/*
 * Routes view requests to the single NAMainViewController kept in parantVC, whose support
 * FragmentManager holds the NAView fragments. setParantViewController must run first, since every
 * other call reads parantVC and throws UninitializedPropertyAccessException until it is set. Show
 * and close requests pick fragments by DispStatus and commit hide or show steps with state loss
 * allowed. Adding, removing and back-stack trimming pass straight to the controller, while the
 * getBackStack and getFragments pairs walk the fragment tree recursively just to write debug logs.
 */
package com.cyvotec.oneui.main

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.oneui.components.NAView
import com.cyvotec.oneui.datastore.DispStatus

object NAMainViewManager {

    lateinit var parantVC: NAMainViewController

    /**
     * Exposes the object itself as a static field so Java callers need not go through INSTANCE.
     */
    @JvmStatic
    val shared: NAMainViewManager = this

    @JvmStatic
    fun setParantViewController(mainViewController: NAMainViewController) {
        parantVC = mainViewController
    }


    @JvmStatic
    fun showView(status: DispStatus, params: String = "") {
        NaLog.log("showView()")
        val fragmentManager: FragmentManager = parantVC.supportFragmentManager
        val fragmentList = fragmentManager.fragments
        // Used only as a presence check: if no NAView carries this status, nothing is hidden or
        // shown.
        val thisFragment = fragmentList.firstOrNull {
            (it as? NAView)?.status == status
        }

        if (thisFragment != null) {
            // Walks from the last-added fragment downward, hiding each one above the match, then
            // shows the match and stops, so fragments below it keep their visibility. Example:
            // with A, B, C added and B matching, C is hidden, B shown and A untouched.
            fragmentList.reverse()

            val transaction = fragmentManager.beginTransaction()
            for (fragment in fragmentList.map { it as NAView }) {
                if (fragment.status == status) {
                    transaction.show(fragment)
                    break
                } else {
                    transaction.hide(fragment)
                }
            }
            // Commits only when the loop queued at least one hide or show.
            if (!transaction.isEmpty) {
                transaction.commitAllowingStateLoss()
            }
        }
    }

    @JvmStatic
    fun showAllView() {
        NaLog.log("showAllView()")
        val fragmentManager: FragmentManager = parantVC.supportFragmentManager
        val fragmentList = fragmentManager.fragments

        val transaction = fragmentManager.beginTransaction()
        for (fragment in fragmentList.map { it as NAView }) {
            transaction.show(fragment)
        }

        if (!transaction.isEmpty) {
            transaction.commitAllowingStateLoss()
        }
    }

    @JvmStatic
    fun closeView(status: DispStatus, params: String = "") {
        NaLog.log("closeView()")
        val fragmentManager: FragmentManager = parantVC.supportFragmentManager
        val fragmentList = fragmentManager.fragments
        // Only the first fragment with this status is hidden; it is not removed and stays in the
        // FragmentManager.
        val thisFragment: Fragment? = fragmentList.find {
            (it as? NAView)?.status == status
        }

        thisFragment?.let {
            val transaction = fragmentManager.beginTransaction()
            transaction.hide(thisFragment)
            transaction.commitAllowingStateLoss()
        }
    }

    @JvmStatic
    fun addChildView(naView: NAView) {
        parantVC.addChildView(naView)
    }


    fun removeChildView(naView: NAView){
        val tag = naView.viewTag
        parantVC.removeChildView(tag)
    }

    @JvmStatic
    fun removeAllView() {
        parantVC.removeChildViewAll()
    }

    fun removeBackstack(toTag: String) {
        parantVC.removeBackstack(toTag)
    }

    @JvmStatic
    fun <T> findChildView(tag: String): T? {
        // Because T is erased, the as? T check does not verify the type, so a wrong T surfaces
        // only where the caller uses the result.
        return (parantVC.findChildView(tag) as? T)
    }

    @JvmStatic
    fun showProgressView() {
        // Requires the controller's progressBar to be non-null; otherwise the !! throws, as it
        // also does in closeProgressView and getProgressVisible.
        parantVC.progressBar!!.visibility = View.VISIBLE
    }

    @JvmStatic
    fun closeProgressView() {
        parantVC.progressBar!!.visibility = View.GONE
    }

    fun getProgressVisible(): Int {
        return parantVC.progressBar!!.visibility
    }

    fun getBackStack() {
        NaLog.debug("\nNAMainViewManager getBackStack()")
        NaLog.debug("\n-----------------")
        val fm = parantVC.supportFragmentManager
        val count = fm.backStackEntryCount
        for (i in 0 until count) {
            getBackStack(fm.getBackStackEntryAt(i), 0)
        }
        NaLog.debug("-----------------\n")
    }

    fun getBackStack(entry: FragmentManager.BackStackEntry?, depth: Int) {
        if (entry == null) return

        var preFix = ""
        // Adds two tabs per level, so an entry at depth 2 is indented by four tabs.
        for (i in 0 until depth) {
            preFix += "\t\t"
        }
        // log
        NaLog.debug(preFix + "ㄴ " + entry.id.toString() + " ${entry.name}" + "\n")

        // The entry name is used as a fragment tag to find the fragment whose own child back stack
        // is printed one level deeper.
        val fragment = parantVC.supportFragmentManager.findFragmentByTag(entry.name)
        fragment?.let {
            val fm = fragment.childFragmentManager
            val count = fm.backStackEntryCount
            for (i in 0 until count) {
                getBackStack(fm.getBackStackEntryAt(i), depth + 1)
            }
        }


    }

    fun getTopBackStackName(): String? {
        val fm = parantVC.supportFragmentManager
        val count = fm.backStackEntryCount
        if (count <= 0) {
            return null
        }
        // Index count - 1 is the most recently added entry; an empty stack already returned null
        // above.
        val bse = fm.getBackStackEntryAt(count - 1)
        return bse.name
    }

    fun getFragments() {
        NaLog.debug("\nNAMainViewManager getFragments()")
        NaLog.debug("\n-----------------")
        val fragments: List<Fragment> = parantVC.supportFragmentManager.fragments
        // Fragments that are not NAView map to null and are skipped by the null guard in the
        // overload.
        for (fragment in fragments.map { it as? NAView }) {
            getFragments(fragment, 0)
        }
        NaLog.debug("-----------------\n")
    }

    fun getFragments(f: NAView?, depth: Int) {
        if (f == null) return

        var preFix = ""
        for (i in 0 until depth) {
            preFix += "\t\t"
        }
        // log
        NaLog.debug(preFix + "ㄴ " + f.viewTag + " isVisible = ${f.isVisible}" + "\n")

        val fm = f.childFragmentManager
        val fragments = fm.fragments
        for (fragment in fragments.map { it as? NAView }) {
            getFragments(fragment, depth + 1)
        }
    }

}
