/*
 * Builds the encrypted device-registration payload for mobile device management, and keeps one
 * encrypted device record in step across two content providers: this messenger's store and the
 * groupware client's store. getMDMInfo either takes a certificate number the user typed and caches
 * it with the hashed device UUID, or recovers the number from the stored record through
 * findDeviceInfoAllAndSync. mdmSaveDeviceInfo writes that cached pair, so it only succeeds after a
 * getMDMInfo call with a non-null certificate number and before cleanMDMData.
 * findProviderDeviceInfoV2 reads stored records and setProviderDeviceInfoV2 upserts them; both
 * match rows by a company-URL suffix and an employee id.
 */
package com.cyvotec.gwwebmsgr.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cyvotec.gwwebmsgr.datastore.ConstStore;
import com.cyvotec.gwwebmsgr.datastore.PropertyDataStore;
import com.cyvotec.gwwebmsgr.datastore.dao.MDMInfoDBHelper;
import com.cyvotec.gwwebmsgr.datastore.dao.MDMInfoDBHelper20190603;
import com.cyvotec.naonpasslib.fido.common.DeviceUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

import kr.co.cyvotec.util.Util;

import org.json.JSONObject;

public class MDMInfoManager {
    public static final String Tag = "MDMInfoManager";
    public static final String PROPERTY_DEVICEINFO = "deviceInfo";
    /**
     * Eagerly created single instance. The two cached fields below live on it, so every caller of
     * getInstance shares them.
     */
    final static MDMInfoManager instance = new MDMInfoManager();

    public static MDMInfoManager getInstance() {
        return instance;
    }

