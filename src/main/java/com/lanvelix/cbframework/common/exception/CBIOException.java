/*
 * CBException subtype for I/O failures; for example, stream reads fail with code MPCC012.
 */
package com.lanvelix.cbframework.common.exception;

public class CBIOException extends CBException {

	public CBIOException(String code) {
		super(code);
	}

	public CBIOException(Throwable throwable, String code) {
		super(throwable, code);
	}
}
