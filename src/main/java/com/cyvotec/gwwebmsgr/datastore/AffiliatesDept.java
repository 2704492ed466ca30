/*
 * Holds one affiliate-department entry as twelve string fields and three boolean flags, built
 * either from a JSON object or from a Parcel. The JSON constructor and toJson use the same fifteen
 * keys, each spelled like its field. writeToParcel and readFromParcel must visit the fields in the
 * same order, with the three booleans carried as ints, because a Parcel stores values by position
 * with no keys.
 */
package com.cyvotec.gwwebmsgr.datastore;

import android.os.Parcel;
import android.os.Parcelable;

import kr.co.cyvotec.util.Util;

import org.json.JSONObject;

/**
 * Implements Parcelable so an instance can be put into an Intent or Bundle; the platform rebuilds
 * it through the CREATOR field below.
 */
public class AffiliatesDept implements Parcelable {
    private String cmpId;
    private String cmpName;
    private String deptId;
    private String deptName;
    private String userId;
    private String empId;
    private String empName;
    private String additionValue;

    private String additionlDomain;
    private String additionText;

    /**
     * These two are kept as the raw strings read from JSON, unlike the three flags below, which
     * are read as booleans.
     */
    private String fidoAuthYN;
    private String userAuthYN;

    private boolean bioCertRegRequiredYN;
    private boolean meCertRequiredYN;
    private boolean psnEmailCertUseYN;

    /**
     * Leaves every string null and every flag false, which differs from the failed-parse path of
     * the JSON constructor, where strings become empty.
     */
    public AffiliatesDept() {

    }

    /**
     * Reads each field by the key of the same name, in declaration order.
     */
    public AffiliatesDept(JSONObject oJSON) {
        try {
            cmpId = Util.getJsonStringData(oJSON, "cmpId");
            cmpName = Util.getJsonStringData(oJSON, "cmpName");
            deptId = Util.getJsonStringData(oJSON, "deptId");
            deptName = Util.getJsonStringData(oJSON, "deptName");
            userId = Util.getJsonStringData(oJSON, "userId");
            empId = Util.getJsonStringData(oJSON, "empId");
            empName = Util.getJsonStringData(oJSON, "empName");
            additionValue = Util.getJsonStringData(oJSON, "additionValue");
            additionlDomain = Util.getJsonStringData(oJSON, "additionlDomain");
            additionText = Util.getJsonStringData(oJSON, "additionText");
            fidoAuthYN = Util.getJsonStringData(oJSON, "fidoAuthYN");
            userAuthYN = Util.getJsonStringData(oJSON, "userAuthYN");
            bioCertRegRequiredYN = Util.getJsonBooleanData(oJSON, "bioCertRegRequiredYN");
            meCertRequiredYN = Util.getJsonBooleanData(oJSON, "meCertRequiredYN");
            psnEmailCertUseYN = Util.getJsonBooleanData(oJSON, "psnEmailCertUseYN");

        } catch (Exception e) {
            e.printStackTrace();

            // Any exception during the reads lands here and overwrites the fields that were
            // already read, so the result is all or nothing: either every field came from the JSON
            // or all strings are "" and all flags false.
            cmpId = "";
            cmpName = "";
            deptId = "";
            deptName = "";
            userId = "";
            empId = "";
            empName = "";
            additionValue = "";
            additionlDomain = "";
            additionText = "";
            fidoAuthYN = "";
            userAuthYN = "";
            bioCertRegRequiredYN = false;
            meCertRequiredYN = false;
            psnEmailCertUseYN = false;
        }
    }

    /**
     * Called by CREATOR; depends on readFromParcel consuming values in exactly the order
     * writeToParcel produced them.
     */
    public AffiliatesDept(Parcel src) {
        readFromParcel(src);
    }

    public String getAdditionText() {
        return additionText;
    }

    public void setAdditionText(String additionText) {
        this.additionText = additionText;
    }

    public String getAdditionlDomain() {
        return additionlDomain;
    }

    public void setAdditionlDomain(String additionlDomain) {
        this.additionlDomain = additionlDomain;
    }

    public String getAdditionValue() {
        return additionValue;
    }

    public void setAdditionValue(String additionValue) {
        this.additionValue = additionValue;
    }

