/*
 * Encrypts or decrypts a byte range with the SEED block cipher in CBC mode with PKCS#7 padding,
 * using Bouncy Castle. Both public entry points call one routine that builds a fresh cipher on
 * every call, so no state carries over between calls.
 */
package com.cyvotec.naonpasslib.fido.crypto;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.util.Arrays;

/**
 * SEED-128 (KISA) in CBC mode with PKCS#7 padding.
 * key and iv are 16 bytes; returns null when the data cannot be decrypted.
 */
public class KISA_SEED_CBC {

    public static byte[] SEED_CBC_Encrypt(byte[] pbszUserKey, byte[] pbszIV, byte[] message, int message_offset, int message_length) {
        return process(true, pbszUserKey, pbszIV, message, message_offset, message_length);
    }

    public static byte[] SEED_CBC_Decrypt(byte[] pbszUserKey, byte[] pbszIV, byte[] message, int message_offset, int message_length) {
        return process(false, pbszUserKey, pbszIV, message, message_offset, message_length);
    }

    private static byte[] process(boolean encrypt, byte[] key, byte[] iv, byte[] message, int offset, int length) {
        // Only the first 16 bytes of key and iv are read. Shorter arrays or any null argument give
        // null instead of an exception.
        if (key == null || iv == null || message == null || key.length < 16 || iv.length < 16) {
            return null;
        }
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(
                CBCBlockCipher.newInstance(new SEEDEngine()), new PKCS7Padding());
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key, 0, 16), iv, 0, 16));
        // This is the worst-case size: encrypting 20 bytes needs 32, and 16 bytes also need 32
        // because padding always adds bytes. copyOf then trims to the count actually written, e.g.
        // a 32-byte decryption that yields 20.
        byte[] out = new byte[cipher.getOutputSize(length)];
        try {
            int len = cipher.processBytes(message, offset, length, out, 0);
            len += cipher.doFinal(out, len);
            return Arrays.copyOf(out, len);
        } catch (InvalidCipherTextException | RuntimeException e) {
            return null;
        }
    }
}
