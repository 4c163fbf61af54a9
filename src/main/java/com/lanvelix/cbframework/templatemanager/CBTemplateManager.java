/*
 * Serves encrypted, signed page templates kept under the release directory and refreshes them
 * through background download tasks. A template URL is first mapped to a local file name by
 * hashing. getTemplateByUrl then either verifies and decrypts the local copy and calls the
 * listener at once, or hands the request to a fetch or load task, which calls readTemplate after
 * downloading. updateTemplate drives an explicit refresh, recording status and progress in the
 * menu's update parameters and reporting through TemplateUpdateListener. Every task goes into the
 * "templateupdate" group that the singleton registers when it is created.
 */
package com.lanvelix.cbframework.templatemanager;

import com.lanvelix.cbframework.CBConstant;
import com.lanvelix.cbframework.common.exception.CBException;
import com.lanvelix.cbframework.common.exception.CBInvalidParameterException;
import com.lanvelix.cbframework.common.menu.CBMenuConst;
import com.lanvelix.cbframework.common.security.CB3Des;
import com.lanvelix.cbframework.common.util.CBConverter;
import com.lanvelix.cbframework.common.util.CBHash;
import com.lanvelix.cbframework.common.util.CBStreamOperator;
import com.lanvelix.cbframework.common.util.CBVersionCodeUtil;
import com.lanvelix.cbframework.log.CBLogger;
import com.lanvelix.cbframework.menu.CBBusinessManger;
import com.lanvelix.cbframework.menu.CBMenuManager;
import com.lanvelix.cbframework.security.CBClientKeyStore;
import com.lanvelix.cbframework.taskexecutor.CBTaskExecuteService;
import com.lanvelix.cbframework.taskexecutor.CBTaskGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.concurrent.Executors;

import org.dom4j.Element;

public enum CBTemplateManager implements CBMenuConst {
	INSTANCE;

	CBTemplateManager() {
		// Every task this class submits goes to this group, which is backed by a fixed pool of
		// three threads.
		CBTaskExecuteService.addTaskGroup("templateupdate", new CBTaskGroup(Executors.newFixedThreadPool(3)));
	}

	// 这里使用缓存
	private static final byte[] htmlKey = CBClientKeyStore.INSTANCE.getEncryptKey("html");

	/**
	 * 根据传入的模板本地路径(不包括根)读取模板, 进行解密操作后返回模板内容.<br>
	 * 文件校验失败或版本号与业务版本不一致时, 标记菜单需要更新并返回提醒信息.<br>
	 * 读取文件内容出现问题或解密出现问题时抛出异常.<br>
	 * 
	 * @param path
	 *            模板的本地路径.
	 * @param businessVersion
	 *            业务版本.
	 * @return 解密处理后的内容.
	 * @throws Exception
	 */
	static String readTemplate(String path, String businessVersion) throws Exception {
		CBResourceFile rf = new CBResourceFile(CBConstant.PATH_RELEASE + path);
		// Verification is repeated here because the download listeners call this method without
		// checking the file first. On a bad signature or a version mismatch the method returns a
		// notice string in place of the content and does not throw.
		if (!rf.isPass() || CBVersionCodeUtil.compareVersionCode(rf.getVersionCode(), businessVersion) != 0) {
			// 文件被损坏或版本不一致, 修改菜单的更新参数并返回提醒.

			// 1.修改菜单文件中该菜单的参数
			CBBusinessManger.setUpdateParams(path, 0, "b");

			// 2.对url以html开头的菜单, 加CHANGE
			for (Element e : CBMenuManager.getMenusByXPath(String.format("//%s[starts-with(@%s,'%s%s')]", "menu", "url", "html", "|"))) {
				// Every menu whose url attribute starts with "html|" is marked as changed, not
				// only the menu for this path.
				CBMenuManager.markChange(e);
			}
			// 3.更新菜单
			CBMenuManager.notifyChange();

			return "文件损坏!";
		}

		InputStream bis = rf.getData();
		byte[] encryptedBuffer = CBStreamOperator.getInputStreamBytes(bis);
		// The payload is the 3DES-encrypted template. It is decrypted with the cached html key and
		// turned into a String using the platform default charset.
		byte[] decryptedBuffer = CB3Des.decrypt(encryptedBuffer, htmlKey);
		return new String(decryptedBuffer);
	}

	/**
	 * Maps a template URL to its local relative path. After normalizing, the folder part is kept
	 * and the file name is replaced by the hex SHA-1 of the name's bytes followed by the html
	 * encryption key. For example, a normalized "dir/page" keeps "dir/" and gets a hex digest as
	 * its name. A null URL comes back as null. On an exception the result is whatever file name
	 * had been computed up to that point.
	 */
	public static String convertTemplateUrl(String strUrl) {
		if (strUrl != null) {
			String strHtml = "html";

			// 文件夹路径
			String strFolderPath = "";
			// 文件名称(非hash值)
			String strFileName = strUrl;
			byte[] fileNameBuffer;

			try {
				strUrl = CBBusinessManger.getUniformUrl(strUrl, strHtml, false);
				strFileName = strUrl;

				int indexPos = strUrl.lastIndexOf("/");
				// 未找到分割符说明URL是个文件名，不是路径形式，反之为路径形式
				strFolderPath = indexPos == -1 ? "" : strUrl.substring(0, indexPos + 1);

				strFileName = indexPos != -1 ? strUrl.substring(indexPos + 1) : strUrl;

				fileNameBuffer = strFileName.getBytes();

				// Fixed to SHA-1, so the switch below always takes its first branch.
				int hashType = CBHash.TYPE_SHA1;

				ByteArrayOutputStream os = new ByteArrayOutputStream();
				os.write(fileNameBuffer);
				os.write(CBClientKeyStore.INSTANCE.getEncryptKey(strHtml));
				CBStreamOperator.close(os);

				switch (hashType) {
				case CBHash.TYPE_SHA1:
					// 获取hash后的模板名称
					strFileName = CBConverter.bytesToHex(CBHash.getHashByBytes(hashType, os.toByteArray()));
					strUrl = strFolderPath + strFileName;
					break;
				case 2:
					strFileName = CBConverter.bytesToHex(CBHash.getHashByBytes(1, os.toByteArray()));
					strUrl = strFolderPath + strFileName;
					break;
				default:
					strUrl = strFileName;
					break;
				}
			} catch (Exception e) {
				strUrl = strFileName;
				CBLogger.t(e);
			}
		}
		return strUrl;
	}

