/*
 * Turns the screen on briefly through a timed wake lock.
 */
package com.cyvotec.framework.util;

import android.content.Context;
import android.os.PowerManager;

public class DeviceUtil {
    /**
     * 10,000 ms; acquire with a timeout releases the lock by itself when the time runs out.
     */
    private static final long WAKE_LOCK_TIMEOUT = 10 * 1000L;

    private static PowerManager.WakeLock sCpuWakeLock;

    /**
     * 푸시 알림 수신 시 화면을 잠시 켠다 (WAKE_LOCK_TIMEOUT 후 자동 해제).
     */
    @SuppressWarnings("deprecation")
    public static synchronized void acquireCpuWakeLock(Context context) {
        // While an earlier lock is still held, further calls do nothing, so repeated calls within
        // the ten seconds neither extend nor stack locks.
        if (sCpuWakeLock != null && sCpuWakeLock.isHeld()) {
            return;
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        sCpuWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "gwwebmsgr:push");
        sCpuWakeLock.acquire(WAKE_LOCK_TIMEOUT);
    }
}
