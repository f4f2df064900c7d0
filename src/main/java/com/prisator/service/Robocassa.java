package com.prisator.service;

import com.prisator.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Builds a signed robokassa payment URL for the given user id and amount
 */
public class Robocassa {
    final String paymentUrl = "https://auth.robokassa.ru/Merchant/Index.aspx";
    final String robokassaMerchantLogin = "YOUR_MERCHANT_LOGIN";
    private String _p1 = "YOUR_MERCHANT_PASSWORD";
    private String CountToPay ;
    private String Id;

    public Robocassa(String id, String countToPay) {
        Id = id;
        CountToPay =countToPay;
    }

    public String PrepareUrl(){
        String crc = String.format("%s:%s:%s:%s:%s=%s", robokassaMerchantLogin, CountToPay, 0, _p1, "shpUserId", Id);
        return String.format("%s?MrchLogin=%s&OutSum=%s&InvId=%s&SignatureValue=%s&shpUserId=%s",
                paymentUrl, robokassaMerchantLogin, CountToPay, 0, getMd5Hash(crc), Id );
    }

    public static String getMd5Hash(String input) {
        String md5 = null;
        try {
            //Create MessageDigest object for MD5
            MessageDigest digest = MessageDigest.getInstance("MD5");

            //Compute the digest of the input string
            byte[] messageDigest = digest.digest(input.getBytes());

            //Convert message digest into hex value
            md5 = new BigInteger(1, messageDigest).toString(16);
            //Left-pad to 32 hex digits
            while (md5.length() < 32) {
                md5 = "0" + md5;
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e("MD5", e);
        }
        return md5;
    }
}
