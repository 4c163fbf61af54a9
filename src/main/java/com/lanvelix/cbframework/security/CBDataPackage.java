/*
 * Holds the business bytes by reference, without copying; null until setBusiness is called.
 */
package com.lanvelix.cbframework.security;

/**
 * 数据包：业务数据(UTF-8 JSON)
 */
public class CBDataPackage {

	private byte[] business;

	public byte[] getBusiness() {
		return business;
	}

	public void setBusiness(byte[] business) {
		this.business = business;
	}
}