    public String getEmpName() {
        return empName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getCmpName() {
        return cmpName;
    }

    public void setCmpName(String cmpName) {
        this.cmpName = cmpName;
    }

    public String getCmpId() {
        return cmpId;
    }

    public void setCmpId(String cmpId) {
        this.cmpId = cmpId;
    }

    public void setFidoAuthYN(String _val) {
        fidoAuthYN = _val;
    }

    public void setUserAuthYN(String _val) {
        userAuthYN = _val;
    }

    public String getFidoAuthYN() {
        return fidoAuthYN;
    }

    public String getUserAuthYN() {
        return userAuthYN;
    }

    public boolean isBioCertRegRequiredYN() {
        return bioCertRegRequiredYN;
    }

    public void setBioCertRegRequiredYN(boolean bioCertRegRequiredYN) {
        this.bioCertRegRequiredYN = bioCertRegRequiredYN;
    }

    public boolean isMeCertRequiredYN() {
        return meCertRequiredYN;
    }

    public void setMeCertRequiredYN(boolean meCertRequiredYN) {
        this.meCertRequiredYN = meCertRequiredYN;
    }

    public boolean isPsnEmailCertUseYN() {
        return psnEmailCertUseYN;
    }

    public void setPsnEmailCertUseYN(boolean psnEmailCertUseYN) {
        this.psnEmailCertUseYN = psnEmailCertUseYN;
    }

    /**
     * Returns 0 because none of the written values is a file descriptor, which is what the
     * non-zero CONTENTS_FILE_DESCRIPTOR bit would signal.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the contract with readFromParcel: adding, removing or reordering a field
     * here without the same change there shifts every later read. writeString accepts null, so the
     * null strings left by the no-arg constructor come back as null.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(cmpId);
        out.writeString(cmpName);
        out.writeString(deptId);
        out.writeString(deptName);
        out.writeString(userId);
        out.writeString(empId);
        out.writeString(empName);
        out.writeString(additionValue);
        out.writeString(additionlDomain);
        out.writeString(additionText);
        out.writeString(fidoAuthYN);
        out.writeString(userAuthYN);
        // Each flag is written as 1 for true and 0 for false.
        out.writeInt(bioCertRegRequiredYN ? 1: 0);
        out.writeInt(meCertRequiredYN ? 1: 0);
        out.writeInt(psnEmailCertUseYN ? 1: 0);
    }

    /**
     * The platform finds this by the exact name CREATOR when unparceling; newArray only allocates
     * an array of nulls of the requested size.
     */
    public static final Creator<AffiliatesDept> CREATOR = new Creator<AffiliatesDept>() {
        @Override
        public AffiliatesDept createFromParcel(Parcel source) {
            return new AffiliatesDept(source);
        }

        @Override
        public AffiliatesDept[] newArray(int size) {
            return new AffiliatesDept[size];
        }

    };

    private void readFromParcel(Parcel in) {
        cmpId = in.readString();
        cmpName = in.readString();
        deptId = in.readString();
        deptName = in.readString();
        userId = in.readString();
        empId = in.readString();
        empName = in.readString();
        additionValue = in.readString();
        additionlDomain = in.readString();
        additionText = in.readString();
        fidoAuthYN = in.readString();
        userAuthYN = in.readString();
        // Only 1 decodes to true; 0 or any other int gives false.
        bioCertRegRequiredYN = (in.readInt() == 1 ? true: false);
        meCertRequiredYN = (in.readInt() == 1 ? true: false);
        psnEmailCertUseYN = (in.readInt() == 1 ? true: false);
    }

    /**
     * Builds a new JSONObject with the same keys the JSON constructor reads. JSONObject.put with a
     * null value removes the key, so a null field, possible after the no-arg constructor, is left
     * out of the output instead of appearing as null.
     */
    public JSONObject toJson() {
        JSONObject oJSON = new JSONObject();
        try {
            oJSON.put("cmpId", cmpId);
            oJSON.put("cmpName", cmpName);
            oJSON.put("deptId", deptId);
            oJSON.put("deptName", deptName);
            oJSON.put("userId", userId);
            oJSON.put("empId", empId);
            oJSON.put("empName", empName);
            oJSON.put("additionValue", additionValue);
            oJSON.put("additionlDomain", additionlDomain);
            oJSON.put("additionText", additionText);
            oJSON.put("fidoAuthYN", fidoAuthYN);
            oJSON.put("userAuthYN", userAuthYN);
            oJSON.put("bioCertRegRequiredYN", bioCertRegRequiredYN);
            oJSON.put("meCertRequiredYN", meCertRequiredYN);
            oJSON.put("psnEmailCertUseYN", psnEmailCertUseYN);

            return oJSON;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when a put threw; the partly filled object is dropped and an empty one
        // returned.
        return new JSONObject();
    }

    /**
     * Strings are wrapped in single quotes and booleans are not; a null string prints as 'null',
     * so it cannot be told apart from the literal text "null".
     */
    @Override
    public String toString() {
        return "AffiliatesDept{" +
                "cmpId='" + cmpId + '\'' +
                ", cmpName='" + cmpName + '\'' +
                ", deptId='" + deptId + '\'' +
                ", deptName='" + deptName + '\'' +
                ", userId='" + userId + '\'' +
                ", empId='" + empId + '\'' +
                ", empName='" + empName + '\'' +
                ", additionValue='" + additionValue + '\'' +
                ", additionlDomain='" + additionlDomain + '\'' +
                ", additionText='" + additionText + '\'' +
                ", fidoAuthYN='" + fidoAuthYN + '\'' +
                ", userAuthYN='" + userAuthYN + '\'' +
                ", bioCertRegRequiredYN=" + bioCertRegRequiredYN +
                ", meCertRequiredYN=" + meCertRequiredYN +
                ", psnEmailCertUseYN=" + psnEmailCertUseYN +
                '}';
    }
}
