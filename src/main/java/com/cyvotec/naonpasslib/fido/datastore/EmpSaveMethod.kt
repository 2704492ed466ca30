/*
 * Encrypts an authenticator's user fields with SEED-CBC and stores them in per-user string
 * preferences, and reverses this on load. saveSEEDData turns the info into short-keyed JSON and
 * encrypts it with a fresh random 16-byte key and IV. It stores the hex ciphertext under the AAID
 * key, and the hex key and IV, each encrypted by FidoCertificate, under that key plus "_S".
 * loadSEEDData reads both entries for the same user ID and key, decrypts the key and IV first,
 * then the ciphertext, and writes the fields back into the passed info. Save, load and delete find
 * the same entries only while empId and aaID stay unchanged.
 */
package com.cyvotec.naonpasslib.fido.datastore

import android.content.Context

import com.cyvotec.naonpasslib.fido.AuthenticatorInfo
import com.cyvotec.naonpasslib.fido.FidoCertificate
import com.cyvotec.naonpasslib.fido.common.NAFidoLog
import com.cyvotec.naonpasslib.fido.common.getJsonStringData
import com.cyvotec.naonpasslib.fido.common.hexToByteArray
import com.cyvotec.naonpasslib.fido.common.toHexString
import com.cyvotec.naonpasslib.fido.crypto.KISA_SEED_CBC

import java.security.SecureRandom

import org.json.JSONObject

class EmpSaveMethod : SaveMethod {
    /**
     * Suffix added to the AAID key to name the preference that holds the encrypted key and IV.
     */
    val KEY_SEED = "_S"
    /**
     * Joins the encrypted key and IV in one preference; loading splits on it and reads parts 0 and
     * 1, so neither encrypted string may contain it.
     */
    val KEY_DELIMITER = ";"
    /**
     * Returns true only after both preferences are written; an empty ciphertext, a null or empty
     * encrypted key or IV, or any exception gives false.
     */
    override fun saveSEEDData(context: Context, domain: String, info: AuthenticatorInfo): Boolean {
        NAFidoLog.logT("AuthenticatorInfo saveSEEDData()")

        return try {
            val seedKey = getUserAAIDKey(info)

            // A new key and IV are drawn on every save, so the ciphertext entry and the key/IV
            // entry only decrypt as a pair and must be written together.
            val seedKeyBytes = SecureRandom.getSeed(16)
            val seedIvBytes = SecureRandom.getSeed(16)

            val originalData = getUserInfoJson(info)
            val gencKey = KISA_SEED_CBC.SEED_CBC_Encrypt(
                seedKeyBytes,
                seedIvBytes,
                originalData.toByteArray(),
                0,
                originalData.toByteArray().size
            )

            val encSeedKey = gencKey.toHexString()
            // Key and IV are hex-encoded before FidoCertificate encrypts them with the AAID key,
            // and loading hex-decodes them after decryption.
            val encSeedKeyBytes = FidoCertificate.encrypt(seedKey, seedKeyBytes.toHexString())
            val encSeedIvBytes = FidoCertificate.encrypt(seedKey, seedIvBytes.toHexString())

            if (gencKey.isNotEmpty() && !encSeedKeyBytes.isNullOrEmpty() && !encSeedIvBytes.isNullOrEmpty()) {
                NAAppPassLibProperty.setStringPreference(
                    context, info.userID, seedKey, encSeedKey
                )

                NAAppPassLibProperty.setStringPreference(
                    context,
                    info.userID,
                    seedKey + KEY_SEED,
                    encSeedKeyBytes + KEY_DELIMITER + encSeedIvBytes
                )

                true
            } else {
                NAFidoLog.log(">>> saveSEED 실패")
                false
            }
        } catch (e: Exception) {
            NAFidoLog.log(">>> $e")
            false
        }

    }