	/**
	 * 响应用户的获取模板的请求. 用户传入TemplateLoadedListener对象, 在模板读取完毕后, 会调用其onFinish方法返回html内容.<br>
	 * 逻辑如下:<br>
	 * 根据url得到租用版本号, 先判断模板本地文件是否存在,<br>
	 * 若存在再判断模板本地文件是否通过校验且与租用版本号一致,<br>
	 * 以上都满足, 则读取本地文件并且返回.<br>
	 * 其他情况, 加入下载任务后立即返回.
	 * 
	 * @param strUrl
	 *            模板的url
	 * @param provider
	 *            模板读取完毕的回调
	 * @return 出错时返回失败信息, 否则返回空字符串.
	 * @throws CBException
	 *             url为空时抛出
	 */

	public static String getTemplateByUrl(String strUrl, final TemplateLoadedListener provider) throws CBException {
		if (strUrl == null) {
			throw new CBInvalidParameterException("MPTM001");
		}

		String businessVersion;
		File file;

		// 目的文件名
		String newPath;
		try {
			// 租用的版本号
			businessVersion = CBBusinessManger.getBusinessVersion(strUrl);

			newPath = convertTemplateUrl(strUrl);

			file = new File(CBConstant.PATH_RELEASE + newPath);
			// There are three outcomes. A missing file queues a fetch task. A file that fails
			// verification or whose version differs from the business version queues a load task.
			// Otherwise the template is decrypted and delivered right away. Each of these returns
			// an empty string.
			if (file == null || !file.exists()) {
				// 文件不存在,向服务器请求文件
				CBTaskExecuteService.excute("templateupdate", new TemplateFetchTask(newPath, businessVersion, provider, strUrl));
				return "";
			}
			CBResourceFile rf = new CBResourceFile(CBConstant.PATH_RELEASE + newPath);
			if (!rf.isPass() || CBVersionCodeUtil.compareVersionCode(rf.getVersionCode(), businessVersion) != 0) {
				// 提交到模板更新任务组
				CBTaskExecuteService.excute("templateupdate", new TemplateLoadTask(newPath, businessVersion, provider, strUrl));
				return "";
			}

			// 到此为止,文件存在,版本一致,读取文件返回
			String strContent = readTemplate(newPath, businessVersion);
			provider.onFinish(strUrl, strContent);

		} catch (Exception e) {
			// Any exception, including one thrown by the listener, becomes a failure notice.
			return "页面加载失败!";
		} finally {
			CBStreamOperator.close(null);
		}
		return "";
	}

	public static void initialization() {

	}

	/**
	 * Receives the caller's URL together with the content, or a notice string in place of the
	 * content.
	 */
	public interface TemplateLoadedListener {
		void onFinish(String url, String content);
	}

	/**
	 * 模板更新的回调接口
	 */
	public interface TemplateUpdateListener {
		/**
		 * 开始准备下载
		 */
		void onStart();

		/**
		 * 模板更新的进度回调
		 * 
		 * @param percent
		 *            进度百分比
		 */
		void onProgress(int percent);

		/**
		 * 模板更新成功的回调.
		 */
		void onSuccess();

		/**
		 * 模板更新失败的回调
		 * 
		 * @param errorCode
		 *            错误码
		 */
		void onFailed(int errorCode);
	}

	// 菜单更新
	public static void updateTemplate(String url, String version, final TemplateUpdateListener listener) {
		CBLogger.d("更新模板,url=" + url);

		// 获取更新Url
		String uniformUrl = CBBusinessManger.getUniformUrl(url, "html", true);

		if (uniformUrl == null) {
			// 页面没找到或非html页面
			listener.onFailed(4001);
			return;
		}

		String[] updateParams;
		// Without a version, the stored update parameters decide. With one, a fresh parameter set
		// in state "r" forces the update.
		if (version == null) {
			// 取得更新信息列表.
			updateParams = CBBusinessManger.getUpdateParams(uniformUrl);
			// 判断得到的结果,如果结果为空,则返回错误!
			if (updateParams == null) {
				listener.onFailed(4002);
				return;
			}
		} else {
			//只要传了version就更新页面
			updateParams = new String[] { "i", "r", "", "0" };
		}

		// Only states "r" and "f" may start an update. The state becomes "i" with progress "0" and
		// is saved before onStart and before the task is queued.
		if ("r".equals(updateParams[1]) || "f".equals(updateParams[1])) {
			updateParams[1] = "i";
			updateParams[3] = "0";
			CBBusinessManger.setUpdateParams(url, updateParams);

			listener.onStart();

			String newPath = convertTemplateUrl(url);

			// 完成准备工作, 提交请求.
			CBTaskExecuteService.excute("templateupdate", new TemplateUpdateTask(newPath, updateParams, listener, uniformUrl, version));

		} else {
			// 不是需要更新的菜单
			listener.onFailed(4002);

			CBLogger.d("不是需要更新的菜单,updateParams=" + CBBusinessManger.makeUpdateString(updateParams));
		}
	}
}
