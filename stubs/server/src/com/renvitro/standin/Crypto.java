// Stand-in campus server (test scope, never ships): the request signature and the DES text cipher the app uses.
package com.renvitro.standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

final class Crypto {
    /** Same value as the app's Config.APP_SECRET. */
    static final String APP_SECRET = System.getProperty("imu.appSecret", "imu-test-secret");
    /** Same key literal the app's LoginActivity passes to DESEncrypt (only its first 8 bytes count). */
    static final String DES_KEY = System.getProperty("imu.desKey", "YOUR_DES_KEY");

    private Crypto() {
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** lowercase md5 of the values in ascending key order (clientSign left out) + APP_SECRET; absent = "null". */
    static String sign(Map<String, String> params, boolean emptyAsNull) {
        List<String> keys = new ArrayList<>(params.keySet());
        keys.remove("clientSign");
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            String v = params.get(k);
            sb.append(v == null || (emptyAsNull && v.isEmpty()) ? "null" : v);
        }
        return md5(sb.append(APP_SECRET).toString());
    }

    static boolean signOk(Map<String, String> params) {
        String given = params.get("clientSign");
        return given != null && (given.equalsIgnoreCase(sign(params, false)) || given.equalsIgnoreCase(sign(params, true)));
    }

    /** As the app's utils.DESEncrypt: DES/ECB/PKCS5Padding, key = first 8 bytes of the UTF-8 key (zero-padded), text as Base64. */
    static String desEncrypt(String plain, String key) throws Exception {
        return Base64.getEncoder().encodeToString(des(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    static String desDecrypt(String text, String key) {
        if (text == null) return null;
        try {
            byte[] raw = Base64.getMimeDecoder().decode(text.replaceAll("\\s", ""));
            return new String(des(Cipher.DECRYPT_MODE, key).doFinal(raw), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher des(int mode, String key) throws Exception {
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8))));
        return c;
    }
}
