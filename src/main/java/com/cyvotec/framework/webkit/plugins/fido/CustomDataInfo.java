/*
 * Holds the fields of one push payload as a serializable bean, with string constants that name the
 * JSON keys for its notification part and its groupware-message part. The payload is filled
 * through setters. getPushDataString then packs only the URL, push type, push mode and FIDO body
 * back into a JSON string. isFAU checks the push type against two fixed codes.
 */
package com.cyvotec.framework.webkit.plugins.fido;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomDataInfo implements Serializable {

    /**
     * Key names for the notification part of a payload; NOTI_FIDO_BODY is the key
     * getPushDataString writes the FIDO body under, the same literal NAPluginFido reads back from
     * the stored push data.
     */
    public static final String NOTIFICATOIN = "notification";
    public static final String NOTI_BODY = "body";
    public static final String NOTI_TITLE = "title";
    public static final String NOTI_BADGE = "badge";
    public static final String NOTI_FIDO_BODY = "fido_auth_body";

    /**
     * Key names for groupware message fields; of these only the URL, push mode and push type keys
     * are written by getPushDataString.
     */
    public static final String GW_CONTENT_URL = "url";
    public static final String GW_SENDER_NAME = "sender_name";
    public static final String GW_SENDER_POSITION = "sender_position";
    public static final String GW_SENDER_EMPID = "sender_empId";
    public static final String GW_SENDER_EMAIL = "sender_email";
    public static final String GW_MSG = "msg";
    public static final String GW_SILENT = "silentmsg_yn";
    public static final String GW_PUSH_MODE = "push_mode";
    public static final String GW_PUSH_TYPE = "push_type";


    /**
     * Defaults to 0 when never set.
     */
    int badgeCount;
    String pushMode;
    String pushType;
    String title;
    String body;
    String senderName;
    String senderPosition;
    String senderNameAndPosition;
    String senderEmpId;
    String url;
    String silentmsgYn;

    /**
     * Stored exactly as given; only the getter below turns null or empty into "".
     */
    String fido_auth_body;

    public void setFido_auth_body(String body) {
        fido_auth_body = body;
    }

    /**
     * Returning "" instead of null keeps the key in getPushDataString's output, because org.json's
     * put with a null value removes the key rather than storing it.
     */
    public String getFido_auth_body() {
        return TextUtils.isEmpty(fido_auth_body) ? "" : fido_auth_body;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public String getPushMode() {
        return pushMode;
    }

    public void setPushMode(String pushMode) {
        this.pushMode = pushMode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderPosition() {
        return senderPosition;
    }

    /**
     * Set on its own; nothing here builds it from senderName and senderPosition.
     */
    public String getSenderNameAndPosition() {
        return senderNameAndPosition;
    }

    public void setSenderNameAndPosition(String senderNameAndPosition) {
        this.senderNameAndPosition = senderNameAndPosition;
    }

    public void setSenderPosition(String senderPosition) {
        this.senderPosition = senderPosition;
    }

    public String getPushType() {
        return pushType;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public String getSenderEmpId() {
        return senderEmpId;
    }

    public void setSenderEmpId(String senderEmpId) {
        this.senderEmpId = senderEmpId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSilentmsgYn() {
        return silentmsgYn;
    }

    public void setSilentmsgYn(String silentmsgYn) {
        this.silentmsgYn = silentmsgYn;
    }

    /**
     * Null url, push type or push mode are left out of the JSON, since put with null drops the
     * key, while the FIDO body is always present. For example, only a push type of "FAU" gives
     * {"push_type":"FAU","fido_auth_body":""}. Returns null only if a put throws, after printing
     * the stack trace.
     */
    public String getPushDataString() {
        JSONObject json = new JSONObject();
        try {
            json.put(GW_CONTENT_URL, getUrl());
            json.put(GW_PUSH_TYPE, getPushType());
            json.put(GW_PUSH_MODE, getPushMode());
            json.put(NOTI_FIDO_BODY, getFido_auth_body());
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Case-sensitive exact match on "FAU" or "FAU_MSG"; a null pushType gives false because equals
     * is called on the literal.
     */
    public boolean isFAU() {
        return "FAU".equals(pushType) || "FAU_MSG".equals(pushType);
    }

    /**
     * Lists every field except fido_auth_body.
     */
    @Override
    public String toString() {
        return "CustomDataInfo{" +
                "pushMode='" + pushMode + '\'' +
                ", pushType='" + pushType + '\'' +
                ", title='" + title + '\'' +
                ", body='" + body + '\'' +
                ", senderName='" + senderName + '\'' +
                ", senderPosition='" + senderPosition + '\'' +
                ", senderNameAndPosition='" + senderNameAndPosition + '\'' +
                ", senderEmpId='" + senderEmpId + '\'' +
                ", url='" + url + '\'' +
                ", silentmsgYn='" + silentmsgYn + '\'' +
                ", badgeCount=" + badgeCount +
                '}';
    }
}
