package com.lanvelix.cbframework.securitykeyboard;

/**
 * 输入加密器: collects the typed characters and gives them in encrypted form.
 */
public interface CBInputEncryptor {

	void reset();

	void input(char c);

	/**
	 * Removes the last typed character.
	 */
	void delete();

	/**
	 * The encrypted value of everything typed so far.
	 */
	String getValue();
}