    /**
     * Uses aaidKey when it is non-empty, otherwise derives it from info; info supplies userID for
     * the lookup and also receives the decrypted fields. Returns true only when the stored JSON
     * was decrypted and parsed; a missing entry, an empty decrypted key or IV, or any exception
     * gives false.
     */
    override fun loadSEEDData(
        context: Context,
        domain: String,
        aaidKey: String,
        info: AuthenticatorInfo
    ): Boolean {
        NAFidoLog.logT("AuthenticatorInfo loadSEEDData()")

        try {
            val userAAIDKey = if (aaidKey.isEmpty()) {
                getUserAAIDKey(info)
            } else{
                aaidKey
            }
            NAFidoLog.log(">>> userAAID = $userAAIDKey")

            val seedEncKey: String? = NAAppPassLibProperty.getStringPreference(
                context, info.userID, userAAIDKey + KEY_SEED
            )

            if (seedEncKey != null) {

                // A value without the delimiter makes split[1] throw, which the catch below turns
                // into false.
                val split = seedEncKey.split(KEY_DELIMITER)
                val retrievedSeedKeyEncString = split[0]
                val retrievedSeedIVEncString = split[1]

                val encSeedKey =
                    FidoCertificate.decrypt(userAAIDKey, retrievedSeedKeyEncString)
                val encSeedIV = FidoCertificate.decrypt(userAAIDKey, retrievedSeedIVEncString)

                if (!encSeedKey.isNullOrEmpty() && !encSeedIV.isNullOrEmpty()) {

                    val seedKeyBytes = encSeedKey.hexToByteArray()
                    val seedIvBytes = encSeedIV.hexToByteArray()

                    val seedEnc = NAAppPassLibProperty.getStringPreference(
                        context, info.userID, userAAIDKey
                    )
                    NAFidoLog.log(">>> seedEnc : $seedEnc")

                    if (seedEnc != null) {

                        // A null hex conversion skips decryption and the method falls through to
                        // false.
                        seedEnc.hexToByteArray()?.let {
                            val seedPlain = KISA_SEED_CBC.SEED_CBC_Decrypt(
                                seedKeyBytes,
                                seedIvBytes,
                                it,
                                0,
                                it.size
                            )
                            NAFidoLog.log(">>> seedPlain : ${String(seedPlain)}")
                            // The result is that of loadUserInfo, which overwrites the fields of
                            // info.
                            return loadUserInfo(String(seedPlain), info)
                        }
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            NAFidoLog.log(">>> $e")
        }
        return false
    }

    /**
     * Deletes only the key/IV entry under the suffixed name and returns what
     * deleteStringPreference reports; the ciphertext entry under the bare key stays, but loading
     * returns false without the key/IV entry.
     */
    override fun deleteSEEDData(context: Context, domain: String, info: AuthenticatorInfo): Boolean {
        NAFidoLog.logT("AuthenticatorInfo loadSEEDData()")
        val seedKey = getUserAAIDKey(info)

        return NAAppPassLibProperty.deleteStringPreference(
            context,
            info.userID,
            seedKey + KEY_SEED
        )
    }

    /**
     * Plain concatenation: empId "E1" and aaID "0000#0002" give "E10000#0002".
     */
    override fun getUserAAIDKey(info: AuthenticatorInfo): String {
        return info.empId + info.aaID
    }

    /**
     * Keys "a" to "f" must match the mapping in loadUserInfo; returns an empty string if building
     * the JSON throws.
     */
    private fun getUserInfoJson(info: AuthenticatorInfo): String {
        NAFidoLog.logT("AuthenticatorInfo getUserInfoJson()")
        try {
            val jsonObject = JSONObject().apply {
                put("a", info.userID)
                put("b", info.aaID)
                put("c", info.appID)
                put("d", info.keyID)
                put("e", info.confirmData)
                put("f", info.loginIdType)
            }

            NAFidoLog.log(">>> MetaData json : $jsonObject")

            return jsonObject.toString()

        } catch (e: Exception) {
            NAFidoLog.log(">>> $e")
            return ""
        }
    }

    /**
     * Reads keys "a" to "f" with the same field mapping as getUserInfoJson. If a read throws
     * partway, the fields already assigned keep their new values and false is returned.
     */
    private fun loadUserInfo(jsonData: String, info: AuthenticatorInfo): Boolean {
        NAFidoLog.logT("AuthenticatorInfo loadUserInfo()")
        NAFidoLog.log(">>> jsonData : $jsonData")
        try {
            val jsonObject = JSONObject(jsonData)

            info.apply {
                userID = jsonObject.getJsonStringData("a")
                aaID = jsonObject.getJsonStringData("b")
                appID = jsonObject .getJsonStringData("c")
                keyID = jsonObject.getJsonStringData("d")
                confirmData = jsonObject.getJsonStringData("e")
                loginIdType = jsonObject.getJsonStringData("f")
            }

            return true
        } catch (e: Exception) {
            NAFidoLog.log(">>> $e")
            return false
        }
    }

}
