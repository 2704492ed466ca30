/*
 * Shows a pattern-lock screen that either registers a new pattern or checks one against stored
 * data, depending on the view model's type. onCreateView inflates the binding, styles the lock
 * view and installs a touch guard driven by waiting. update resets the view, swaps in the
 * registration or authentication listener and fills the texts; it runs from onActivityCreated only
 * when asked, or when called from outside. onCancel, showProgress and hideProgress toggle the
 * foreground, close button and progress views. binding and mPatternLockView are lateinit, so
 * update must not run before onCreateView.
 */
package com.cyvotec.naonpasslib.fido.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner

import com.cyvotec.naonpasslib.R
import com.cyvotec.naonpasslib.databinding.ContentRegPatternBinding
import com.cyvotec.naonpasslib.fido.common.NAFidoLog
import com.cyvotec.naonpasslib.fido.datastore.FIDO_AUTHENTICATOR
import com.cyvotec.naonpasslib.fido.datastore.FidoError
import com.cyvotec.naonpasslib.fido.pattern.PatternLockView
import com.cyvotec.naonpasslib.fido.pattern.util.ResourceUtils

class PatternFragment : FidoFragment("PatternFragment") {

    internal lateinit var binding: ContentRegPatternBinding
    var count = 0
    internal lateinit var mPatternLockView: PatternLockView
    internal lateinit var mPatternMessage: TextView
    private lateinit var mPatternTitle : TextView
    var patternCheck = 0
    /**
     * Read by the touch listener on every event; while true, all touches on the lock view are
     * consumed.
     */
    var waiting = false

    val REG_CHECKCOUNT = 2
    val AUTH_CHECKCOUNT = 5

    val MIN_POINT = 4

    var patternData = ""
    /**
     * Copied from viewModel.confirmData in update for every non-zero type, with null becoming an
     * empty string. Registration (type 0) leaves the previous value in place.
     */
    internal var confirmData = ""


    /**
     * Each listener is created once per fragment, so update can remove the same object it added
     * earlier. A fresh instance per call would leave the old listener attached.
     */
    private val mPatternRegListener = PatternFragmentMPatternRegListenerClosure(this)
    private val mPatternAuthListener = PatternFragmentMPatternAuthListenerClosure(this)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.content_reg_pattern, container, false)

        val view = binding.root as ViewGroup

        binding.viewmodel = viewModel
        binding.fragment = this
        // The cast fails if context is null or is not a LifecycleOwner.
        binding.lifecycleOwner = context as LifecycleOwner

        mPatternLockView = binding.patterLockView
        mPatternTitle = binding.patternTitle
        mPatternMessage= binding.patternMessage

        // Sizes and colors are applied only when a context exists. Normal and correct states share
        // one color, so only the wrong state changes how the path looks.
        context?.let {
            mPatternLockView.setDotNormalSize(ResourceUtils.getDimensionInPx(it, R.dimen.pattern_lock_dot_size)
                .toInt())
            mPatternLockView.setDotSelectedSize(ResourceUtils.getDimensionInPx(it, R.dimen.pattern_lock_dot_selected_size)
                .toInt())
            mPatternLockView.setPathWidth(ResourceUtils.getDimensionInPx(it, R.dimen.pattern_lock_path_width)
                .toInt())
            mPatternLockView.setNormalStateColor(ResourceUtils.getColor(it, R.color.pattern_correct))
            mPatternLockView.setCorrectStateColor(ResourceUtils.getColor(it, R.color.pattern_correct))
            mPatternLockView.setWrongStateColor(ResourceUtils.getColor(it, R.color.pattern_wrong))
        }

        mPatternLockView.setDotCount(3)
        mPatternLockView.setAspectRatioEnabled(true)
        mPatternLockView.setAspectRatio(2)
        mPatternLockView.setViewMode(0)
        mPatternLockView.setDotAnimationDuration(300)
        mPatternLockView.setPathEndAnimationDuration(100)
        mPatternLockView.setInStealthMode(false)
        mPatternLockView.setTactileFeedbackEnabled(true)
        mPatternLockView.setInputEnabled(true)
        // Swallow touches while a previous result is still being shown
        mPatternLockView.setOnTouchListener(object: View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // Returning true marks the event as handled so the lock view never receives it.
                // Returning false lets the view track the gesture as usual.
                if(waiting){
                    return true
                }
                return false
            }
        })
        mPatternLockView.clearPattern()

        return view

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A missing bundle or key yields null, which is not true. In that case the view keeps the
        // texts from the layout and has no listener until update is called.
        if (arguments?.getBoolean("update") == true) {
            update()
        }
    }

    override fun update() {
        NAFidoLog.logT("PatternFragment update()")
        NAFidoLog.log("type = ${viewModel.type.value}")
        NAFidoLog.log("waiting = $waiting")

        binding.regPatternForeground.visibility = View.VISIBLE
        binding.patternTopClose.visibility = View.VISIBLE
        // Both listeners are removed before one is added back, so repeated calls leave exactly one
        // listener attached.
        mPatternLockView.removePatternLockListener(mPatternRegListener)
        mPatternLockView.removePatternLockListener(mPatternAuthListener)
        mPatternLockView.clearPattern()

        // 0 registers a new pattern, every other type authenticates against confirmData
        when(viewModel.type.value) {
            // With type 0, the message template is filled with the registration word and the
            // registration listener takes the input.
            0 -> {
                mPatternTitle.text = getText(R.string.fido_authenticator_pattern1)
                mPatternMessage.text = String.format(
                    getString(R.string.fido_authenticator_pattern_message),
                    getString(R.string.fido_authenticator_reg)
                )
                binding.regPatternBackgroundTitle.text = getText(R.string.fido_authenticator_pattern3)
                mPatternLockView.addPatternLockListener(mPatternRegListener)
            }
            1 -> {
                mPatternTitle.text = getText(R.string.fido_authenticator_pattern2)
                mPatternMessage.text = String.format(
                    getString(R.string.fido_authenticator_pattern_message),
                    getString(R.string.fido_authenticator_auth)
                )
                binding.regPatternBackgroundTitle.text = getText(R.string.fido_authenticator_pattern4)
                confirmData = viewModel.confirmData.value ?: ""
                mPatternLockView.addPatternLockListener(mPatternAuthListener)
            }
            else -> {
                mPatternTitle.text = getText(R.string.fido_authenticator_pattern2)
                mPatternMessage.text = String.format(
                    getString(R.string.fido_authenticator_pattern_message),
                    getString(R.string.fido_authenticator_auth)
                )
                binding.regPatternBackgroundTitle.text = getText(R.string.fido_authenticator_pattern4)
                confirmData = viewModel.confirmData.value ?: ""
                mPatternLockView.addPatternLockListener(mPatternAuthListener)
            }
        }
    }

    /**
     * Hides the input layer and close button before reporting USER_CANCEL with the current type
     * and the view model's handler.
     */
    fun onCancel(view: View) {
        binding.regPatternForeground.visibility = View.GONE
        binding.patternTopClose.visibility = View.GONE
        showErrorAlert(
            viewModel.type.value,
            FIDO_AUTHENTICATOR.PATTERN,
            FidoError.USER_CANCEL,
            viewModel.handler
        )
    }

    fun showProgress() {
        binding.regPatternForeground.visibility = View.GONE
        binding.patternTopClose.visibility = View.GONE
        binding.patternProgress.visibility = View.VISIBLE
    }

    /**
     * Only hides the spinner. The foreground and close button hidden by showProgress stay gone
     * until update makes them visible again.
     */
    fun hideProgress() {
        binding.patternProgress.visibility = View.GONE
    }
}
