/*
 * Recovers data that was encrypted with a private key by decrypting it with the matching RSA
 * public key, using PKCS#1 v1.5 padding.
 */
package com.lanvelix.cbframework.common.security;

import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

public class CBRSA {

	/**
	 * 用公钥解密（RSA/ECB/PKCS1Padding），取回私钥签名的摘要
	 */
	public static byte[] decrypt(RSAPublicKey publicKey, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, publicKey);
		return cipher.doFinal(data);
	}
}
