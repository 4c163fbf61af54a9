package com.lanvelix.cbframework.securitykeyboard;

/**
 * 键盘输入统计器
 */
public interface CBInputStatistician {

	void reset();

	void input(char c);

	/**
	 * Undoes the last input.
	 */
	void delete();

	/**
	 * Password strength of the input so far, from 0 (weak) to 3 (strong).
	 */
	int getStrength();
}
