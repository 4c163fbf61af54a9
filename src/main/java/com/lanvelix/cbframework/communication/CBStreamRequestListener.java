package com.lanvelix.cbframework.communication;

/**
 * 流请求进度监听
 */
public interface CBStreamRequestListener {

	/**
	 * @param total
	 *            数据总长度
	 * @param readSoFar
	 *            已读取长度
	 */
	void onData(long total, long readSoFar);
}
