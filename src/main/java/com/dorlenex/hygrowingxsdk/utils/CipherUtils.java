package com.dorlenex.hygrowingxsdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求加解密：AES/ECB/PKCS5Padding，密钥为 app secret 的 MD5（16 字节），密文为不换行的 Base64
 */
public class CipherUtils {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * Returns null when the text cannot be encrypted.
     */
    public static String encrypt(String text, String secret) {
        try {
            // PKCS5 pads up to the next multiple of 16 bytes: 20 bytes of UTF-8 become 32, and
            // exactly 16 also become 32.
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, secret).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            HyGrowingXErrorHandler.handler(e);
            return null;
        }
    }

    /**
     * Throws when the text is not a cipher text of this secret; JsonCipher.decrypt reports it.
     */
    public static String decrypt(String text, String secret) throws GeneralSecurityException {
        // A wrong secret or damaged text throws a GeneralSecurityException, usually
        // BadPaddingException. Text that is not Base64 throws an undeclared
        // IllegalArgumentException from decode.
        byte[] decrypted = cipher(Cipher.DECRYPT_MODE, secret).doFinal(Base64.decode(text, Base64.NO_WRAP));
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String secret) throws GeneralSecurityException {
        // An MD5 digest is always 16 bytes, so the key is AES-128 whatever the secret's length.
        byte[] key = MessageDigest.getInstance("MD5").digest(secret.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }
}
