/*
 * CBException subtype for values of the wrong type; it carries only a code.
 */
package com.lanvelix.cbframework.common.exception;

public class CBInvalidTypeException extends CBException {

	public CBInvalidTypeException(String code) {
		super(code);
	}
}
