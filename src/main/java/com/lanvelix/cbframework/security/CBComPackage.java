/*
 * Wraps a data package whose business bytes are the whole message body in both directions.
 */
package com.lanvelix.cbframework.security;

/**
 * 通信报文：报文体即数据包的业务数据，Session由JSESSIONID cookie携带
 */
public class CBComPackage {

	private final CBDataPackage dataPackage = new CBDataPackage();

	public CBDataPackage getDataPackage() {
		return dataPackage;
	}

	/**
	 * 打包为报文体
	 */
	public byte[] pack() {
		// Returns the business array itself, not a copy.
		return dataPackage.getBusiness();
	}

	/**
	 * 从报文体解包
	 */
	public static CBComPackage unpack(byte[] body) {
		CBComPackage comPackage = new CBComPackage();
		comPackage.dataPackage.setBusiness(body);
		return comPackage;
	}
}
