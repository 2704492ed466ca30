/*
 * Shows a six-digit PIN keypad inside a FIDO flow, either registering a new PIN typed twice or
 * confirming a typed PIN against a stored hash. Taps reach onClick, which passes digits to
 * addPassword and deletions to removePassword; lockMode decides which of the two StringBuilders is
 * edited and which dots and messages are shown. Once six digits are in, registration compares both
 * entries, writes the hash into FIDO_AUTHENTICATOR.PASSCODE.data and calls check, while
 * confirmation compares the hash with confirmData and either calls check or counts a failure. The
 * waiting flag blocks taps while delayed callbacks or the shake animation are pending, and
 * update() has to run after the views are bound to set the titles and clear the entry.
 */
package com.cyvotec.naonpasslib.fido.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner

import com.cyvotec.naonpasslib.R
import com.cyvotec.naonpasslib.databinding.ContentRegPinBinding
import com.cyvotec.naonpasslib.fido.FidoCertificate
import com.cyvotec.naonpasslib.fido.common.NAFidoLog
import com.cyvotec.naonpasslib.fido.datastore.FIDO_AUTHENTICATOR
import com.cyvotec.naonpasslib.fido.datastore.FidoError

class PinFragment : FidoFragment("PinFragment") {
    /**
     * Failure limit for confirmation: after the failure that brings count up to this value, the
     * keypad is hidden and a PIN_AUTH_COUNT alert is shown.
     */
    val AUTH_CHECKCOUNT = 5
    /**
     * Sizes the dot image array and is the length at which an entry counts as complete and is
     * evaluated.
     */
    private val PASSWORD_COUNT = 6

    internal var count: Int = 0      // 비밀번호 확인 시 재시도 횟수 5번으로 제한 함
    internal var waiting: Boolean = false     //애니메이션 중 요청되는 입력 요청을 방지하기 위함

    private val mPasswordImage = arrayOfNulls<ImageView>(PASSWORD_COUNT) // 비밀번호 PASSWORD_COUNT개 이미지
    /**
     * Holds the twelve keypad images that onCreateView looks up by id offset.
     */
    private val mDialImage = arrayOfNulls<ImageView>(12) // 비밀번호 다이얼 이미지

    private lateinit var mTilte: TextView
    internal lateinit var mMessage: TextView
    internal lateinit var binding: ContentRegPinBinding

    //키 패드 눌렀을 때의 값
    internal var mPassword1 = StringBuilder()

    //비밀번호 다시 확인시 눌렀을 때의 값
    internal var mPassword2 = StringBuilder()
    /**
     * Runs the 500 ms delays of the registration branches, while confirmation posts to
     * viewModel.handler instead.
     */
    private val handler = Handler()

    /**
     * An empty value never matches, because the comparison in addPassword checks for emptiness
     * first.
     */
    private var confirmData = "" // 저장된 비밀번호 해시 값. 입력한 비밀번호의 해시와 같은 경우에만 인증 진행.

    /**
     * Selects which buffer receives digits (mPassword1 for CONFIRM and first entries, mPassword2
     * for second entries) and which texts updateView shows.
     */
    internal var lockMode: Mode = Mode.INIT1

    enum class Mode {
        INIT1,  // 비밀번호 등록(1)
        INIT2,  // 비밀번호 재입력(2)
        CONFIRM,
        CHANGE_PASSWORD1,   // 비밀번호 변경(1)
        CHANGE_PASSWORD2,   // 비밀번호 재입력(2)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        NAFidoLog.logT("PinFragment onCreateView()")

        // The layout gets this fragment and the view model so it can call onClick and onCancel.
        // The cast requires the hosting context to be a LifecycleOwner, otherwise it throws
        // ClassCastException.
        binding = DataBindingUtil.inflate<ContentRegPinBinding>(LayoutInflater.from(context), R.layout.content_reg_pin, container, false).apply {

            fragment = this@PinFragment
            viewmodel = viewModel
            lifecycleOwner = context as LifecycleOwner
        }
        val view = binding.root as ViewGroup

        mTilte = binding.lockscreenTitle
        mMessage = binding.lockscreenMessage
        for (i in 0 until PASSWORD_COUNT) {
            // Finds each dot by adding i to lockscreen_pass1 (i = 2 gives lockscreen_pass1 + 2),
            // which only works if the six ids are consecutive. A miss leaves null, which every
            // later dot access checks for.
            mPasswordImage[i] = view.findViewById<ImageView>(R.id.lockscreen_pass1 + i)
            if (mPasswordImage[i] != null) {
                mPasswordImage[i]!!.setImageResource(R.drawable.num_line)
            }
        }

