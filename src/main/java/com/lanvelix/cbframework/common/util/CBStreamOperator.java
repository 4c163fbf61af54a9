/*
 * Reads streams fully into byte arrays and closes streams quietly, so cleanup in finally blocks
 * never throws.
 */
package com.lanvelix.cbframework.common.util;

import com.lanvelix.cbframework.common.exception.CBIOException;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class CBStreamOperator {

	/**
	 * 关闭流，忽略null和异常
	 */
	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 读取流的全部内容（不关闭流）
	 */
	public static byte[] getInputStreamBytes(InputStream inputStream) throws CBIOException {
		return getInputStreamBytes(inputStream, false);
	}

	/**
	 * 读取流的全部内容
	 * 
	 * @param close
	 *            —— 读取后是否关闭流
	 */
	public static byte[] getInputStreamBytes(InputStream inputStream, boolean close) throws CBIOException {
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			// Reads until -1; any IOException becomes CBIOException code MPCC012, which
			// CBExceptionParser maps to its read-failure message.
			while ((count = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, count);
			}
			return outputStream.toByteArray();
		} catch (IOException e) {
			throw new CBIOException(e, "MPCC012");
		} finally {
			// Runs whether the read succeeded or failed, but only when the caller asked for the
			// stream to be closed.
			if (close) {
				close(inputStream);
			}
		}
	}
}
