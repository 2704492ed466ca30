/*
 * Stores and restores an authenticator's user record and login record per domain, each serialized
 * as a positional JSON array and encrypted with SEED in CBC mode under a fresh random 16-byte key
 * and IV. saveSEEDData encrypts both records, hex-encodes the ciphertexts, passes the hex key and
 * IV through FidoCertificate.encrypt keyed by the user key, and writes three preference entries
 * plus the user key into the domain's string set. loadSEEDData reads the same three entries,
 * recovers key and IV, decrypts both blobs and fills the passed AuthenticatorInfo in place, while
 * deleteSEEDData removes them. All entry names derive from getUserAAIDKey, so gwDomain, empId and
 * aaID must match their saved values unless a key is passed to loadSEEDData.
 */
package com.cyvotec.naonpasslib.fido.datastore

import android.content.Context

import com.cyvotec.naonpasslib.fido.AuthenticatorInfo
import com.cyvotec.naonpasslib.fido.FidoCertificate
import com.cyvotec.naonpasslib.fido.FidoLoginInfo
import com.cyvotec.naonpasslib.fido.common.hexToByteArray
import com.cyvotec.naonpasslib.fido.common.toHexString
import com.cyvotec.naonpasslib.fido.common.NAFidoLog
import com.cyvotec.naonpasslib.fido.crypto.KISA_SEED_CBC

import java.security.SecureRandom

import org.json.JSONArray

class DomainSaveMethod : SaveMethod {
    /**
     * Suffix for the entry holding the wrapped key and IV; for a user key "g7a" the three entries
     * are "g7a", "g7a_S" and "g7a_LoginInfo".
     */
    val KEY_SEED : String = "_S"
    /**
     * Joins the wrapped key and wrapped IV in the "_S" entry; loading splits on it and uses the
     * first two parts.
     */
    val KEY_DELIMITER : String = ";"
    val KEY_LoginInfo : String = "_LoginInfo"

    /**
     * Returns true only after all writes are issued; an empty wrapped key, wrapped IV or user
     * ciphertext stores nothing, and any exception is logged and yields false.
     */
    override fun saveSEEDData(context: Context, domain: String,  info: AuthenticatorInfo): Boolean {
        NAFidoLog.logT("DomainSaveMethod saveSEEDData()")
        try {
            var userAAIDKey = getUserAAIDKey(info)

            // New key and IV on every call, so saving the same user again replaces all three
            // entries with values under new key material; 16 bytes matches SEED's 128-bit key and
            // block size.
            val key: ByteArray = SecureRandom.getSeed(16)
            val iv: ByteArray = SecureRandom.getSeed(16)

            var seedPlain = createUserInfoJson(info)
            var seedLoginPlain = createLoginInfoJson(info.loginInfo)
            NAFidoLog.log(">>> seedPlain : " + seedPlain)

            // Encrypts the whole default-charset byte array from offset 0; loading rebuilds the
            // text with String(bytes), which uses the same default charset.
            val encUserInfo = KISA_SEED_CBC.SEED_CBC_Encrypt(key, iv, seedPlain.toByteArray(), 0, seedPlain.toByteArray().size)
            val encLoginInfo = KISA_SEED_CBC.SEED_CBC_Encrypt(key, iv, seedLoginPlain.toByteArray(), 0, seedLoginPlain.toByteArray().size)

            val encHexData = encUserInfo.toHexString()
            val encLoginInfoHexData = encLoginInfo.toHexString()
            // The key and IV are kept as hex text wrapped by FidoCertificate with the user key;
            // loadSEEDData unwraps them with FidoCertificate.decrypt and the same user key.
            val keyHexData = FidoCertificate.encrypt(userAAIDKey, key.toHexString())
            val ivHexData = FidoCertificate.encrypt(userAAIDKey, iv.toHexString())

            if (encUserInfo.isNotEmpty() && keyHexData.isNotEmpty() && ivHexData.isNotEmpty()) {
                // The set stored under the domain name itself records which user keys have data
                // saved for that domain; deleteSEEDData removes the key again.
                val userMetaDataSet = NAAppPassLibProperty.getPropertyStringSet(context, domain, domain)
                userMetaDataSet.add(userAAIDKey)
                NAAppPassLibProperty.setPropertyStringSet(context, domain, domain, userMetaDataSet)
                NAAppPassLibProperty.setStringPreference(context, domain, userAAIDKey, encHexData)
                NAAppPassLibProperty.setStringPreference(context, domain, userAAIDKey + KEY_LoginInfo, encLoginInfoHexData)
                // Stored as "wrappedKey;wrappedIv".
                NAAppPassLibProperty.setStringPreference(context, domain, userAAIDKey + KEY_SEED, keyHexData + KEY_DELIMITER + ivHexData)
                return true
            } else {
                NAFidoLog.log(">>> saveSEED 실패")
            }
        } catch (e: Exception) {
            NAFidoLog.log("Exception\n$e")
        }
        return false
    }

