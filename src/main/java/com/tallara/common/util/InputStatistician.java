/*
 * Scores a password as it is typed on the security keyboard, without keeping the characters. input
 * pushes each character's class onto a stack and raises the digit or letter count, delete pops the
 * last class and undoes its count, and reset clears everything. Strength and the length checks
 * read only these counts and the stack size.
 */
package com.tallara.common.util;

import android.util.Log;

import com.lanvelix.cbframework.securitykeyboard.CBInputStatistician;

import java.util.Stack;

/**
 * 
 * Title: 密码强度键盘输入统计器
 * 
 * Description: 简单实现
 * 
 */
public class InputStatistician implements CBInputStatistician {

	private static final int INPUT_NUMBER = 0;

	private static final int INPUT_CHAR = 1;

	private static final int INPUT_OTHER = 2;

	private static final int STRENGTH_W = 0;// 弱

	private static final int STRENGTH_M = 1;// 中

	private static final int STRENGTH_H = 2;// 高

	private static final int STRENGTH_S = 3;// 强

	/**
	 * Both counters must stay in step with the stack, because "other" characters are counted only
	 * as stack size minus these two.
	 */
	int number_length;

	int char_length;

	/**
	 * 输入字符栈
	 */
	Stack<Integer> inputTypeStack = new Stack<Integer>();

	@Override
	public void reset() {
		number_length = 0;
		char_length = 0;
		inputTypeStack.clear();
	}

	@Override
	public void input(char in) {
		if (Character.isDigit(in)) {
			number_length++;
			inputTypeStack.push(INPUT_NUMBER);
		} else if (Character.isLetter(in)) {
			char_length++;
			inputTypeStack.push(INPUT_CHAR);
		} else {
			inputTypeStack.push(INPUT_OTHER);
		}
	}

	@Override
	public void delete() {
		// When nothing has been typed, delete is ignored, which keeps the counters from going
		// negative.
		if (!inputTypeStack.empty()) {
			int type = inputTypeStack.pop();
			if (type == INPUT_NUMBER) {
				number_length--;
			} else if (type == INPUT_CHAR) {
				char_length--;
			}
		}
	}

	@Override
	public int getStrength() {
		int base = 0;
		if (number_length > 0) {
			base += 10;
		}
		if (char_length > 0) {
			base += 26;
		}
		// The alphabet size grows by 10 for digits, 26 for letters and 37 for anything else.
		if ((number_length + char_length) < inputTypeStack.size()) { // 非英文数字输入
			base += 37;
		}
		// This equals size·log10(base). For example, 8 digits and letters give 8·log10(36)≈12.45,
		// which scores S, while 6 digits give 6 and score M. An empty input gives log10(0^0)=0 and
		// scores W.
		double strong = Math.log10(Math.pow(base, inputTypeStack.size()));
		return strong < 6 ? STRENGTH_W : strong < 8 ? STRENGTH_M
				: strong < 12 ? STRENGTH_H : STRENGTH_S;
	}

	public String getStrengthString() {
		String strengthString = "W";
		switch (getStrength()) {

		case STRENGTH_W:
			strengthString = "W";
			break;
		case STRENGTH_M:
			strengthString = "M";
			break;
		case STRENGTH_H:
			strengthString = "H";
			break;
		case STRENGTH_S:
			strengthString = "S";
			break;
		default:
			break;
		}
		return strengthString;
	}

	public int getNumberLength() {
		return number_length;
	}

	public int getCharLength() {
		return char_length;
	}

	/**
	 * 验证输入字符串是否合法
	 */
	public boolean isPwd(){
		/*小于八位或大于二十位密码长度错误*/
		int sum = inputTypeStack.size();

		Log.d("isPwd", "sum====>" + sum);
		// This check requires 8 to 20 characters with at least one digit and one letter.
		if (sum < 8 || sum > 20)
			return false;
		/*不是数字和字母结合的密码*/
		else if(number_length==0 || char_length==0)
			return false;
		else
			return true;
	}

	/**
	 * 验证输入字符串是否合法
	 */
	public boolean isOtherPwd(){
		/*小于六位或大于二十位密码长度错误*/
		int sum = inputTypeStack.size();

		// Only the length is checked here, 6 to 20, so any mix of character classes passes.
		if (sum < 6 || sum > 20)
			return false;
		else
			return true;
	}

}
