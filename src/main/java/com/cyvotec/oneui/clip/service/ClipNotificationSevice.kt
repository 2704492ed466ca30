/*
 * Shows a floating top-of-screen banner with a message and a success or failure icon, then stops
 * itself after a delay. onCreate runs once: on Android O and later it goes foreground, then it
 * builds the overlay view and its layout params and registers a screen-state receiver. Each
 * onStartCommand that carries a non-empty "message" extra updates the banner and restarts the stop
 * timer, and attaches the view only the first time. The timer, a tap on the banner, or the screen
 * turning off ends the service, and onDestroy detaches the view and unregisters the receiver.
 */
package com.cyvotec.oneui.clip.service

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.NotificationCompat

import com.cyvotec.gwwebmsgr.R
import com.cyvotec.gwwebmsgr.common.NaLog

class ClipNotificationSevice : Service() {

    companion object {

        /**
         * Milliseconds. onStartCommand picks this value when the intent's "stop" extra is true.
         */
        const val DELAY_END = 3000      // 알림 표시 시간 , 저장 성공, 실패..
        /**
         * Milliseconds. onStartCommand picks this value when "stop" is false, so the banner closes
         * on its own unless a later intent resets the timer.
         */
        const val DELAY_START = 15000    // 15 초 후에도 업로드 완료, 실패시 종료

    }

    private var mWindowManager: WindowManager? = null
    private var mParams: WindowManager.LayoutParams? = null

    private var view: View? = null
    private var floating_icon: ImageView? = null
    private var floating_text: TextView? = null

    private val handler: Handler = Handler(Looper.getMainLooper())
    private var receiver: BroadcastReceiver? = null
    /**
     * True while the view is attached to the WindowManager, so addView and removeView each run
     * only once per attachment.
     */
    private var isShow = false
    /**
     * Set by stopService and cleared by each setContent. stopRunnable calls stopSelf only while
     * this is false.
     */
    private var isStop = false

    /**
     * Posted on the main looper by setContent. At most one is pending, because setContent removes
     * the previous one before posting.
     */
    var stopRunnable = Runnable {
        NaLog.log("OverlayNotiSevice     stopRunnable..")
        if (!isStop) {
            stopSelf()
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()

        NaLog.log("OverlayNotiSevice     onCreate")

        // Silent notification on the named channel, with notification id 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val builder: NotificationCompat.Builder =
                NotificationCompat.Builder(applicationContext, "com.cyvotec.gwwebmsgr.push.channel.silent_setting").setNotificationSilent()

            val smallIcon = R.drawable.icon_push_talk
            builder.setSmallIcon(smallIcon)

            startForeground(1, builder.build())
        }

        createView()

        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {

                // Only ACTION_SCREEN_OFF is acted on. ACTION_SCREEN_ON is in the filter but
                // matches no branch.
                when (intent.action) {
                    Intent.ACTION_SCREEN_OFF -> {
                        NaLog.log("OverlayNotiSevice     ACTION_SCREEN_OFF")
                        stopService()
                    }
                }
            }
        }

        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_SCREEN_OFF)
        }

        // Registered once here and unregistered in onDestroy.
        registerReceiver(receiver, filter)
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        NaLog.log("OverlayNotiSevice     onStartCommand....")

        NaLog.log("intent = " + intent)

        val message = intent.getStringExtra("message")
        val stop = intent.getBooleanExtra("stop", false)
        val success = intent.getBooleanExtra("success", false)

        // A null or empty message leaves the banner and any running timer untouched.
        if (!TextUtils.isEmpty(message)) {

            // For example, stop=true gives 3000 ms and stop=false gives 15000 ms.
            if (stop) {
                setContent(message, success, DELAY_END.toLong())
            } else {
                setContent(message, success, DELAY_START.toLong())
            }

            // Later messages update the already-attached view in place instead of adding it again.
            if (!isShow) {
                mWindowManager!!.addView(view, mParams)
            }
            isShow = true
        }

        // If the process is killed, the system does not recreate the service.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        NaLog.log("OverlayNotiSevice     onDestroy")
        removeView()

        if(receiver != null) {
            unregisterReceiver(receiver)
        }

        super.onDestroy()

        NaLog.log("\uc11c\ube44\uc2a4 \uc885\ub8cc")
    }

    private fun createView() {

        mWindowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager

        view = LayoutInflater.from(this).inflate(R.layout.content_clip, null)

        floating_icon = view?.findViewById(R.id.floating_message_icon)
        floating_text = view?.findViewById(R.id.floating_message_text)

        val layoutType: Int
        val permission: Int
        // TYPE_APPLICATION_OVERLAY is the overlay type for O and later. FLAG_NOT_FOCUSABLE lets
        // key input keep going to the window underneath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            permission =
                (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        } else {
            layoutType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
            permission =
                (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        or WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }
        // Full width and content height, with a translucent pixel format.
        mParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            layoutType,
            permission,
            PixelFormat.TRANSLUCENT
        )
        mParams!!.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
        mParams!!.windowAnimations = android.R.style.Animation_Dialog
    }

    private fun removeView() {
        // Skips removal for a view that was never added, which the WindowManager would reject.
        if (isShow && mWindowManager != null && view != null) {
            mWindowManager!!.removeView(view)
        }
        isShow = false
    }

    private fun setContent(message: String?, success: Boolean, duration: Long) {
        NaLog.log("setContent = " + duration)

        floating_text?.text = message
        floating_icon?.setImageResource(if (success) R.drawable.img_clip_ok else R.drawable.img_clip_fail)

        // A tap anywhere on the banner ends the service at once.
        view?.setOnClickListener {
            stopService()
        }

        // Each new message restarts the countdown. For example, a message at 10 s into a 15 s wait
        // gets a fresh full duration.
        handler.removeCallbacks(stopRunnable)

        handler.postDelayed(stopRunnable, duration)
        isStop = false
    }

    /**
     * Called by the banner click and by the screen-off receiver. It cancels the pending timer
     * before stopSelf so the timer cannot fire afterward.
     */
    fun stopService() {
        NaLog.log("OverlayNotiSevice     stopService..")
        handler.removeCallbacks(stopRunnable)
        isStop = true
        stopSelf()
    }
}
