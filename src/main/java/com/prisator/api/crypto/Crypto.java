package com.prisator.api.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {

    private final static String ALGORITHM = "AES"; // algorithm to use
    private final static String CIPHER = ALGORITHM + "/CBC/PKCS5Padding"; // cipher following by the encryption mode; default
    public static final String ENCODING = "UTF-8";
    private static final byte[] IV = {0x12, 0x00, 0x08, 0x09, 0x05, 0x06, 0x0D, 0x11, 0x15, 0x22, 0x0B, 0x02, 0x10, 0x2D, 0x0F, 0x2B};

    /**
     * To change this password generator in future, implement this method only
     *
     * @param password password from user
     * @return key built from the password bytes
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     */
    public static SecretKey generateKey(String password) throws NoSuchAlgorithmException, InvalidKeySpecException {
        return new SecretKeySpec(password.getBytes(), ALGORITHM);
    }

    /**
     * Encrypt method. Call to encrypt.
     *
     * @param strToEncrypt String to be encrypted
     * @return result byte array
     */
    public static byte[] encrypt(String strToEncrypt, SecretKey secret)
            throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidParameterSpecException,
            IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException,
            InvalidAlgorithmParameterException {

        Cipher cipher = getCipher();
        cipher.init(Cipher.ENCRYPT_MODE, secret, new IvParameterSpec(IV));
        return cipher.doFinal(strToEncrypt.getBytes(ENCODING));
    }

    /**
     * Decrypt method. Call to decrypt.
     *
     * @param toDecrypt array of bytes to decrypt
     * @return result string
     */
    public static String decrypt(byte[] toDecrypt, SecretKey secret)
            throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidParameterSpecException, InvalidAlgorithmParameterException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException, UnsupportedEncodingException {

        Cipher cipher = getCipher();
        cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(IV));
        return new String(cipher.doFinal(toDecrypt), ENCODING);
    }

    private static Cipher getCipher()
            throws NoSuchPaddingException, NoSuchAlgorithmException {

        return Cipher.getInstance(CIPHER);
    }

    public static String toString(byte[] bytes) {
        String result = "";
        try {
            result = new String(bytes, ENCODING);
        } catch (UnsupportedEncodingException e) {
            /* silence */
        }
        return result;
    }

}