        // Uses the same id arithmetic from lockscreen_num01 for the twelve keys.
        for (i in 0..11) {
            mDialImage[i] = view.findViewById<ImageView>(R.id.lockscreen_num01 + i)
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val args = arguments
        // The update only runs when the arguments carry update = true, so without it the titles
        // and mode keep their layout and field defaults.
        if (args != null && args.getBoolean("update")) {
            update()
        }
    }

    override fun update() {
        NAFidoLog.logT("PinFragment update()")
        NAFidoLog.log("type = " + viewModel.type.value)
        NAFidoLog.log("waiting = $waiting")

        binding.regPinForeground.visibility = View.VISIBLE
        binding.pinTopClose.visibility = View.VISIBLE
        // Type 0 sets the registration titles and leaves lockMode unchanged, starting as INIT1.
        // Type 1 and any other value, including null, switch to CONFIRM and load the stored hash.
        if (viewModel.type.value == 0) {
            mTilte.text = getText(R.string.fido_authenticator_pin1)
            binding.regPinBackgroundTitle.text = getText(R.string.fido_authenticator_pin3)
        } else if (viewModel.type.value == 1) {
            mTilte.text = getText(R.string.fido_authenticator_pin2)
            binding.regPinBackgroundTitle.text = getText(R.string.fido_authenticator_pin4)
            confirmData = viewModel.confirmData.value ?: ""
            lockMode = Mode.CONFIRM
        } else {
            mTilte.text = getText(R.string.fido_authenticator_pin2)
            binding.regPinBackgroundTitle.text = getText(R.string.fido_authenticator_pin4)
            confirmData = viewModel.confirmData.value ?: ""
            lockMode = Mode.CONFIRM
        }
        // Clears the dots and both buffers. count and waiting are left as they are.
        clearPasswordImage()
        mPassword1 = StringBuilder()
        mPassword2 = StringBuilder()

    }

