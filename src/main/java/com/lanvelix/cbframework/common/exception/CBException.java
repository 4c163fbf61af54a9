/*
 * Checked exception carrying a framework error code, which also serves as the message;
 * CBExceptionParser and CBCommunicationHelper read the code through getCode to build error
 * business.
 */
package com.lanvelix.cbframework.common.exception;

/**
 * 框架异常，携带错误码（如MPCC011）
 */
public class CBException extends Exception {

	private final String code;

	public CBException(String code) {
		super(code);
		this.code = code;
	}

	public CBException(Throwable throwable, String code) {
		super(code, throwable);
		this.code = code;
	}

	/**
	 * 返回错误码
	 */
	public String getCode() {
		return code;
	}
}
