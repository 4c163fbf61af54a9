/*
 * Loads the client key properties once, when the enum constant is first used, and parses the RSA
 * public key from them. The Application from CBFramework must already be available at that point.
 */
package com.lanvelix.cbframework.security;

import com.lanvelix.cbframework.CBFramework;
import com.lanvelix.cbframework.R;
import com.lanvelix.cbframework.common.util.CBConverter;
import com.lanvelix.cbframework.common.util.CBStreamOperator;
import com.lanvelix.cbframework.log.CBLogger;

import java.io.InputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Properties;

/**
 * 客户端密钥：服务器签名用的RSA公钥(配置项rsa_public_key)和各对称密钥(配置项&lt;name&gt;_key)，都以base64保存在R.raw.cbframework_config中
 */
public enum CBClientKeyStore {
	INSTANCE;

	private final Properties keys = new Properties();

	private RSAPublicKey publicKey;

	CBClientKeyStore() {
		InputStream inputStream = null;
		try {
			inputStream = CBFramework.getApplication().getResources().openRawResource(R.raw.cbframework_config);
			keys.load(inputStream);
			byte[] encoded = CBConverter.base64ToBytes(keys.getProperty("rsa_public_key"));
			publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
		} catch (Exception e) {
			// Any failure is only logged. getPublicKey then returns null, and if the properties
			// loaded before the failure, the symmetric keys stay available.
			CBLogger.t(e);
		} finally {
			CBStreamOperator.close(inputStream);
		}
	}

	public RSAPublicKey getPublicKey() {
		return publicKey;
	}

	/**
	 * 取对称密钥，如"html"为模板的3DES密钥
	 * 
	 * @return 密钥，没有时返回null
	 */
	public byte[] getEncryptKey(String name) {
		// Example: name "html" reads property "html_key"; the Base64 text is decoded again on
		// every call.
		String key = keys.getProperty(name + "_key");
		return key == null ? null : CBConverter.base64ToBytes(key);
	}
}
