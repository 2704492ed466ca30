/*
 * Keeps RSA key pairs in the Android Keystore, one per alias given as aaID, and uses them to sign
 * and verify, encrypt and decrypt strings, with a SHA-1 hex hash alongside. create must run for an
 * alias before sign, encrypt or decrypt can use it, and getPrivateKey is what supplies the key
 * that sign takes. Every method that reads keys first calls load(null) on the single shared
 * keystore. The public methods that catch exceptions report failure as an empty string or false,
 * while getPrivateKey, getPublicKey and getKeyHexString let exceptions reach the caller.
 */
package com.cyvotec.naonpasslib.fido

import android.content.Context
import android.os.Build
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.cyvotec.naonpasslib.fido.common.NAFidoLog
import com.cyvotec.naonpasslib.fido.common.toHexString
import java.math.BigInteger
import java.nio.charset.Charset
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.PublicKey
import java.security.Signature
import java.security.spec.RSAKeyGenParameterSpec
import java.security.spec.RSAPublicKeySpec
import java.util.Calendar
import javax.crypto.Cipher
import javax.security.auth.x500.X500Principal

object FidoCertificate {
    private const val APPNAME = "NaonAppPassLib"
    private const val SIGNATURE_ALGORITHM = "SHA256withRSA"
    private const val HASH_ALGORITHM = KeyProperties.DIGEST_SHA1 //SHA-1
    private const val CIPHER_ALGORITHM = KeyProperties.KEY_ALGORITHM_RSA + "/" + KeyProperties.BLOCK_MODE_ECB + "/" + KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1 //RSA/ECB/PKCS1Padding
    private const val ANDROIDKEYSTORE = "AndroidKeyStore"
    /**
     * Created lazily on first use and shared by every method here; each access is still preceded
     * by load(null), because an unloaded KeyStore throws on use.
     */
    private val ks: KeyStore by lazy { KeyStore.getInstance(ANDROIDKEYSTORE) }

