/*
 * CBException subtype for input that cannot be parsed; it carries only a code.
 */
package com.lanvelix.cbframework.common.exception;

public class CBParseException extends CBException {

	public CBParseException(String code) {
		super(code);
	}
}
