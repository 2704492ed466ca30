/*
 * Runs one fingerprint check with the platform FingerprintManager and proves success by encrypting
 * the client id with an AndroidKeyStore AES key that works only after the user authenticates. A
 * caller sets the Activity with initialize() and then calls execute(). execute() checks support
 * and enrollment, prepares the cipher, shows a prompt and starts authentication. System callbacks
 * either update the prompt text or end the run through onAuthenticated() or finishError(). The
 * shared mFinished flag lets the delegate hear at most one outcome per execute().
 */
package com.cyvotec.naonpasslib.fido.fingerprint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.cyvotec.naonpasslib.R;
import com.cyvotec.naonpasslib.fido.common.NAFidoLog;
import com.cyvotec.naonpasslib.fido.datastore.FidoError;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * 지문 인증: 플랫폼 FingerprintManager 로 지문을 받아, clientId 이름의 AndroidKeyStore 키(사용자 인증 필요)로
 * 암호화가 풀린 Cipher 를 얻으면 성공을 알린다. 실패는 FidoError 코드(1001, 2002~2006, 9999)로 알린다.
 */
public class FingerprintAuth {

    public enum CommandAction {
        ENCRYPT
    }

    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    /**
     * Must match the block mode and padding that createKey() gives the key, or cipher.init rejects
     * the key.
     */
    private static final String TRANSFORMATION = KeyProperties.KEY_ALGORITHM_AES + "/"
            + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7;

    public CommandAction mAction;

    private Activity mActivity;
    private FingerprintAuthDelegate mDelegate;
    private CancellationSignal mCancellationSignal;
    private AlertDialog mDialog;
    /**
     * Set once an outcome has been delivered. onAuthenticated() and finishError() return early
     * while it is true, so later callbacks or clicks cannot report a second result.
     */
    private boolean mFinished;

    public void initialize(Activity activity) {
        mActivity = activity;
    }

