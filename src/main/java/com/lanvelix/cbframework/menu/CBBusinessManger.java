/*
 * Keeps each page's business version and update parameters as attributes of page elements in an
 * in-memory dom4j document loaded from business.xml under PATH_RELEASE. initialization must run
 * first; every accessor is synchronized on the class and finds pages by a normalized key.
 * setBusinessVersion and the array form of setUpdateParams rewrite the file; the single-item form
 * changes only the document until a later store.
 */
package com.lanvelix.cbframework.menu;

import com.lanvelix.cbframework.CBConstant;
import com.lanvelix.cbframework.common.util.CBStreamOperator;
import com.lanvelix.cbframework.log.CBLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * 业务管理：记录各页面的业务版本和更新参数，保存在PATH_RELEASE下的business.xml中
 * 
 * <pre>
 * &lt;business&gt;&lt;page url="index.html" version="1.0.0.0.0.1" update="i,d,,100"/&gt;&lt;/business&gt;
 * </pre>
 * 
 * 更新参数为4项：[1]状态(r 需更新, i 更新中, d 完成, f 失败)，[3]进度百分比。<br>
 * 页面可用菜单的url("html|index.html")或页面路径("index.html")指定。
 */
public class CBBusinessManger {

	/**
	 * Used when a page has no update attribute; it is cloned before each change so the shared
	 * array is never modified.
	 */
	private static final String[] DEFAULT_UPDATE_PARAMS = { "i", "r", "", "0" };

	private static Document business;

	public static synchronized void initialization() throws DocumentException {
		File file = new File(CBConstant.PATH_RELEASE + CBConstant.FILE_MANIFEST_BUSINESS);
		// A missing file starts an empty document with root CBConstant.BUSINESS; a file that
		// cannot be parsed throws DocumentException.
		business = file.isFile() ? new SAXReader().read(file) : DocumentHelper.createDocument(DocumentHelper.createElement(CBConstant.BUSINESS));
	}

	/**
	 * 取页面路径
	 * 
	 * @param url
	 *            页面路径或菜单url(类型|路径)
	 * @param type
	 *            页面类型，如"html"
	 * @param menuUrl
	 *            为true时url必须是带类型的菜单url
	 * @return 页面路径，类型不符时为null
	 */
	public static String getUniformUrl(String url, String type, boolean menuUrl) {
		if (url == null) {
			return null;
		}
		// ("html|/a.html", "html", true) gives "a.html"; ("js|x", "html", false) gives null;
		// ("index.html", "html", true) gives null; ("index.html", "html", false) gives
		// "index.html".
		int separator = url.indexOf('|');
		if (separator != -1) {
			if (!type.equals(url.substring(0, separator))) {
				return null;
			}
			url = url.substring(separator + 1);
		} else if (menuUrl) {
			return null;
		}
		// Leading slashes are stripped so that "/index.html" and "index.html" map to the same key.
		while (url.startsWith("/")) {
			url = url.substring(1);
		}
		return url;
	}

	/**
	 * @return 页面的业务版本，新页面为""
	 */
	public static synchronized String getBusinessVersion(String url) {
		Element page = findPage(url);
		return page == null ? "" : page.attributeValue("version", "");
	}

	public static synchronized void setBusinessVersion(String url, String version) {
		page(url).addAttribute("version", version);
		store();
	}

	/**
	 * @return 页面的更新参数，未知页面为null
	 */
	public static synchronized String[] getUpdateParams(String url) {
		Element page = findPage(url);
		String update = page == null ? null : page.attributeValue("update");
		// The limit -1 keeps trailing empty items: "r,,," gives four entries, while a plain split
		// would give just ["r"].
		return update == null ? null : update.split(",", -1);
	}

	public static synchronized void setUpdateParams(String url, String[] params) {
		page(url).addAttribute("update", makeUpdateString(params));
		store();
	}

	public static synchronized void setUpdateParams(String url, int index, String value) {
		String[] params = getUpdateParams(url);
		if (params == null) {
			params = DEFAULT_UPDATE_PARAMS.clone();
		}
		// The index is not range-checked; an index past the end of a shorter stored list throws
		// ArrayIndexOutOfBoundsException.
		params[index] = value;
		page(url).addAttribute("update", makeUpdateString(params));
	}

	public static String makeUpdateString(String[] params) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < params.length; i++) {
			// Items are joined with commas and nothing is escaped, so a value containing "," reads
			// back as extra items.
			builder.append(i == 0 ? "" : ",").append(params[i]);
		}
		return builder.toString();
	}

	private static String key(String url) {
		String uniformUrl = getUniformUrl(url, "html", false);
		// A url of another type, such as "js|x", gets null from getUniformUrl and is used
		// unchanged as its own key.
		return uniformUrl == null ? url : uniformUrl;
	}

	private static Element findPage(String url) {
		String key = key(url);
		for (Element page : business.getRootElement().elements("page")) {
			// A linear scan in which the first page with a matching url wins.
			if (key.equals(page.attributeValue("url"))) {
				return page;
			}
		}
		return null;
	}

	private static Element page(String url) {
		Element page = findPage(url);
		if (page == null) {
			// A missing page is created under its normalized key; it reaches the file only when
			// store() later runs.
			page = business.getRootElement().addElement("page").addAttribute("url", key(url));
		}
		return page;
	}

	private static void store() {
		OutputStream outputStream = null;
		try {
			// Rewrites the whole file, pretty-printed, each time; errors are only logged, and the
			// in-memory document keeps the change.
			outputStream = new FileOutputStream(CBConstant.PATH_RELEASE + CBConstant.FILE_MANIFEST_BUSINESS);
			XMLWriter writer = new XMLWriter(outputStream, OutputFormat.createPrettyPrint());
			writer.write(business);
			writer.flush();
		} catch (Exception e) {
			CBLogger.t(e);
		} finally {
			CBStreamOperator.close(outputStream);
		}
	}
}