    // 비밀번호 한 자리 추가
    private fun addPassword(value: String) {
        NAFidoLog.logT("PinFragment addPassword()")

        // Each branch appends the digit, restores the default message through updateView and fills
        // the dot at index len - 1, so the third digit fills the dot at index 2.
        when (lockMode) {
            Mode.CONFIRM -> {
                NAFidoLog.log(">>> CONFIRM1")
                mPassword1.append(value)
                val len: Int = mPassword1.length
                if (len > 0) {
                    updateView()
                    if (mPasswordImage[len - 1] != null) {
                        mPasswordImage[len - 1]!!.setImageResource(R.drawable.num_point)
                    }
                }
                NAFidoLog.log(">>> mPassword1 = ${"*".repeat(mPassword1.length)}")
                // At the sixth digit, waiting is set so further taps are ignored until a callback
                // clears it.
                if (len >= PASSWORD_COUNT) {
                    waiting = true
                    val input = mPassword1.toString()
                    val inputHash = FidoCertificate.hash(input)
                    NAFidoLog.log(">>> confirmData = ${if (confirmData.isEmpty()) "" else "***"}")
                    // The stored value is a hash, so the typed PIN is hashed with the same
                    // FidoCertificate.hash before comparing.
                    if (confirmData != "" && confirmData == inputHash) {
                        // The one-second delay keeps the sixth dot visible before check hides the
                        // keypad behind the progress view.
                        viewModel.handler.postDelayed({
                            check(
                                this@PinFragment::showProgress,
                                this@PinFragment::hideProgress,
                                viewModel.type.value ?: 0,
                                FIDO_AUTHENTICATOR.PASSCODE
                            )
                            waiting = false
                        }, 1000)
                    } else {
                        // Shows the failure number before incrementing: with count at 0 the text
                        // ends in "(… 1/5)", and count then becomes 1.
                        val authFail = getString(R.string.fido_pin_mismatch_password_message1) + "\n(" + getString(
                            R.string.fido_error_count
                        ) + " " + (
                            count + 1
                        ) + "/" + AUTH_CHECKCOUNT + ")"
                        count++
                        mMessage.text = authFail
                        //비밀번호 틀림 화면 처리
                        shakePasswordImage(
                            object : Runnable {     // 틀린 모션이 끝난 후에 초기화
                                override fun run() {
                                    clearPasswordImage()
                                    updateView()
                                    mPassword1 = StringBuilder()
                                    waiting = false
                                    // Runs after the shake ends. On reaching the limit the keypad
                                    // and close button are hidden and the error alert takes over,
                                    // even though waiting was just cleared.
                                    if (count >= AUTH_CHECKCOUNT) {
                                        binding.regPinForeground.visibility = View.GONE
                                        binding.pinTopClose.visibility = View.GONE
                                        this@PinFragment.showErrorAlert(
                                            viewModel.type.value,
                                            FIDO_AUTHENTICATOR.PASSCODE,
                                            FidoError.PIN_AUTH_COUNT,
                                            viewModel.handler
                                        )
                                    }
                                }
                            }
                        )
                    }
                }
            }

            Mode.INIT1, Mode.CHANGE_PASSWORD1 -> {
                //비밀번호 1번 째 입력값인 경우
                NAFidoLog.log(">>> INIT1, CHANGE_PASSWORD1")
                mPassword1.append(value)
                val len: Int = mPassword1.length
                if (len > 0) {
                    updateView()
                    if (mPasswordImage[len - 1] != null) {
                        mPasswordImage[len - 1]!!.setImageResource(R.drawable.num_point)
                    }
                }
                NAFidoLog.log(">>> mPassword1 = ${"*".repeat(mPassword1.length)}")
                if (len >= PASSWORD_COUNT) {
                    waiting = true
                    handler.postDelayed({
                        // After 500 ms the mode moves to its second-entry partner (INIT1 to INIT2,
                        // CHANGE_PASSWORD1 to CHANGE_PASSWORD2), keeping mPassword1 for the
                        // comparison.
                        lockMode = if (lockMode === Mode.INIT1) Mode.INIT2 else Mode.CHANGE_PASSWORD2
                        clearPasswordImage()
                        updateView()
                        waiting = false
                    }, 500)
                }
            }
            Mode.INIT2, Mode.CHANGE_PASSWORD2 -> {
                //비밀번호 2번 째 입력값인 경우
                NAFidoLog.log(">>> INIT2, CHANGE_PASSWORD2")
                mPassword2.append(value)
                val len: Int = mPassword2.length
                if (len > 0) {
                    updateView()
                    if (mPasswordImage[len - 1] != null) {
                        mPasswordImage[len - 1]!!.setImageResource(R.drawable.num_point)
                    }
                }
                NAFidoLog.log(">>> mPassword2 = ${"*".repeat(mPassword2.length)}")
                if (len >= PASSWORD_COUNT) {
                    waiting = true
                    handler.postDelayed({
                        // 두 번 입력한 비밀번호가 같은지 확인
                        if (mPassword1.toString() == mPassword2.toString()) {
                            FIDO_AUTHENTICATOR.PASSCODE.data = FidoCertificate.hash(mPassword2.toString())
                            check(
                                this@PinFragment::showProgress,
                                this@PinFragment::hideProgress,
                                viewModel.type.value ?: 0,
                                FIDO_AUTHENTICATOR.PASSCODE
                            )
                            waiting = false
                        } else {
                            mMessage.text = getString(R.string.fido_pin_mismatch_password_message1)
                            shakePasswordImage(Runnable {
                                mPassword1 = StringBuilder()
                                mPassword2 = StringBuilder()
                                // On a mismatch, both buffers are discarded and the mode returns
                                // to its first-entry partner, so the user must type both entries
                                // again.
                                lockMode = if (lockMode === Mode.INIT2) Mode.INIT1 else Mode.CHANGE_PASSWORD1
                                clearPasswordImage()
                                updateView()
                                waiting = false
                            })
                        }
                    }, 500)
                }
            }
        }
    }

    // 비밀번호 삭제
    private fun removePassword() {
        NAFidoLog.logT("PinFragment removePassword()")

        when (lockMode) {
            // Removes the last digit of the active buffer and resets its dot, so deleting the
            // fourth digit resets the dot at index 3. An empty buffer makes this a no-op.
            Mode.INIT1, Mode.CHANGE_PASSWORD1, Mode.CONFIRM -> {
                val len: Int = mPassword1.length
                if (len > 0) {
                    mPassword1.deleteCharAt(len - 1)
                    mPasswordImage[len - 1]?.setImageResource(R.drawable.num_line)
                }
            }
            Mode.INIT2, Mode.CHANGE_PASSWORD2 -> {
                val len: Int = mPassword2.length
                NAFidoLog.log(">>> len = $len")
                if (len > 0) {
                    NAFidoLog.log(">>> mPassword2 = ${"*".repeat(mPassword2.length)}")
                    NAFidoLog.log(">>> len = ${len - 1}")
                    mPassword2.deleteCharAt(len - 1)
                    mPasswordImage[len - 1]?.setImageResource(R.drawable.num_line)
                }
            }
        }
    }

