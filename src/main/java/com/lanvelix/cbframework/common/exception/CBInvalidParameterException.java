/*
 * CBException subtype for rejected arguments; it carries a code but no cause.
 */
package com.lanvelix.cbframework.common.exception;

public class CBInvalidParameterException extends CBException {

	public CBInvalidParameterException(String code) {
		super(code);
	}
}
