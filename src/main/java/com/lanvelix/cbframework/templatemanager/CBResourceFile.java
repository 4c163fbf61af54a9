/*
 * Reads a signed resource file and splits it into a payload, a version code and an encrypted
 * digest, picking the layout from the file extension. The constructor does all the work: it reads
 * the bytes, finds the trailer by counting back from the end, decodes it, decrypts the digest with
 * the client public key and compares it with a fresh hash of everything before the signature. The
 * results stay in fields for the getters. A missing file or any failing step leaves pass false and
 * the data stream null.
 */
package com.lanvelix.cbframework.templatemanager;

import com.lanvelix.cbframework.common.security.CBRSA;
import com.lanvelix.cbframework.common.util.CBArrayUtil;
import com.lanvelix.cbframework.common.util.CBConverter;
import com.lanvelix.cbframework.common.util.CBFileOperator;
import com.lanvelix.cbframework.common.util.CBHash;
import com.lanvelix.cbframework.common.util.CBStreamOperator;
import com.lanvelix.cbframework.common.util.CBVersionCodeUtil;
import com.lanvelix.cbframework.log.CBLogger;
import com.lanvelix.cbframework.security.CBClientKeyStore;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Locale;

/**
 * 资源文件的格式如下：<br>
 * 
 * <pre>
 * 资源文件数据 + 版本号 + 加密后的摘要 + 注释后缀
 * </pre>
 * 
 * 非文本文件中版本号为6字节, 加密后的摘要长度与公钥模长相同, 没有注释后缀;<br>
 * 文本文件(js, json, css, xml)中版本号与加密后的摘要都经过base64编码.<br>
 * 摘要是对资源文件数据与版本号计算的.
 */
public class CBResourceFile {
	/**
	 * Covers only the payload bytes, not the version, signature or suffix.
	 */
	private InputStream data = null;
	private byte[] versionCode = null;

	// 使用默认的hash类型.
	public CBResourceFile(String path) {
		this(path, CBHash.TYPE_SHA1);
	}

	public CBResourceFile(String path, int hashType) {
		try {
			// 指定hash类型
			this.hashType = hashType;

			byte[] fileBuffer = CBFileOperator.getFileContent(path);
			if (fileBuffer == null) {
				CBLogger.d("local file not exist: " + path);
				return;
			}

			String prefix = null;
			String postfix = null;
			// The match ignores case. Any other extension leaves prefix null, so the file is
			// parsed with the binary layout.
			String lowerPath = path.toLowerCase(Locale.CHINA);
			// 开始根据扩展名, 处理不同的文件.
			if (lowerPath.endsWith(".js")) {
				prefix = "//";
				postfix = "";
			} else if (lowerPath.endsWith(".json")) {
				prefix = "/*";
				postfix = "*/";
			} else if (lowerPath.endsWith(".css")) {
				prefix = "/*";
				// A .css file has a suffix only when its last two bytes form a closing block
				// comment.
				if (0x2a == fileBuffer[fileBuffer.length - 2] && 0x2f == fileBuffer[fileBuffer.length - 1]) {
					postfix = "*/";
				} else {
					postfix = "";
				}
			} else if (lowerPath.endsWith(".xml")) {
				prefix = "<!--";
				postfix = "-->";
			}

			// 获取非对称加密所用的密钥的大小
			int encryptedKeySize = CBClientKeyStore.INSTANCE.getPublicKey().getModulus().bitLength() / 8;

			// 资源文件数据的长度
			int dataLength = 0;
			// 加密后的摘要在文件中所占的长度
			int signLength = encryptedKeySize;
			// 注释后缀的长度
			int postfixLength = 0;
			byte[] encryptedData = null;
			if (prefix == null) {
				// 非文本文件: 资源数据 + 6字节版本号 + 加密后的摘要.
				// 读取加密后的摘要信息.
				encryptedData = new byte[encryptedKeySize];
				// With a 1024-bit modulus the signature is the last 128 bytes and the 6-byte
				// version comes just before it, so a 1000-byte file has payload bytes 0 to 865.
				dataLength = fileBuffer.length - encryptedKeySize;
				System.arraycopy(fileBuffer, dataLength, encryptedData, 0, encryptedKeySize);
				// 摘要之前是6字节的版本号.
				dataLength -= 6;
				// 提取六位的版本号
				versionCode = new byte[6];
				System.arraycopy(fileBuffer, dataLength, versionCode, 0, 6);
			} else {
				if (postfix != null) {
					postfixLength = postfix.length();
				}

				// 文本文件: 资源数据 + base64编码的版本号(8字节) + base64编码的加密后的摘要 + 注释后缀.
				// base64编码后的摘要长度
				int size = encryptedKeySize / 3 + (encryptedKeySize % 3 == 0 ? 0 : 1);
				// Base64 takes four characters per started 3-byte group, so a 128-byte signature
				// makes 43 groups and 172 characters are read.
				encryptedData = new byte[size * 4];
				signLength = encryptedData.length;
				// 计算出加密后的摘要在资源文件中的位置
				dataLength = fileBuffer.length - encryptedData.length - postfixLength;
				// 提取加密后的摘要
				System.arraycopy(fileBuffer, dataLength, encryptedData, 0, encryptedData.length);

				// 进行base64转换
				encryptedData = CBConverter.base64ToBytes(new String(encryptedData));

				// 提取文件版本号字节数组
				versionCode = new byte[8];
				dataLength -= versionCode.length;
				System.arraycopy(fileBuffer, dataLength, versionCode, 0, versionCode.length);

				// 进行base64转换
				versionCode = CBConverter.base64ToBytes(new String(versionCode));
			}

			// 获取版本号代码
			version = CBVersionCodeUtil.getVersionString(versionCode);

			// 解密摘要
			byte[] decryptedData = CBRSA.decrypt(CBClientKeyStore.INSTANCE.getPublicKey(), encryptedData);

			// 对资源数据与版本号进行哈希校验
			pass = verifyHash(fileBuffer, fileBuffer.length - signLength - postfixLength, decryptedData);

			// 将数据部分以流的形式进行返回
			data = new ByteArrayInputStream(fileBuffer, 0, dataLength);
		} catch (Exception e) {
			// Failures end here, and pass stays false even if some fields were already set.
			CBLogger.d("Parse resource file error: " + path);
			CBLogger.t(e);
		}
	}

	private int hashType;

	private boolean pass = false;

	public boolean isPass() {
		return pass;
	}

	private String hash;

	/**
	 * The length passed is the signature offset, so the hash covers the payload and the version
	 * field, which for text files is in its encoded text form. The hex digest is kept in hash.
	 */
	private boolean verifyHash(byte[] dataBuf, int len, byte[] hashBuffer) throws Exception {
		InputStream dataIs = new ByteArrayInputStream(dataBuf, 0, len);
		byte[] dataBuffer = CBHash.getHashByInputStream(hashType, dataIs);

		hash = CBConverter.bytesToHex(dataBuffer);

		CBStreamOperator.close(dataIs);

		return CBArrayUtil.isEqual(dataBuffer, hashBuffer, false);
	}

	// 获取文件数据流
	public InputStream getData() {
		return data;
	}

	public String getHash() {
		return hash;
	}

	private String version = null;

	public String getVersion() {
		return version;
	}

	public byte[] getVersionCode() {
		return versionCode;
	}
}