    // 비밀번호 입력 이미지 초기화
    fun clearPasswordImage() {
        for (i in 0 until PASSWORD_COUNT) {
            if (mPasswordImage[i] != null) {
                mPasswordImage[i]!!.setImageResource(R.drawable.num_line)
            }
        }
    }

    // 비밀번호 입력 틀림
    fun shakePasswordImage(endRunnable: Runnable) {
        // Loads one shake animation and starts it on every dot. Its end callback runs endRunnable,
        // which is where callers reset buffers and clear waiting.
        val shakeAnimation = AnimationUtils
            .loadAnimation(context, R.anim.shake)
        shakeAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationRepeat(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                endRunnable.run()
            }
        })
        // Dots are cleared before shaking, so the empty row is what moves.
        clearPasswordImage()
        for (i in 0 until PASSWORD_COUNT) {
            if (mPasswordImage[i] != null) {
                mPasswordImage[i]!!.startAnimation(shakeAnimation)
            }
        }
        // Vibrates for 300 ms when the service is available. A null context or missing service
        // skips it.
        val vibrator = context
            ?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
        vibrator?.vibrate(300)
    }

    private fun updateView() {
        // The second-entry modes change only the message, so the title from the first entry stays
        // on screen.
        when (lockMode) {
            Mode.INIT1 -> {
                mTilte.setText(R.string.fido_authenticator_pin1)
                mMessage.setText(R.string.fido_pin_input_password_message)
            }
            Mode.INIT2 -> {
                mMessage.setText(R.string.fido_pin_confirm_password_message)
            }
            Mode.CONFIRM -> {
                mTilte.setText(R.string.fido_authenticator_pin2)
                mMessage.setText(R.string.fido_pin_input_password_message)
            }
            Mode.CHANGE_PASSWORD1 -> {
                mTilte.setText(R.string.fido_authenticator_pin1)
                mMessage.setText(R.string.fido_pin_input_password_message)
            }
            Mode.CHANGE_PASSWORD2 -> {
                mMessage.setText(R.string.fido_pin_confirm_password_message)
            }
        }
    }

    fun onClick(v: View) {
        // Drops every tap while an entry is being evaluated or animated, so input stays aligned
        // with the current mode.
        if (waiting) {
            NAFidoLog.log(">>> waiting ~~~~")
            return
        }
        when (v.id) {
            R.id.lockscreen_num01,
            R.id.lockscreen_num02,
            R.id.lockscreen_num03,
            R.id.lockscreen_num04,
            R.id.lockscreen_num05,
            R.id.lockscreen_num06,
            R.id.lockscreen_num07,
            R.id.lockscreen_num08,
            R.id.lockscreen_num09,
            R.id.lockscreen_num11 -> {
                // The digit comes from the key's tag string, and the !! throws if a listed key has
                // no tag.
                val value = v.tag as String?
                addPassword(value!!)
            }
            // This key deletes the last digit instead of adding one.
            R.id.lockscreen_num12 -> {
                // 버튼 숫자 입력시 하나씩 삭제
                removePassword()
            }
        }
    }

    fun onCancel(view: View) {
        // Cancelling hides the keypad and reports USER_CANCEL through the same alert path that the
        // failure limit uses.
        binding.regPinForeground.visibility = View.GONE
        binding.pinTopClose.visibility = View.GONE
        showErrorAlert(viewModel.type.value, FIDO_AUTHENTICATOR.PASSCODE, FidoError.USER_CANCEL, viewModel.handler)
    }

    /**
     * Passed to check as a reference, it replaces the keypad with the progress indicator.
     * hideProgress removes only the indicator and leaves the keypad hidden.
     */
    fun showProgress() {
        binding.regPinForeground.visibility = View.GONE
        binding.pinTopClose.visibility = View.GONE
        binding.pinProgress.visibility = View.VISIBLE
    }

    fun hideProgress() {
        binding.pinProgress.visibility = View.GONE
    }
}
