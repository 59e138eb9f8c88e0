package com.bravidex.cobranca.Utilitarios;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the server credentials that the activation server sends: AES-128 (ECB, PKCS5 padding)
 * over Base64 text, keyed by the app's 16-digit secret key. A wrong key fails with the cipher's
 * bad-decrypt exception, which the callers report.
 */
public class AESUtil {

    public static String decrypt(String cipherText, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] plain = cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