    /**
     * An empty aaidKey makes the key come from info, so info's gwDomain, empId and aaID must
     * already hold the saved values. Fills info and info.loginInfo in place and returns false on
     * any missing entry, bad split or exception.
     */
    override fun loadSEEDData(context: Context,domain: String, aaidKey: String, info: AuthenticatorInfo): Boolean {
        NAFidoLog.logT("DomainSaveMethod loadSEEDData()")
        try {
            val userAAID = if (aaidKey.isEmpty()) { getUserAAIDKey(info) } else { aaidKey }

            NAFidoLog.log(">>> userAAID = $userAAID")

            val userProp = NAAppPassLibProperty.getStringPreference(context, domain, userAAID + KEY_SEED)
            if (userProp == null || userProp.isEmpty()) {
                NAFidoLog.log(">>> userProp == null")
                return false
            }
            val splits =  userProp.split(KEY_DELIMITER)
            // A value with no delimiter gives one part and is treated as malformed.
            if (splits.size < 2) {
                NAFidoLog.log(">>> splits error")
                return false
            }
            // If unwrapping yields an empty string, the stored part itself is used as the hex key;
            // the IV line does the same.
            val decUserKey = FidoCertificate.decrypt(userAAID, splits[0]).ifEmpty { splits[0] }
            val decIV = FidoCertificate.decrypt(userAAID, splits[1]).ifEmpty { splits[1] }
            if (decUserKey.isNotEmpty() && decIV.isNotEmpty()) {
                val key = decUserKey.hexToByteArray()
                val iv = decIV.hexToByteArray()

                // User Info
                val encUserInfo = NAAppPassLibProperty.getStringPreference(context, domain,userAAID)
                if (encUserInfo == null) {
                    return false
                }
                if (encUserInfo.isEmpty()) {
                    NAFidoLog.log(">>> encHexData isEmpty")
                    return false
                }

                // Login Info
                val encLoginInfo = NAAppPassLibProperty.getStringPreference(context, domain, userAAID + KEY_LoginInfo)

                val encInfo = encUserInfo.hexToByteArray()
                val decLineAES: ByteArray
                // The login-info entry must exist; without it the load returns false even if the
                // user record is present.
                if (encLoginInfo != null) {
                    val encInfo = encLoginInfo.hexToByteArray() ?: return false
                    decLineAES = KISA_SEED_CBC.SEED_CBC_Decrypt(key, iv, encInfo, 0, encInfo.size)

                } else { return false }

                // The user record is decrypted with the same key and IV as the login record,
                // matching how saveSEEDData encrypted both.
                val decAES = KISA_SEED_CBC.SEED_CBC_Decrypt(key, iv, encInfo, 0, encInfo.size)
                NAFidoLog.log(">>> seedPlain : " + String(decAES))

                // Both records are parsed, but only the user-info result becomes the return value;
                // the login-info result is only logged.
                val isLoadUserInfo = loadUserInfo(String(decAES), info)
                val isLoadLoginInfo = loadLoginInfo(String(decLineAES), info.loginInfo)

                NAFidoLog.log(">>> isLoadUserInfo = $isLoadUserInfo, isLoadLoginInfo = $isLoadLoginInfo")
                return isLoadUserInfo
            } else {
                NAFidoLog.log(">>> decUserKey or decIV == null")
                return false
            }
        } catch (e: Exception) {
            NAFidoLog.log(">>>loadSEEDData $e")
            return false
        }
    }

