/*
 * Hosts child screens as fragments in one container and finds them by view tag. onCreate sets the
 * locale and strips saved fragment state before calling super. It then finishes any duplicate
 * instance opened from the launcher, and otherwise calls createView so subclasses can build their
 * screens. addChildView either shows a hidden fragment or adds a new one with a transition.
 * removeChildView, removeChildViewAll and removeBackstack undo those additions. The alert and
 * progress helpers work on this activity and its layout.
 */
package com.cyvotec.oneui.components

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.Window
import android.webkit.CookieManager
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.cyvotec.gwwebmsgr.R
import com.cyvotec.gwwebmsgr.common.NaLog
import com.cyvotec.gwwebmsgr.datastore.DataStore
import com.cyvotec.oneui.datastore.NATransition
import com.cyvotec.oneui.dialog.NewAlertDialogBuilder

abstract class NAViewController : AppCompatActivity() {
    val handler by lazy { Handler() }

    val fm: FragmentManager by lazy { supportFragmentManager }

    /**
     * Resolved on first use, so the subclass's content view must contain main_progressBar by then;
     * otherwise the !! throws.
     */
    val progressBar by lazy { findViewById<ProgressBar>(R.id.main_progressBar)!! }

    open fun getContainerId() = R.id.fragment

    //로그용 태그
    open var TAG = "NAViewController"

    override fun onCreate(savedInstanceState: Bundle?) {

        NaLog.log(" \n\n>>>>>>>>>>>>>>>>>>>>")
        NaLog.debug("NAViewController ------------------- onCreate() -------------------")
        NaLog.debug("intent = $intent")
        NaLog.debug("categories = ${intent.categories}")
        NaLog.debug("savedInstanceState = $savedInstanceState")

        // 앱 언어 변경
        DataStore.getLangaugeList().setLocale(baseContext)

        // Super receives the bundle with the saved fragment state removed. After recreation the
        // fragment manager therefore starts empty, and screens come back through createView rather
        // than through restoration.
        super.onCreate(createBundleNoFragmentRestore(savedInstanceState))
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // 쿠키 설정
        CookieManager.getInstance().setAcceptCookie(true)

        NaLog.debug("isDestroyed = ${fm.isDestroyed}")
        NaLog.debug("isTaskRoot = ${isTaskRoot}")

        // 런처 아이콘 클릭 시 이미 Task 가 존재하면 새로 띄운 액티비티를 종료한다.
        val intent = intent
        // An ACTION_MAIN launcher intent in an activity that is not the task root means an
        // instance already exists in the task. This one finishes before createView runs.
        if (intent != null && !isTaskRoot && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intent.action != null && intent.action == Intent.ACTION_MAIN) {
            NaLog.log(2, "-------     런처 아이콘 클릭 시 이중 생성 방지    ----------")
            finish()
            return
        }

        createView()
    }

    /**
     * Returns the same bundle instance after removing the key, or null when there is no saved
     * state.
     */
    private fun createBundleNoFragmentRestore(savedInstanceState: Bundle?): Bundle? {
        // 프래그먼트 복원 정보를 삭제한 후 onCreate() 하도록 한다.

        val replaceBundle: Bundle? = savedInstanceState?.run {
            remove("android:support:fragments")
            savedInstanceState
        }
        NaLog.log("replace bundle = $replaceBundle")
        return replaceBundle
    }

    override fun onNewIntent(intent: Intent?) {
        NaLog.log(" \n\n>>>>>>>>>>>>>>>>>>>>")
        NaLog.log("NAViewController onNewIntent intent = $intent")
        super.onNewIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        NaLog.log("NAViewController onResume")
    }

    override fun onPause() {
        super.onPause()
        NaLog.log("NAViewController onPause")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        NaLog.log("NAViewController onSaveInstanceState")
        super.onSaveInstanceState(outState)
    }

    override fun onStop() {
        super.onStop()
        NaLog.log("NAViewController onStop")
    }

    override fun onDestroy() {
        super.onDestroy()
        NaLog.log("NAViewController onDestroy")
    }

    open fun createView() {
    }

    /**
     * Returns without any transaction if the manager is destroyed or a fragment with the same tag
     * is already visible. The lookup runs on the calling thread, while the transaction is posted
     * with runOnUiThread.
     */
    open fun addChildView(view: NAView) {
        NaLog.debug("NAViewController addChildView()")

        if (fm.isDestroyed) {
            return
        }

        val viewTag = view.viewTag

        val foundView = findChildView(viewTag)
        if (foundView?.isVisible == true) {
            return
        }
        runOnUiThread {
            val tra = fm.beginTransaction()

            // A hidden fragment with this tag is only shown again. Transition and back stack
            // settings apply only when a new fragment is added.
            if (foundView != null && !foundView.isVisible) {
                NaLog.debug("SHOW naView = $view")
                tra.show(foundView as Fragment)
            } else {
                NaLog.debug("ADD naView = $view")
                // 추가될 방향 설정
                when (view.transition) {
                    NATransition.none -> tra.setTransition(FragmentTransaction.TRANSIT_NONE)
                    NATransition.fadeIn -> tra.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    NATransition.bottomToTop -> {
                        tra.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down, R.anim.slide_out_up, R.anim.slide_out_down)
                    }
                    NATransition.leftToRight -> {
                        tra.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_left_out)
                    }
                    else -> {}
                }

                // The tag given here is the one findChildView matches on, so a later call with the
                // same tag finds this fragment instead of adding a duplicate.
                tra.add(getContainerId(), view as Fragment, view.viewTag)

                // The back stack entry is named after the view tag, which removeBackstack searches
                // by substring.
                if (view.toBackStack) {
                    tra.addToBackStack(view.viewTag)
                }
            }

