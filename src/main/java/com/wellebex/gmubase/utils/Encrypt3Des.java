/*
 * Encrypts and decrypts strings with DESede/CBC/PKCS5Padding, building a new Cipher for each call.
 * The key and IV come from a SHA-256 digest of the two static key strings plus the scope. Text
 * encrypted under one key pair and scope does not decrypt under another.
 */
package com.wellebex.gmubase.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES(DESede/CBC) 加解密。密钥由运行时设置的 sEncryptKey1、sEncryptKey2 与 scope 经 SHA-256 派生：
 * 前 24 字节为密钥，其后 8 字节为向量，因此不同 scope 的值互不可解。密文以 Base64 表示。
 */
public class Encrypt3Des {
    public static String sEncryptKey1 = "";
    public static String sEncryptKey2 = "";

    public static String encrypt(String value, String scope) throws Exception {
        byte[] out = cipher(Cipher.ENCRYPT_MODE, scope).doFinal(value.getBytes("UTF-8"));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String value, String scope) throws Exception {
        // The input must be NO_WRAP Base64 of ciphertext. Bad input or bad padding throws to the
        // caller.
        byte[] out = cipher(Cipher.DECRYPT_MODE, scope).doFinal(Base64.decode(value, Base64.NO_WRAP));
        return new String(out, "UTF-8");
    }

    private static Cipher cipher(int mode, String scope) throws Exception {
        // The newlines keep inputs apart: keys "ab" and "c" produce a different seed from "a" and
        // "bc".
        String seed = sEncryptKey1 + "\n" + sEncryptKey2 + "\n" + scope;
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        // The 32-byte digest splits into bytes 0–23 for the key and bytes 24–31 for the IV, so the
        // same keys and scope always give the same IV.
        cipher.init(mode, new SecretKeySpec(Arrays.copyOfRange(digest, 0, 24), "DESede"),
                new IvParameterSpec(Arrays.copyOfRange(digest, 24, 32)));
        return cipher;
    }
}