    /**
     * Derives the key from info, so it must match the values used at save time; the result
     * reflects only deletion of the user-info entry, while the other two deletions are logged.
     */
    override fun deleteSEEDData(context: Context, domain: String, info: AuthenticatorInfo): Boolean {
        NAFidoLog.logT("DomainSaveMethod deleteSEEDData() --------------")

        var userAAIDKey = getUserAAIDKey(info)

        val userMetaDataSet = NAAppPassLibProperty.getPropertyStringSet(context, domain, domain)
        userMetaDataSet.remove(userAAIDKey)
        NAAppPassLibProperty.setPropertyStringSet(context, domain,domain, userMetaDataSet)

        val deleteUserInfo = NAAppPassLibProperty.deleteStringPreference(context, domain,userAAIDKey)
        val deleteSeedInfo = NAAppPassLibProperty.deleteStringPreference(context, domain,userAAIDKey + KEY_SEED)
        val deleteLoginInfo = NAAppPassLibProperty.deleteStringPreference(context, domain,userAAIDKey + KEY_LoginInfo)

        NAFidoLog.log(">>> deleteUserInfo = $deleteUserInfo, deleteLoginInfo = $deleteLoginInfo" + ", deleteseedInfo = $deleteSeedInfo")
        return deleteUserInfo
    }

    /**
     * Plain concatenation with no separator: gwDomain "g", empId "7" and aaID "a" give "g7a".
     */
    override fun getUserAAIDKey(info: AuthenticatorInfo): String {
        return info.loginInfo.gwDomain + info.empId + info.aaID
    }

    /**
     * Builds the same six-element array as createUserInfoJson, returning an empty string if
     * building throws.
     */
    private fun getUserInfoJson(info: AuthenticatorInfo) : String {
        NAFidoLog.logT("DomainSaveMethod getUserInfoJson()")
        try {
            val jsonArray = JSONArray()
            jsonArray.put(info.userID)
            jsonArray.put(info.aaID)        // userAAID
            jsonArray.put(info.appID)
            jsonArray.put(info.keyID)
            jsonArray.put(info.confirmData) // User Confirm data
            jsonArray.put(info.loginIdType)
            NAFidoLog.log(">>> MetaData json : " + jsonArray)
            return jsonArray.toString()
        } catch (e: Exception) {
            NAFidoLog.log("Exception\n$e")
        }
        return ""
    }

    /**
     * Reads indexes 0 to 5 in the order createUserInfoJson wrote them; if a read throws, fields
     * assigned before it stay changed and false is returned.
     */
    private fun loadUserInfo(jsonData: String, info: AuthenticatorInfo) : Boolean {
        NAFidoLog.logT("DomainSaveMethod loadUserInfo()")
        NAFidoLog.log(">>> jsonData : " + jsonData)
        try {
            val jsonArray = JSONArray(jsonData)
            info.userID = jsonArray.getString(0)
            info.aaID = jsonArray.getString(1)
            info.appID = jsonArray.getString(2)
            info.keyID = jsonArray.getString(3)
            info.confirmData = jsonArray.getString(4)
            info.loginIdType = jsonArray.getString(5)
            return true

        } catch (e: Exception) {
            NAFidoLog.log("Exception\n$e")
        }
        return false
    }

