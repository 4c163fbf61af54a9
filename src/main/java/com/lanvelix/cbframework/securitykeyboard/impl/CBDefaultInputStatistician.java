package com.lanvelix.cbframework.securitykeyboard.impl;

import com.lanvelix.cbframework.securitykeyboard.CBInputStatistician;

/**
 * 默认输入统计器: rates the input by its length and by which kinds of characters it uses
 * (digits, letters, others), as length × log10(size of the character set used).
 */
public class CBDefaultInputStatistician implements CBInputStatistician {

	/** One entry per typed character: 'd' digit, 'l' letter, 'o' other. */
	private final StringBuilder kinds = new StringBuilder();

	@Override
	public void reset() {
		kinds.setLength(0);
	}

	@Override
	public void input(char c) {
		kinds.append(Character.isDigit(c) ? 'd' : Character.isLetter(c) ? 'l' : 'o');
	}

	@Override
	public void delete() {
		if (kinds.length() > 0) {
			kinds.setLength(kinds.length() - 1);
		}
	}

	@Override
	public int getStrength() {
		if (kinds.length() == 0) {
			return 0;
		}
		int base = (kinds.indexOf("d") >= 0 ? 10 : 0) + (kinds.indexOf("l") >= 0 ? 26 : 0)
				+ (kinds.indexOf("o") >= 0 ? 37 : 0);
		// e.g. six digits give 6.0 (1), eight letters and digits give 12.4 (3)
		double strength = kinds.length() * Math.log10(base);
		return strength < 6 ? 0 : strength < 8 ? 1 : strength < 12 ? 2 : 3;
	}
}
