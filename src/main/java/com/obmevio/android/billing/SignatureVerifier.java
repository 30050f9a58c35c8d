package com.obmevio.android.billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.obmevio.android.WGSDK;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a store's signature of the purchase data with the store's RSA public key.
 */
class SignatureVerifier {
    static boolean verify(String base64PublicKey, String signedData, String signature, String algorithm) {
        // Any missing key, data or signature counts as a failed check, never as a pass.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance(algorithm);
            verifier.initVerify(key);
            // The bytes checked must match the signed bytes exactly, so the UTF-8 encoding
            // matters.
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(WGSDK.TAG, "signature check failed: " + e);
            return false;
        }
    }
}
