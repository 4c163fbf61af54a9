/*
 * CBException subtype for communication failures; both constructors pass the error code through
 * unchanged.
 */
package com.lanvelix.cbframework.common.exception;

public class CBCommunicationException extends CBException {

	public CBCommunicationException(String code) {
		super(code);
	}

	public CBCommunicationException(Throwable throwable, String code) {
		super(throwable, code);
	}
}
