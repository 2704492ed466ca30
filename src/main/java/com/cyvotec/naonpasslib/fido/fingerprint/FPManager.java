/*
 * Reports fingerprint support on the device. checkFingerprintAvailable grades hardware and
 * enrollment into one of three TYPE_ constants, and checkDevice tests the model against a fixed
 * list. Both are static, so they do not use the instance that getInstance creates lazily.
 */
package com.cyvotec.naonpasslib.fido.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

public class FPManager {

    private static FPManager singleton = null;
    public static final int TYPE_NOT_SUPPORTED = 0;
    public static final int TYPE_NOT_ENROLL = 1;
    public static final int TYPE_ENROLL = 2;
    public static final int REQUEST_SETTING_FINGERPRINT = 3999;

    public static final String[] ultraSonicDevices = {
            "SM-G973N", "SM-G975N", "SM-G977N", "SM-N971N", "SM-N976N", "SM-T860N", "SM-T865N"
    };

    /**
     * Returns singleton class instance
     */
    public static FPManager getInstance() {
        // The outer test skips the lock once the instance exists; the inner test stops two threads
        // that both saw null from each creating an instance.
        if (singleton == null) {
            synchronized (FPManager.class) {
                if (singleton == null) {
                    singleton = new FPManager();
                }
            }
        }
        return singleton;
    }

    public static int checkFingerprintAvailable(Context context) {
        // FingerprintManager exists only from API 23 (M), so older versions are reported as
        // unsupported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return TYPE_NOT_SUPPORTED;

        FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(
                Context.FINGERPRINT_SERVICE);
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
            return TYPE_NOT_SUPPORTED;
        } else if (!fingerprintManager.hasEnrolledFingerprints()) {
            return TYPE_NOT_ENROLL;
        }
        return TYPE_ENROLL;

    }

    public static boolean checkDevice() {
        boolean result = false;
        for (String device : ultraSonicDevices) {
            // This is an exact, case-sensitive match, so a model string with an extra suffix
            // returns false.
            if (Build.MODEL.equals(device)) {
                result = true;
                break;
            }
        }

        return result;
    }
}
