/*
 * Keeps the app's resources current. unpackResource copies bundled zip entries into the release
 * directory without overwriting files already there. initialization loads the verified local
 * manifest, and updateResourceManifest swaps in a verified server manifest. checkResource
 * downloads again any listed file whose check or hash fails. The manifest is a volatile static
 * shared by these steps, so initialization or an update should run before checkResource; with an
 * empty manifest the check finds nothing and reports DONE. Two volatile state fields let callers
 * poll progress, and the check result is also raised as a framework event.
 */
package com.lanvelix.cbframework.templatemanager;

import com.lanvelix.cbframework.CBConstant;
import com.lanvelix.cbframework.CBFramework;
import com.lanvelix.cbframework.common.exception.CBException;
import com.lanvelix.cbframework.common.util.CBStreamOperator;
import com.lanvelix.cbframework.communication.CBHttpRequestImp;
import com.lanvelix.cbframework.log.CBLogger;
import com.lanvelix.cbframework.messagecenter.CBMessageCenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

/**
 * 资源管理：解包assets中的data.zip，维护资源清单resource.json并检查清单中的资源文件。
 * <p>
 * 清单为签名的json文件：{"version":"1.0.0.0.0.1","files":{"js/cbui.js":"&lt;文件数据与版本号的hash&gt;"}}
 */
public class CBResourceManager {

	private static final String ASSET_PREFIX = "file:///android_asset/";

	/**
	 * Progress of updateResourceManifest as one of the CBConstant state codes; volatile so a read
	 * from another thread sees the latest value.
	 */
	private static volatile int resourceManifestUpdateState = CBConstant.STATE_NULL;

	/**
	 * Progress of checkResource, using the same state codes; its final value is also sent with
	 * EVENT_MANIFEST_CHECK.
	 */
	private static volatile int resourceCheckState = CBConstant.STATE_NULL;

	/** 当前清单 */
	private static volatile JSONObject manifest = new JSONObject();

	/**
	 * 把data.zip中PATH_RELEASE下还没有的文件解压出来（已下载更新的文件保留）
	 */
	public static void unpackResource() throws IOException {
		ZipInputStream zipInputStream = new ZipInputStream(CBFramework.getApplication().getAssets()
				.open(CBConstant.PATH_DATAFILE.substring(ASSET_PREFIX.length())));
		try {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zipInputStream.getNextEntry()) != null) {
				File file = new File(CBConstant.PATH_RELEASE + entry.getName());
				// Existing files are skipped, so a file already downloaded into the release
				// directory is kept instead of the bundled copy.
				if (entry.isDirectory() || file.exists()) {
					continue;
				}
				// Directory entries are skipped above, so each file creates its own missing parent
				// directories here.
				file.getParentFile().mkdirs();
				OutputStream outputStream = new FileOutputStream(file);
				try {
					int count;
					// read returns -1 at the end of the current entry, not of the whole zip, so
					// this loop copies exactly one entry.
					while ((count = zipInputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, count);
					}
				} finally {
					CBStreamOperator.close(outputStream);
				}
			}
		} finally {
			CBStreamOperator.close(zipInputStream);
		}
	}

	/**
	 * 读取本地清单；没有或校验不通过时为空清单
	 */
	public static void initialization() {
		// readManifest returns null for a missing or unverified file, and that falls back to an
		// empty manifest with no files to check.
		JSONObject local = readManifest(CBConstant.PATH_RELEASE + CBConstant.FILE_MANIFEST_RESOURCE);
		manifest = local != null ? local : new JSONObject();
	}

	/**
	 * 下载服务器的清单(URL_RESOURCEMANIFEST)到PATH_BACKUP，校验通过后替换本地清单
	 */
	public static void updateResourceManifest() {
		resourceManifestUpdateState = CBConstant.STATE_DOING;
		// Downloads to the backup directory first, so a bad download never overwrites the manifest
		// in use.
		String path = CBConstant.PATH_BACKUP + CBConstant.FILE_MANIFEST_RESOURCE;
		try {
			download(CBConstant.URL_RESOURCEMANIFEST, path);
			JSONObject latest = readManifest(path);
			// The verified file is moved into the release path; if the rename fails, the in-memory
			// manifest stays old and the state becomes FAILED even though the download verified.
			if (latest != null && new File(path).renameTo(new File(CBConstant.PATH_RELEASE + CBConstant.FILE_MANIFEST_RESOURCE))) {
				manifest = latest;
				resourceManifestUpdateState = CBConstant.STATE_DONE;
				return;
			}
		} catch (CBException e) {
			CBLogger.t(e);
		}
		// Reached after a download error, a failed verification or a failed rename.
		resourceManifestUpdateState = CBConstant.STATE_FAILED;
	}

	/**
	 * 检查清单中的每个文件，缺失、损坏或与清单不符的文件重新下载；完成后发出清单检查结果
	 */
	public static void checkResource() {
		resourceCheckState = CBConstant.STATE_DOING;
		boolean passed = true;
		// With no files object, as in the empty manifest, nothing is checked and the state ends as
		// DONE.
		JSONObject files = manifest.optJSONObject("files");
		if (files != null) {
			Iterator<String> paths = files.keys();
			while (paths.hasNext()) {
				String path = paths.next();
				String hash = files.optString(path);
				if (isValid(path, hash)) {
					continue;
				}
				CBLogger.d("资源更新|" + path);
				try {
					// A failed download is only logged; the recheck below decides whether the file
					// passes.
					download(CBConstant.URL_DATA + path, CBConstant.PATH_RELEASE + path);
				} catch (CBException e) {
					CBLogger.t(e);
				}
				// Once any file fails, passed stays false, but the loop still goes on to repair
				// the remaining files.
				passed &= isValid(path, hash);
			}
		}
		resourceCheckState = passed ? CBConstant.STATE_DONE : CBConstant.STATE_FAILED;
		CBMessageCenter.riseFrameworkEvent(CBMessageCenter.EVENT_MANIFEST_CHECK, resourceCheckState);
	}

	public static int getResourceCheckState() {
		return resourceCheckState;
	}

	public static int getResourceManifestUpdateState() {
		return resourceManifestUpdateState;
	}

	/**
	 * A file is valid only when it passes CBResourceFile's check and its hash equals the manifest
	 * entry.
	 */
	private static boolean isValid(String path, String hash) {
		CBResourceFile resourceFile = new CBResourceFile(CBConstant.PATH_RELEASE + path);
		return resourceFile.isPass() && hash.equals(resourceFile.getHash());
	}

	private static void download(String url, String path) throws CBException {
		new CBHttpRequestImp(new HttpGet(url)).fileRequest(path, null);
	}

	/**
	 * @return 校验通过的清单，否则null
	 */
	private static JSONObject readManifest(String path) {
		CBResourceFile resourceFile = new CBResourceFile(path);
		if (!resourceFile.isPass()) {
			return null;
		}
		try {
			String text = new String(CBStreamOperator.getInputStreamBytes(resourceFile.getData()), "UTF-8");
			// 数据部分以签名注释的前缀"/*"结尾
			return new JSONObject(text.substring(0, text.lastIndexOf("/*")));
		} catch (Exception e) {
			CBLogger.t(e);
			return null;
		}
	}
}
