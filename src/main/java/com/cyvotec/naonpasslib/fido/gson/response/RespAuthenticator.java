/*
 * Pairs a keyID with an aaID and defines equality on those two strings, so instances can be
 * matched, for example when searching a list of authenticators.
 */
package com.cyvotec.naonpasslib.fido.gson.response;

import android.text.TextUtils;

public class RespAuthenticator {
    public String keyID;
    public String aaID;

    public RespAuthenticator(String keyID, String aaID) {
        this.keyID = keyID;
        this.aaID = aaID;
    }

    @Override
    public String toString() {
        return "Authenticator{" +
                "keyID='" + keyID + '\'' +
                ", aaID='" + aaID + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if ((obj == null) || (this.getClass() != obj.getClass())) return false;

        RespAuthenticator target = (RespAuthenticator) obj;

        // Equality holds only when the argument's keyID and aaID are both non-empty and equal this
        // one's, so ("k","a") equals ("k","a") but ("k","") equals nothing, not even itself.
        if (!TextUtils.isEmpty(target.keyID) && !TextUtils.isEmpty(target.aaID)) {
            return (this.keyID.equals(target.keyID) && this.aaID.equals(target.aaID));
        }
        return false;
    }
}
