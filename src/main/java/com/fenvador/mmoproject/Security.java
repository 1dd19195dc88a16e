/*
 * A single static check returns true only when the signature verifies. Empty input, or any
 * decoding, key or crypto exception, gives false, so callers never see an exception.
 */
package com.fenvador.mmoproject;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase: the Base64 SHA1withRSA signature of the signed data against a Base64 X.509 RSA public key.
 */
public class Security {

	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			return false;
		}
		try {
			byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The data is hashed as its UTF-8 bytes, so the signer must have signed that same
			// encoding.
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e("edz", "purchase signature check failed", e);
			return false;
		}
	}
}