    /**
     * Writes seventeen values at indexes 0 to 16; loadLoginInfo reads them by these positions and
     * types, so adding or reordering a field must be done in both methods.
     */
    private fun createLoginInfoJson(loginInfo: FidoLoginInfo) : String {
        NAFidoLog.logT("DomainSaveMethod createLoginInfoJson()")
        try {
            val jsonArray = JSONArray()
            jsonArray.put(loginInfo.gwDomain)
            jsonArray.put(loginInfo.sslSupport)
            jsonArray.put(loginInfo.sslPort)
            jsonArray.put(loginInfo.language)
            jsonArray.put(loginInfo.gwMobilePushDomain)
            jsonArray.put(loginInfo.gwMobileDomain)
            jsonArray.put(loginInfo.userId)
            jsonArray.put(loginInfo.password)
            jsonArray.put(loginInfo.empId)
            jsonArray.put(loginInfo.cmpId)
            jsonArray.put(loginInfo.deptId)
            jsonArray.put(loginInfo.cmpName)
            jsonArray.put(loginInfo.skinColorIndex)
            jsonArray.put(loginInfo.autoLogin)
            jsonArray.put(loginInfo.startScreenIndex)
            jsonArray.put(loginInfo.shortcutScreenIndex)
            jsonArray.put(loginInfo.gwLoginMethod)

            return jsonArray.toString()
        } catch (e: Exception) {
            NAFidoLog.log("Exception\n$e")
        }
        return ""
    }

    /**
     * sslSupport and autoLogin are read as booleans, skinColorIndex, startScreenIndex and
     * shortcutScreenIndex as ints, and the rest as strings, by position; a missing index or
     * uncoercible value throws and returns false after earlier fields were already set.
     */
    private fun loadLoginInfo(jsonData: String, loginInfo: FidoLoginInfo) : Boolean {
        NAFidoLog.logT("DomainSaveMethod loadLoginInfo()")
        try {
            val jsonArray = JSONArray(jsonData)
            loginInfo.gwDomain = jsonArray.getString(0)
            loginInfo.sslSupport = jsonArray.getBoolean(1)
            loginInfo.sslPort = jsonArray.getString(2)
            loginInfo.language = jsonArray.getString(3)
            loginInfo.gwMobilePushDomain = jsonArray.getString(4)
            loginInfo.gwMobileDomain = jsonArray.getString(5)
            loginInfo.userId = jsonArray.getString(6)
            loginInfo.password = jsonArray.getString(7)
            loginInfo.empId = jsonArray.getString(8)
            loginInfo.cmpId = jsonArray.getString(9)
            loginInfo.deptId = jsonArray.getString(10)
            loginInfo.cmpName = jsonArray.getString(11)
            loginInfo.skinColorIndex = jsonArray.getInt(12)
            loginInfo.autoLogin = jsonArray.getBoolean(13)
            loginInfo.startScreenIndex = jsonArray.getInt(14)
            loginInfo.shortcutScreenIndex = jsonArray.getInt(15)
            loginInfo.gwLoginMethod = jsonArray.getString(16)
            return true

        } catch (e: Exception) {
            NAFidoLog.log("Exception\n$e")
        }
        return false
    }

    /**
     * Positional array of userID, aaID, appID, keyID, confirmData, loginIdType, which loadUserInfo
     * reads back by index; an exception gives an empty string.
     */
    private fun createUserInfoJson(info: AuthenticatorInfo) : String {
        NAFidoLog.logT("DomainSaveMethod createUserInfoJson()")
        try {
            val jsonArray = JSONArray()
            jsonArray.put(info.userID)
            jsonArray.put(info.aaID)        // userAAID
            jsonArray.put(info.appID)
            jsonArray.put(info.keyID)
            jsonArray.put(info.confirmData) // User Confirm data
            jsonArray.put(info.loginIdType)
            NAFidoLog.log(">>> MetaData json : " + jsonArray)
            return jsonArray.toString()
        } catch (e: Exception) {
            NAFidoLog.log("Exception\n$e")
        }
        return ""
    }
}
