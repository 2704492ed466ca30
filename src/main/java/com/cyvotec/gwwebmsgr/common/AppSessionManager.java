/*
 * Keeps one shared instance holding the last activity passed in, a Handler, and a flag.
 * startHandler clears the flag only when it is set. stopHandler removes pending messages with code
 * 0 from the Handler and logs.
 */
package com.cyvotec.gwwebmsgr.common;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

public class AppSessionManager {

    final static AppSessionManager mAppProcessManager = new AppSessionManager();


    /**
     * 1000 * 60 * 30 = 1,800,000 milliseconds.
     */
    final static int DELAY_TIME = (1000*60*30); // 30분
    String TAG = "AppSessionManager";
    Activity mActivity;

    static boolean isEnterBackgroundMode = false;

    static long lastRequetMilisecTime = -1;
    /**
     * A no-argument Handler binds to the Looper of the thread that creates it. For the shared
     * instance, that is the thread that first loads this class, and construction throws if that
     * thread has no Looper.
     */
    private final Handler mHandler = new Handler();


    private boolean mIsNotExeHandler = false;


    public static AppSessionManager getInstance()
    {
        return mAppProcessManager;
    }

    public void setIsNotExeHandler(boolean abExecutable)
    {
        mIsNotExeHandler = abExecutable;
    }

    public boolean getIsNotExeHandler()
    {
        return mIsNotExeHandler;
    }
    public AppSessionManager()
    {

    }

    public void startHandler(final Activity activity)
    {
        mActivity = activity;
        if(mHandler == null) return;

        // When the flag is set, it is reset to false, so it acts as a one-shot marker.
        if(mIsNotExeHandler) mIsNotExeHandler = false;
        else return;

    }

    public void stopHandler()
    {
        if(mHandler == null) return;

        mHandler.removeMessages(0);
        Log.d(TAG, "stopHandler ~~~~~~~~~~~~~!!");
    }
}
