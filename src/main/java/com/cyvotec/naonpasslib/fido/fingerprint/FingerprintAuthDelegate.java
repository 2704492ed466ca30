package com.cyvotec.naonpasslib.fido.fingerprint;

import org.json.JSONObject;

/**
 * Callbacks for one fingerprint authentication: success passes result JSON, and error passes a
 * code and a message.
 */
public interface FingerprintAuthDelegate {
    void success(JSONObject data);
    void error(int errorCode, String msg);
}