    /*
    {
        "certNumber": "string",
        "datetime": "string",
        "deviceInfo": {
            "uuid": "string",
            "platform": "string",
            "platformVer": "string",
            "modelName": "string"
        }
    }
     */
    String _deviceUUIDCharsTemp = null;
    /**
     * Both fields are set only by getMDMInfo when a certificate number is supplied.
     * mdmSaveDeviceInfo consumes them and cleanMDMData clears them, so they carry the pair between
     * those calls.
     */
    String _userInputCertNumberCharTemp = null;
    /**
     * Returns the JSON payload encrypted by Util.GetSeedEncPass. It returns null when no
     * certificate number can be obtained or when any step throws.
     */
    public String getMDMInfo(Context context, String companyUrl, String empId, String inPutCertNumber, String mobileDomain)
    {
        NaLog.log("getMDMInfo companyUrl = " + companyUrl + ", empId = " + empId + ", inputCertNumber = " + inPutCertNumber+ ", mobileDomain = " +mobileDomain);
        try{
            String retString = null;
            String certNumber = null;
            String dateTime = null;
            String uuID = null;
            String firmWare = null;
            String modelName = null;
            
            JSONObject root = null; 
            JSONObject deviceInfo = null;

            // The UUID is recomputed on every call from device identifiers rather than read from
            // storage.
            uuID = MDMInfoManager.getDeviceUUID(context);
            firmWare = DeviceUtil.getReleaseVersion();
            modelName = DeviceUtil.getDeviceModel();
            dateTime = Util.GetStringDateTime();
            // A supplied certificate number takes priority, and it is remembered with the current
            // UUID so a later mdmSaveDeviceInfo can persist it.
            if(inPutCertNumber != null) {
                certNumber = inPutCertNumber;
                _deviceUUIDCharsTemp = uuID;
                _userInputCertNumberCharTemp = inPutCertNumber;
            }
            else{
                // With no typed number, the stored record is looked up and the messenger and
                // groupware stores may be reconciled as a side effect. If neither store holds a
                // record, nothing is sent.
                String strSavedDeviceInfo = findDeviceInfoAllAndSync(context, companyUrl, empId, mobileDomain);
                if(strSavedDeviceInfo == null){
                    return null;
                }
                // The stored record is the encrypted form of "uuid + delimiter + certNumber", as
                // written by mdmSaveDeviceInfo.
                String strDecodedDeviceInfo = Util.GetSeedDecPass(strSavedDeviceInfo);
                // Pattern.quote makes the delimiter match literally, not as a regex character
                // class. A record without the delimiter yields a single element and is rejected
                // below.
                String strArr[] = strDecodedDeviceInfo.split(Pattern.quote(STR_TOKEN_DLELMETER));
                if (strArr == null || strArr.length < 2) {
                    return null;
                }

                if (strArr[0] == null) {
                    return null;
                }
                // Index 0 holds the UUID saved at registration. It is only checked for null and is
                // not compared with the current uuID.
                certNumber = strArr[1];  // select index 1

                if (certNumber == null) {
                    return null;
                }
            }

            root = new JSONObject();

            // Null fields are sent as empty strings, so the JSON always carries every key shown in
            // the schema comment above.
            dateTime  = (dateTime == null)? "" : dateTime;
            uuID = (uuID == null)? "" : uuID;
            firmWare = (firmWare == null)? "" : firmWare;
            modelName = (modelName == null)? "" : modelName;

            certNumber = (certNumber == null)? "" : certNumber;

            root.put("certNumber", certNumber);
            root.put("datetime", dateTime);
            deviceInfo = new JSONObject();
            deviceInfo.put("uuid", uuID);
            deviceInfo.put("platform", "Android");
            deviceInfo.put("platformVer", firmWare);
            deviceInfo.put("modelName", modelName);
            root.put("deviceInfo",deviceInfo);

            retString   = root.toString();

            NaLog.log("retString ==> " + retString);

            // The plain JSON is logged before encryption, and only the encrypted form is returned.
            return  new String(Util.GetSeedEncPass(retString));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Derives a stable identifier: it concatenates serial, device id and ANDROID_ID, hashes them
     * with SHA-256, and returns 64 uppercase hex characters.
     */
    public static String getDeviceUUID(Context context) {
        String serialId;
        String deviceId;
        TelephonyManager deviceUid = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // From API 29 on, serial and device id are fixed literals, so only ANDROID_ID varies. The
        // hashed input becomes "unknown" + "null" + ANDROID_ID.
        if(Build.VERSION.SDK_INT >= 29) {
            serialId = "unknown";
            deviceId = "null";
        }
        else if(Build.VERSION.SDK_INT >= 28) {
            serialId = Build.getSerial();
            deviceId = deviceUid.getDeviceId();
        }
        else {
            serialId =  Build.SERIAL;
            deviceId = deviceUid.getDeviceId();
        }

        Log.d("ID", "Android ID: " + android_id);
        Log.d("ID", "Device ID (IMEI) : " + deviceId);
        Log.d("ID", "serialID : " + serialId);

        // A null part is replaced by an empty string instead of the text "null", so the hash input
        // never contains "null" from a missing value.
        String stringTemp = String.format("%s%s%s",
                (serialId == null)? "" : serialId,
                (deviceId == null)? "" : deviceId,
                (android_id == null)? "" : android_id
        );
        Log.d("ID", "<< stringTemp ==> : " + stringTemp);
        String hexDigest =  MDMInfoManager.getSHA256(stringTemp);
        Log.d("ID", "<< hexDigest ==> : " + hexDigest);
        return hexDigest.toUpperCase();
    }

    /**
     * Returns the lowercase hex SHA-256 of the string's default-charset bytes, or null if the
     * algorithm is unavailable.
     */
    private static String getSHA256(String str) {
        String hexDigest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] bytes = str.getBytes();
            md.update(bytes);
            byte[] byteData = md.digest();
            //convert the byte to hex format method
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < byteData.length; i++) {
                // Adding 0x100 forces three hex digits so that substring(1) keeps a zero-padded
                // pair. For example, byte 0x0A gives 10+256=266, which is "10a", which becomes
                // "0a".
                hexString.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));            }
            hexDigest = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hexDigest;
    }

    /**
     * Diagnostic dump of the groupware store using the older column set. It returns the row count,
     * 0 when the query gives no cursor, and -1 on an exception, and it shows a toast in each case.
     */
    public int printAllProviderDeviceInfo()
    {
        Context context = PropertyDataStore.NC().getContext();
        try
        {
            Cursor cursor;
            String[] cols = {
                    "_id",
                    "companyUrl",
                    "userId",
                    "deptId",
                    "encryptData"
            };

            int _id = 0;
            String companyUrl = null;
            String userIdTemp = null;
            String deptIdTemp = null;
            String deviceInfo = null;
            int rowCnt = 0;

            cursor = context.getContentResolver().query(ConstStore.MDM.URI.GROUPWARE_DB_V2, cols,
                    null,
                    null,
                    "_id ASC");

            if (cursor == null) {
                CommonFun.showToastLongCenter(context, "NOT FOUND DEVICEINFO");
                return 0;
            }

            while (cursor.moveToNext()) {
                _id  = cursor.getInt(0);
                companyUrl = cursor.getString(1);
                userIdTemp = cursor.getString(2);
                deptIdTemp = cursor.getString(3);
                deviceInfo = cursor.getString(4);

                Log.i(Tag, "<<< mdmInfo ==> \n" +
                        "_id : " + _id + "\n" +
                        "companyUrl : " + companyUrl + "\n" +
                        "userIdTemp : " + userIdTemp + "\n" +
                        "deptIdTemp : " + deptIdTemp + "\n" +
                        "deviceInfo : " + deviceInfo + "\n"
                        );
            }

            // The count is read after iteration, and moving through the rows does not change it.
            rowCnt = cursor.getCount();
            Log.e(Tag, rowCnt + "  ro");
            cursor.close();
            CommonFun.showToastLongCenter(context, "printAllProviderDeviceInfo");
            return rowCnt;
        }catch (Exception e){
            e.printStackTrace();
            CommonFun.showToastLongCenter(context, e.toString());
            return -1;
        }
    }

    /**
     * Looks up by exact equality on company URL, user id and dept id. It returns the encrypted
     * data of the lowest-_id match, or null when nothing matches or any error occurs.
     */
    public String findProviderDeviceInfo(Uri uri, String companyUrl, String userId, String deptId)
    {
        String deviceInfo = null;

        try{
            Context context = PropertyDataStore.NC().getContext();
            Cursor cursor;
            String[] cols = {
                    MDMInfoDBHelper.KEY_ID,
                    MDMInfoDBHelper.KEY_COMPANY_URL,
                    MDMInfoDBHelper.KEY_USERID,
                    MDMInfoDBHelper.KEY_DEPTID,
                    MDMInfoDBHelper.KEY_ENCRIPT_DATA
            };

            int _id = 0;
            String companyUrlTemp = null;
            String userIdTemp = null;
            String deptIdTemp = null;

            String whereClause = MDMInfoDBHelper.KEY_COMPANY_URL + " = ? " +
                    "And " + MDMInfoDBHelper.KEY_USERID + " = ? " +
                    "And " + MDMInfoDBHelper.KEY_DEPTID + " = ?";
            String[] whereArgs = {companyUrl, userId, deptId};

            cursor = context.getContentResolver()
                    .query(uri, cols, whereClause, whereArgs,
                            "_id ASC");
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    _id = cursor.getInt(0);
                    companyUrlTemp = cursor.getString(1);
                    userIdTemp = cursor.getString(2);
                    deptIdTemp = cursor.getString(3);
                    deviceInfo = cursor.getString(4);

                    Log.i(Tag, "<<< mdmInfo ==> " +
                            "_id : " + _id + "\n" +
                            "companyUrl : " + companyUrlTemp + "\n" +
                            "userIdTemp : " + userIdTemp + "\n" +
                            "deptIdTemp : " + deptIdTemp + "\n" +
                            "deviceInfo : " + deviceInfo + "\n"
                    );
                }
                cursor.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }catch (Throwable e){
        }
        return deviceInfo;
    }

    /**
     * Returns the stored encrypted record and reconciles the two stores. The messenger copy wins
     * when both exist and differ, and a copy present on only one side is written to the other.
     * When the groupware client is not installed, the messenger value is returned as is and
     * nothing is written.
     */
    public String findDeviceInfoAllAndSync(Context context, String compUrl, String empId, String mobileDomain)
    {
        boolean isExistGWClient = AppLauncher.isExistApp(context, "kr.co.cyvotec.naongw");
        String msgr = findProviderDeviceInfoV2(ConstStore.MDM.URI.MSGR_DB_V2, compUrl, empId);

        if(isExistGWClient){
            String gw = findProviderDeviceInfoV2(ConstStore.MDM.URI.GROUPWARE_DB_V2, compUrl, empId);

            if(gw != null && msgr != null){
                //양쪽 디바이스 정보가 다를 시
                if(gw.equals(msgr)){
                    NaLog.log("그룹웨어와 메신저 앱의 디바이스 정보는 동기화되어 있다.");
                } else {
                    //메신저 앱의 디바이스 정보를 그룹웨어 앱에  동기화!!!!!
                    setProviderDeviceInfoV2(ConstStore.MDM.URI.GROUPWARE_DB_V2, compUrl, empId, msgr);
                    NaLog.log("메신저 앱의 디바이스 정보를 그룹웨어 앱에  동기화!!!!!");
                }
                return msgr;
            } else if(msgr == null && gw != null){
                //그룹웨어의 디바이스 정보를 메신저에 동기화!!!!!
                setProviderDeviceInfoV2(ConstStore.MDM.URI.MSGR_DB_V2, compUrl, empId, gw);
                NaLog.log("그룹웨어의 디바이스 정보를 메신저에 동기화!!!!!");
                return gw;
            } else if(msgr != null && gw == null){
                //메신저 디바이스 정보를 그룹에어에 동기화!!!!!
                NaLog.log("메신저 디바이스 정보를 그룹에어에 동기화!!!!!");
                setProviderDeviceInfoV2(ConstStore.MDM.URI.GROUPWARE_DB_V2, compUrl, empId, msgr);
                // The mobile domain is only written in the case where the groupware side lacked a
                // record. It is skipped when empty or equal to the company URL.
                if(mobileDomain != null && !mobileDomain.isEmpty() && !compUrl.equals(mobileDomain)){// 모바일 도메인에도 디바이스 정보 동기화
                    setProviderDeviceInfoV2(ConstStore.MDM.URI.GROUPWARE_DB_V2, mobileDomain, empId, msgr);
                }
                return msgr;
            } else {
                //조회된 디바이스 정보가 없음
                NaLog.log("조회된 디바이스 정보 없음");
            }

            // Reached only when neither store has a record.
            return null;
        }

        return msgr;
    }

    /**
     * Persists "uuid + delimiter + certNumber", encrypted, to the messenger store and, if the
     * groupware client is installed, to the groupware store as well. It returns false when
     * getMDMInfo has not cached a pair or when encryption or storage throws.
     */
    public boolean mdmSaveDeviceInfo(Context context, String companyUrl, String empId)
    {
        NaLog.log("mdmSaveDeviceInfo()");

        if(_deviceUUIDCharsTemp != null && _userInputCertNumberCharTemp != null) {
            try {
                String strTemp = String.format("%s%s%s",
                        _deviceUUIDCharsTemp,
                        STR_TOKEN_DLELMETER,
                        _userInputCertNumberCharTemp
                );
                String encodedString = new String(Util.GetSeedEncPass(strTemp));
                NaLog.log("save\n" + encodedString);
                setProviderDeviceInfoV2(ConstStore.MDM.URI.MSGR_DB_V2, companyUrl, empId, encodedString);

                boolean isExistGWClient = AppLauncher.isExistApp(context, "kr.co.cyvotec.naongw");
                if (isExistGWClient) {
                    setProviderDeviceInfoV2(ConstStore.MDM.URI.GROUPWARE_DB_V2, companyUrl, empId, encodedString);
                }
                return true;
            }catch (Exception e){
                e.printStackTrace();
                return false;
            }
        }

        NaLog.log("return _deviceUUIDCharsTemp = " + _deviceUUIDCharsTemp + ", _userInputCertNumberCharTemp = " + _userInputCertNumberCharTemp);
        return false;
    }

    /**
     * Looks up a record by company-URL suffix and exact employee id, and returns its encrypted
     * data or null.
     */
    public String findProviderDeviceInfoV2(Uri uri, String companyUrl, String empId)
    {
        String deviceInfo = null;

        try{
            Context context = PropertyDataStore.NC().getContext();
            Cursor cursor;
            String[] cols = {
                    MDMInfoDBHelper20190603.KEY_ID,
                    MDMInfoDBHelper20190603.KEY_COMPANY_URL,
                    MDMInfoDBHelper20190603.KEY_EMPID,
                    MDMInfoDBHelper20190603.KEY_ENCRIPT_DATA
            };

            int _id = 0;
            String companyUrlTemp = null;
            String empIdTemp = null;

            String whereClause = MDMInfoDBHelper20190603.KEY_COMPANY_URL + " LIKE ? " +
                                    "And " + MDMInfoDBHelper20190603.KEY_EMPID + " = ?";
            // The leading "%" makes this a suffix match, so a stored URL "m.abc" matches a lookup
            // for "abc". Any "%" or "_" inside companyUrl also acts as a wildcard.
            String[] whereArgs = {"%" + companyUrl, empId};

            cursor = context.getContentResolver()
                    .query(uri, cols, whereClause, whereArgs,
                            "_id ASC");
            if (cursor != null) {
                Log.e(Tag, "검색된 디바이스 개수 : " + cursor.getCount());
                while (cursor.moveToNext()) {
                    _id = cursor.getInt(0);
                    companyUrlTemp = cursor.getString(1);
                    empIdTemp = cursor.getString(2);
                    deviceInfo = cursor.getString(3);

                    Log.i(Tag, "<<< mdmInfo ==> " +
                            "_id : " + _id + "\n" +
                            "companyUrl : " + companyUrlTemp + "\n" +
                            "empIdTemp : " + empIdTemp + "\n" +
                            "deviceInfo : " + deviceInfo + "\n"
                    );

                    // Stops at the first row, in _id order, whose URL contains or is contained in
                    // the lookup URL. If no row passes, deviceInfo keeps the last row's data. If
                    // an exception occurs, whatever value was read so far is returned.
                    if (companyUrlTemp.contains(companyUrl) || companyUrl.contains(companyUrlTemp)) break;
                }
                cursor.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }catch (Throwable e){
        }
        return deviceInfo;
    }

    /**
     * Upsert. A missing record is inserted and the method returns 1. Otherwise every row matching
     * the same suffix predicate gets the new data and the updated-row count is returned. It
     * returns 0 if anything throws.
     */
    public int setProviderDeviceInfoV2(Uri uri, String companyUrl, String empId, String encriptData)
    {
        Context context = PropertyDataStore.NC().getContext();
        int isUpdate = 0;
        try
        {//업데이트 또는 인설트 처리
            String userData = findProviderDeviceInfoV2(uri, companyUrl, empId);
            // The existence test relies on the encrypted data being non-null, so a row whose
            // stored data is null is treated as absent here.
            if (userData == null)
            {
                ContentValues values = new ContentValues();
                values.put(MDMInfoDBHelper20190603.KEY_COMPANY_URL, companyUrl);
                values.put(MDMInfoDBHelper20190603.KEY_EMPID, empId);
                values.put(MDMInfoDBHelper20190603.KEY_ENCRIPT_DATA, encriptData);
                context.getContentResolver().insert(uri, values);
                Log.i(Tag, ">>> mdmInfo INSERT ");
                isUpdate = 1;
            }
            else
            {//조회 결과가 null이 아니면 이미 data가 있는 상태
                Log.i(Tag, ">>> mdmInfo UPDATE ");
                //업데이트
                ContentValues values = new ContentValues();
                values.put(MDMInfoDBHelper20190603.KEY_ENCRIPT_DATA, encriptData);
                String whereClause = MDMInfoDBHelper20190603.KEY_COMPANY_URL + " LIKE ? And " + MDMInfoDBHelper20190603.KEY_EMPID + " = ?";
                String[] whereArgs = {"%" + companyUrl, empId};
                isUpdate = context.getContentResolver().update(uri, values, whereClause, whereArgs);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return isUpdate;
    }

    /**
     * After this call, mdmSaveDeviceInfo returns false until getMDMInfo is called again with a
     * certificate number.
     */
    public void cleanMDMData(){
        _deviceUUIDCharsTemp = null;
        _userInputCertNumberCharTemp = null;
    }

    /**
     * Separator between the UUID and the certificate number in the stored record. It is written
     * raw in mdmSaveDeviceInfo and matched literally when split in getMDMInfo.
     */
    static final String STR_TOKEN_DLELMETER = "[@*!]";

}