    /**
     * Signature에 사용할 키 생성
     **/
    fun create(context: Context, aaID: String): Boolean {
        NAFidoLog.logT("FidoCertificate create()")
        NAFidoLog.log(">>> aaID = " + aaID)
        try {
            ks.load(null)
            // An existing entry is kept as it is, so calling create again for the same alias
            // returns true without generating a new key.
            if (!ks.containsAlias(aaID)) {
                NAFidoLog.log(">>> 새로운 key 생성")
                // API 23 and later use KeyGenParameterSpec, while older devices go through
                // KeyPairGeneratorSpec.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    initAndroidM(aaID)
                }
                else {
                    initAndroidK(context, aaID)
                }
            }
            else {
                NAFidoLog.log(">>> 기존 저장 key 사용")
            }
            return true
        }
        catch (e: Exception) {
            // Any keystore or generation error ends here and is reported only as false.
            NAFidoLog.log("Exception\n"+e)
            return false
        }
    }

    fun delete(aaID: String): Boolean {
        NAFidoLog.logT("FidoCertificate delete()")
        NAFidoLog.log(">>> aaID = " + aaID)
        try {
            ks.load(null)
            ks.deleteEntry(aaID)
            return true
        }
        catch (e: Exception) {
            NAFidoLog.log("Exception\n"+e)
            return false
        }
    }

    /**
     * Signs the UTF-8 bytes of plainText with SHA256withRSA and returns the signature as hex; a
     * 2048-bit key gives 256 bytes, so 512 hex characters. A null key or any error gives an empty
     * string.
     */
    fun sign(privateKey: PrivateKey?, plainText: String): String {
        NAFidoLog.logT("FidoCertificate sign()")
        if (privateKey == null) {
            NAFidoLog.log("privateKey == null")
            return ""
        }

        try {
            val bytes = plainText.toByteArray()
            ks.load(null)
            var sign = Signature.getInstance(SIGNATURE_ALGORITHM)
            sign.initSign(privateKey)
            sign.update(bytes)

            var signature = sign.sign()

            return signature.toHexString()
        }
        catch (e: Exception) {
            NAFidoLog.log("Exception\n"+e)
            return ""
        }
    }

    /**
     * Takes the signature as raw bytes, while sign returns hex, so a caller checking sign's output
     * must turn the hex back into bytes first.
     */
    fun verify(publickey: PublicKey, plainText: String, signature: ByteArray): Boolean {
        NAFidoLog.logT("FidoCertificate verify()")
        try {
            val bytes = plainText.toByteArray()
            ks.load(null)
            val sign = Signature.getInstance(SIGNATURE_ALGORITHM)
            sign.initVerify(publickey)
            sign.update(bytes)

            return sign.verify(signature)
        }
        catch (e: Exception) {
            NAFidoLog.log("Exception\n"+e)
            return false
        }
    }

    fun getPrivateKey(aaID: String): PrivateKey? {
        ks.load(null)
        // The safe cast yields null both when the alias is missing and when the entry is not a
        // private key.
        return ks.getKey(aaID, null) as? PrivateKey
    }

    fun getPublicKey(aaID: String): PublicKey? {
        ks.load(null)
        if (ks.containsAlias(aaID)) {
            // The public key is taken from the self-signed certificate that was stored with the
            // pair at generation.
            val publicKey = ks.getCertificate(aaID).publicKey
            return publicKey
        }
        return null
    }

    fun getKeyHexString(key: PublicKey?): String {
        NAFidoLog.log("FidoCertificate getKeyHexString()")
        if (key == null) return ""

        val keyFactory = KeyFactory.getInstance("RSA")
        val keySpecModulus = keyFactory.getKeySpec(key, RSAPublicKeySpec::class.java)
        // Both numbers are written in decimal and joined by ';', for example "<modulus
        // digits>;65537" for the F4 exponent; a non-RSA key makes getKeySpec throw, and nothing
        // here catches it.
        return "${keySpecModulus.modulus};${keySpecModulus.publicExponent}"
    }

    /**
     * 안드로이드 M 이상에서 keygen
     **/
    private fun initAndroidM(alias: String) {
        NAFidoLog.log("FidoCertificate initAndroidM()")
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore")
            // One key is given all four purposes so that both the sign/verify and the
            // encrypt/decrypt methods can use it; the PKCS1 paddings and SHA-256 digest match
            // SIGNATURE_ALGORITHM and CIPHER_ALGORITHM, and no user authentication is needed
            // before use.
            kpg.initialize(KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT or KeyProperties.PURPOSE_VERIFY or KeyProperties.PURPOSE_SIGN)
                    .setAlgorithmParameterSpec(RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4)).setBlockModes(KeyProperties.BLOCK_MODE_CBC).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .setCertificateSubject(X500Principal("CN=" + APPNAME)).setDigests(KeyProperties.DIGEST_SHA256).setUserAuthenticationRequired(false)
                    .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1).build())
            kpg.generateKeyPair()
        }
    }

    /**
     * 안드로이드 K 에서 keygen
     **/
    private fun initAndroidK(context: Context, alias: String) {
        NAFidoLog.log("FidoCertificate initAndroidK()")
        // Below KitKat no key is generated.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val start = Calendar.getInstance()
            val end = Calendar.getInstance()
            // The certificate is valid for 25 years from the moment of generation and always has
            // serial number 1.
            end.add(Calendar.YEAR, 25)
            val kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
            kpg.initialize(KeyPairGeneratorSpec.Builder(context)
                    .setKeySize(2048)
                    .setAlias(alias)
                    .setSubject(X500Principal("CN=" + APPNAME))
                    .setSerialNumber(BigInteger.ONE)
                    .setStartDate(start.time)
                    .setEndDate(end.time)
                    .build())
            kpg.generateKeyPair()
        }
    }

    /**
     * PKCS1 padding with a 2048-bit key allows at most 245 plaintext bytes; a longer input throws
     * and returns an empty string. A 10-byte input gives 256 cipher bytes, which are 344 Base64
     * characters.
     */
    fun encrypt(aaID: String, plain: String): String {
        NAFidoLog.logT("FidoCertificate encrypt()")
        try {
            val bytes = plain.toByteArray(Charset.forName("UTF-8"))
            var cipher = Cipher.getInstance(CIPHER_ALGORITHM)
            ks.load(null)
            val changedString: ByteArray
            // For an unknown alias getCertificate gives null, the property access then throws, and
            // the catch returns an empty string.
            val publicKey = ks.getCertificate(aaID).publicKey
            if (publicKey != null) {
                cipher.init(Cipher.ENCRYPT_MODE, publicKey)
                changedString = Base64.encode(cipher.doFinal(bytes), Base64.NO_WRAP)
                return String(changedString)
            }
            else {
                return ""
            }
        }
        catch (e: Exception) {
            NAFidoLog.log("Exception\n"+e)
            return ""
        }
    }

    fun decrypt(aaID: String, encryptedText: String): String {
        try {
            val cipher = Cipher.getInstance(CIPHER_ALGORITHM)
            ks.load(null)
            // For an unknown alias getKey gives null and this hard cast throws, which also ends as
            // an empty string.
            val privateKey = ks.getKey(aaID, null) as PrivateKey

            cipher.init(Cipher.DECRYPT_MODE, privateKey)

            val bytes = encryptedText.toByteArray(Charset.forName("UTF-8"))
            // Expects unwrapped Base64, which is the form that encrypt produces.
            val encryptData = cipher.doFinal(Base64.decode(bytes, Base64.NO_WRAP))
            val originalString = String(encryptData, Charset.forName("UTF-8"))

            return originalString
        }
        catch (e: Exception) {
            NAFidoLog.log("Exception\n"+e)
            return ""
        }
    }

    /**
     * SHA-1 gives a 20-byte digest, so the result is 40 hex characters; the input is encoded as
     * UTF-8 first.
     */
    fun hash(plain: String): String {
        try {
            val md: MessageDigest = MessageDigest.getInstance(HASH_ALGORITHM)
            val bytes = plain.toByteArray()
            val digest = md.digest(bytes)

            NAFidoLog.log("hash : " + digest.toHexString())

            return digest.toHexString()
        }
        catch (e: Exception) {
            NAFidoLog.log("Exception\n"+e)
            return ""
        }
    }
}
