/*
 * Reads whole files or opens them as streams, returning null when the path is not a regular file,
 * and writes byte arrays to files, creating parent directories as needed.
 */
package com.lanvelix.cbframework.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CBFileOperator {

	/**
	 * 读取文件全部内容，文件不存在时返回null
	 */
	public static byte[] getFileContent(String path) throws IOException {
		File file = new File(path);
		// isFile() is false both for a missing path and for a directory, so both cases return
		// null.
		if (!file.isFile()) {
			return null;
		}
		InputStream inputStream = new FileInputStream(file);
		try {
			// The stream is closed in finally; a CBIOException from the read is rethrown wrapped
			// in an IOException.
			return CBStreamOperator.getInputStreamBytes(inputStream);
		} catch (Exception e) {
			throw new IOException(e);
		} finally {
			CBStreamOperator.close(inputStream);
		}
	}

	/**
	 * 打开文件流，文件不存在时返回null
	 */
	public static InputStream getFileStream(String path) throws IOException {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		// The caller owns the returned stream and must close it.
		return new FileInputStream(file);
	}

	/**
	 * 写入文件（覆盖），必要时创建上级目录
	 */
	public static void saveToFileByBytes(String path, byte[] data) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			// The result of mkdirs is not checked; if the directory cannot be made, the failure
			// shows up when FileOutputStream opens the file.
			parent.mkdirs();
		}
		// An existing file is truncated and then replaced by data.
		FileOutputStream outputStream = new FileOutputStream(file);
		try {
			outputStream.write(data);
			outputStream.flush();
		} finally {
			CBStreamOperator.close(outputStream);
		}
	}
}