            // commitAllowingStateLoss does not throw after onSaveInstanceState, but such a change
            // can be lost if the activity is recreated.
            if (!tra.isEmpty) {
                tra.commitAllowingStateLoss()
            }
        }
    }

    open fun findChildView(tag: String): NAView? {
        return fm.fragments.filterIsInstance(NAView::class.java).firstOrNull { it.viewTag == tag }
    }

    /**
     * Runs on the calling thread and leaves the back stack alone. Passing 0 as the enter animation
     * means only the exit animation plays. Returns the removed view, or null if no fragment has
     * the tag.
     */
    open fun removeChildView(tag: String): NAView? {
        NaLog.log("NAViewController removeChildView $tag")

        val foundView: NAView? = findChildView(tag)
        if (foundView != null) {
            val tra = fm.beginTransaction()
            when (foundView.transition) {
                NATransition.bottomToTop -> tra.setCustomAnimations(0, R.anim.slide_out_down)
                NATransition.leftToRight -> tra.setCustomAnimations(0, R.anim.push_left_out)
                NATransition.fadeIn -> tra.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                else -> {}
            }
            tra.remove(foundView as Fragment).commitAllowingStateLoss()
        }
        return foundView
    }

    open fun removeChildViewAll() {
        runOnUiThread {
            NaLog.debug("removeChildViewAll()")
            NaLog.debug("fragments count = ${fm.fragments.size}")
            // Each fragment is removed in its own transaction. The back stack is then popped once
            // for each entry counted before popping began.
            fm.fragments.forEach {
                NaLog.debug("remove $it")
                fm.beginTransaction().remove(it).commitAllowingStateLoss()
            }

            val backstackCount = fm.backStackEntryCount
            NaLog.log("backstackCount = $backstackCount")
            for (i in 0 until backstackCount) {
                fm.popBackStackImmediate()
            }
        }
    }

    /**
     * Scans from the newest entry to the oldest and picks the first whose name contains toTag.
     * Flags 0 pops everything above that entry and keeps the entry itself. For example, with stack
     * [a, b, c] and toTag "a", c and b are popped and a stays. If no entry matches, nothing is
     * popped.
     */
    open fun removeBackstack(toTag: String) {
        NaLog.debug("removeBackstack()")
        var tag: String? = null
        for (i in fm.backStackEntryCount - 1 downTo 0) {
            NaLog.debug("i = $i")
            val str = fm.getBackStackEntryAt(i).name ?: ""
            if (str.contains(toTag)) {
                tag = str
                break
            }
        }
        NaLog.debug("tag = $tag")

        if (tag != null) {
            NaLog.debug("$tag 까지 삭제....")
            fm.popBackStackImmediate(tag, 0)
        }
    }

    /**
     * Shows a single OK button that runs the runnable if one was given. cancel decides whether
     * back or an outside touch dismisses the dialog. Exceptions from building or showing are
     * printed and swallowed.
     */
    fun showAlertMessage(title: String = "", message: String, runnable: Runnable? = null, cancel: Boolean = false) {
        try {
            val builder = NewAlertDialogBuilder(this).setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.Ok) { _, _ ->
                        runnable?.run()
                    }
                    .setCancelable(cancel)

            builder.create().show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Like the single-button version, but adds a Cancel button that runs cancelJob.
     */
    fun showAlertMessage(title: String = "", message: String, successJob: () -> Unit, cancelJob: () -> Unit, cancel: Boolean = false) {
        try {
            val builder = NewAlertDialogBuilder(this).setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.Ok) { _, _ -> successJob.invoke() }
                    .setCancelable(cancel)
            builder.setNegativeButton(R.string.Cancel) { _, _ -> cancelJob.invoke() }

            builder.create().show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The theme is passed straight to the dialog builder. OK runs job.
     */
    fun showAlertMessage(theme: Int, title: String = "", message: String, job: () -> Unit, cancel: Boolean = false) {
        try {
            val builder = NewAlertDialogBuilder(this, theme).setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.Ok) { _, _ -> job.invoke() }
                    .setCancelable(cancel)
            builder.create().show()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    fun showProgressView() {
        progressBar.visibility = View.VISIBLE
    }

    fun closeProgressView() {
        progressBar.visibility = View.GONE
    }

    /**
     * Returns the View visibility constant, VISIBLE after showProgressView and GONE after
     * closeProgressView.
     */
    fun getProgressVisible() = progressBar.visibility
}