    public void execute(CommandAction action, JSONObject args, FingerprintAuthDelegate delegate) throws JSONException {
        mAction = action;
        mDelegate = delegate;
        // Reset here so the same instance can run again after an earlier outcome.
        mFinished = false;
        // A missing clientId throws JSONException before any prompt appears, and the delegate is
        // not called.
        String clientId = args.getString("clientId");
        NAFidoLog.INSTANCE.logT("FingerprintAuth execute() " + action + ", clientId = " + clientId);

        // With no Activity (initialize() was not called) or below API 23, the run ends at once as
        // unsupported.
        if (mActivity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            finishError(FidoError.FP_NOT_SUPPORTED, "fingerprint not supported");
            return;
        }
        FingerprintManager fingerprintManager =
                (FingerprintManager) mActivity.getSystemService(Context.FINGERPRINT_SERVICE);
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
            finishError(FidoError.FP_NOT_SUPPORTED, "fingerprint not supported");
            return;
        }
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            finishError(FidoError.FP_NOT_ENROLL, "no fingerprint enrolled");
            return;
        }

        final Cipher cipher;
        try {
            // A failure to set up the key or cipher is reported as a general authentication error
            // before the prompt is shown.
            cipher = initCipher(clientId);
        } catch (Exception e) {
            NAFidoLog.INSTANCE.log(">>> " + e);
            finishError(FidoError.AUTH_ERROR_OCCURRED, e.toString());
            return;
        }

        // Each run gets a new signal. finishError() cancels it so the sensor stops listening
        // however the run ends.
        mCancellationSignal = new CancellationSignal();
        // The prompt is shown before authenticate() so the callbacks below already have a dialog
        // whose message they can change.
        showPrompt();
        fingerprintManager.authenticate(new FingerprintManager.CryptoObject(cipher), mCancellationSignal, 0,
                new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        onAuthenticated(result.getCryptoObject().getCipher(), clientId);
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // A finger that does not match only changes the message. The sensor keeps
                        // listening and the run stays open.
                        setPromptMessage(mActivity.getString(R.string.fingerprint_not_recognized));
                    }

                    @Override
                    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                        if (helpString != null) {
                            setPromptMessage(helpString);
                        }
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        finishError(toFidoError(errorCode), errString == null ? "" : errString.toString());
                    }
                }, null);
    }

    /**
     * clientId 이름의 AES 키(지문 인증 후에만 사용 가능)로 암호화 Cipher 를 준비한다.
     * 지문이 새로 등록되어 키가 무효가 되었으면 키를 다시 만든다.
     */
    private Cipher initCipher(String clientId) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        keyStore.load(null);
        // The key is created the first time a clientId is seen and is reused after that.
        if (!keyStore.containsAlias(clientId)) {
            createKey(clientId);
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        try {
            cipher.init(Cipher.ENCRYPT_MODE, (SecretKey) keyStore.getKey(clientId, null));
        } catch (KeyPermanentlyInvalidatedException e) {
            NAFidoLog.INSTANCE.log(">>> key invalidated, recreate " + clientId);
            keyStore.deleteEntry(clientId);
            createKey(clientId);
            cipher.init(Cipher.ENCRYPT_MODE, (SecretKey) keyStore.getKey(clientId, null));
        }
        return cipher;
    }

    private void createKey(String clientId) throws Exception {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
        // With user authentication required and no validity duration set, the key can be used only
        // through a cipher that a fingerprint match has authorised.
        keyGenerator.init(new KeyGenParameterSpec.Builder(clientId,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setUserAuthenticationRequired(true)
                .build());
        keyGenerator.generateKey();
    }

    private void onAuthenticated(Cipher cipher, String clientId) {
        // Ignores a success that arrives after the run has ended, e.g. after the cancel button was
        // pressed.
        if (mFinished) {
            return;
        }
        try {
            // The IV was chosen when the cipher was initialised for encryption. It is returned
            // with the ciphertext because CBC decryption needs the same IV.
            byte[] encrypted = cipher.doFinal(clientId.getBytes(StandardCharsets.UTF_8));
            JSONObject result = new JSONObject();
            result.put("withFingerprint", Base64.encodeToString(encrypted, Base64.NO_WRAP));
            result.put("iv", Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP));
            // The run is marked finished only after encryption works, so a failure above still
            // reaches finishError().
            mFinished = true;
            dismissPrompt();
            mDelegate.success(result);
        } catch (Exception e) {
            NAFidoLog.INSTANCE.log(">>> " + e);
            finishError(FidoError.AUTH_ERROR_OCCURRED, e.toString());
        }
    }

    /**
     * Both hardware codes mean unsupported, and any code not listed becomes a general
     * authentication error.
     */
    private static FidoError toFidoError(int errorCode) {
        switch (errorCode) {
            case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
                return FidoError.FP_LOCKOUT;
            case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT:
                return FidoError.FP_LOCKOUT_PERMANENT;
            case FingerprintManager.FINGERPRINT_ERROR_CANCELED:
                return FidoError.FP_CANCELED;
            case FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED:
                return FidoError.USER_CANCEL;
            case FingerprintManager.FINGERPRINT_ERROR_NO_FINGERPRINTS:
                return FidoError.FP_NOT_ENROLL;
            case FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE:
            case FingerprintManager.FINGERPRINT_ERROR_HW_NOT_PRESENT:
                return FidoError.FP_NOT_SUPPORTED;
            default:
                return FidoError.AUTH_ERROR_OCCURRED;
        }
    }

    /**
     * This is the single exit for all failures. It closes the prompt, stops the sensor if it is
     * still listening, and parses the FidoError code text into the int the delegate receives.
     */
    private void finishError(FidoError error, String message) {
        if (mFinished) {
            return;
        }
        mFinished = true;
        dismissPrompt();
        if (mCancellationSignal != null && !mCancellationSignal.isCanceled()) {
            mCancellationSignal.cancel();
        }
        if (mDelegate != null) {
            mDelegate.error(Integer.parseInt(error.getCodeText()), message);
        }
    }

    private void showPrompt() {
        // Back and outside touches do not close the dialog, so the negative button is the only way
        // to abandon the run from it.
        mDialog = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.fingerprint_auth_title)
                .setMessage(R.string.fingerprint_description)
                .setCancelable(false)
                .setNegativeButton(R.string.fingerprint_dialog_cancel,
                        (dialog, which) -> finishError(FidoError.USER_CANCEL, "user cancelled"))
                .create();
        mDialog.show();
    }

    private void setPromptMessage(CharSequence message) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.setMessage(message);
        }
    }

    private void dismissPrompt() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Cleared so setPromptMessage() does nothing once the run is over.
        mDialog = null;
    }
}
