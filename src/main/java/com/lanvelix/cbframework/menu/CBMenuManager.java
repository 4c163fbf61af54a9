/*
 * Holds the menu document read from menu.xml under PATH_RELEASE, or a fresh document with a
 * "menus" root when the file is missing, and announces it with EVENT_MENU_READY. Callers flag
 * changed elements with markChange, then call notifyChange once to publish the batch; storeMenu
 * writes the document back. Every method is synchronized on the class.
 */
package com.lanvelix.cbframework.menu;

import com.lanvelix.cbframework.CBConstant;
import com.lanvelix.cbframework.common.util.CBStreamOperator;
import com.lanvelix.cbframework.log.CBLogger;
import com.lanvelix.cbframework.messagecenter.CBMessageCenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.XMLWriter;
import org.dom4j.io.SAXReader;

/**
 * 菜单管理：PATH_RELEASE下的menu.xml，菜单为&lt;menu url="html|index.html" version="..."/&gt;
 */
public class CBMenuManager {

	private static Document menu;

	/** 标记了变化、尚未通知的菜单 */
	private static final List<Element> changedMenus = new ArrayList<Element>();

	public static synchronized void initialization() throws DocumentException {
		File file = new File(CBConstant.PATH_RELEASE + CBConstant.FILE_MENU);
		menu = file.isFile() ? new SAXReader().read(file) : DocumentHelper.createDocument(DocumentHelper.createElement("menus"));
		// The event is raised inside the synchronized initialization, so listeners see the fully
		// loaded document.
		CBMessageCenter.riseFrameworkEvent(CBMessageCenter.EVENT_MENU_READY, menu.getRootElement());
	}

	public static synchronized Element getRootMenu() {
		return menu.getRootElement();
	}

	@SuppressWarnings("unchecked")
	public static synchronized List<Element> getMenusByXPath(String xpath) {
		// The cast assumes the XPath selects only elements; attribute or text results fail with
		// ClassCastException when read as Element.
		return (List<Element>) (List<?>) menu.selectNodes(xpath);
	}

	/**
	 * 给菜单加上变化标记(change="1")
	 */
	public static synchronized void markChange(Element element) {
		element.addAttribute("change", "1");
		// The contains check keeps an element from being queued twice; the change="1" attribute
		// stays on the element after notification.
		if (!changedMenus.contains(element)) {
			changedMenus.add(element);
		}
	}

	/**
	 * 把标记了变化的菜单发给MenuEventListener.onMenuDataChange
	 */
	public static synchronized void notifyChange() {
		// A copy is sent so that clearing the pending list does not empty what listeners received;
		// with nothing marked, an empty list is sent.
		CBMessageCenter.riseFrameworkEvent(CBMessageCenter.EVENT_MENU_DATA_CHANGE, new ArrayList<Element>(changedMenus));
		changedMenus.clear();
	}

	/**
	 * 把菜单保存到menu.xml
	 */
	public static synchronized void storeMenu() {
		OutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(CBConstant.PATH_RELEASE + CBConstant.FILE_MENU);
			// Written without pretty formatting, unlike business.xml; errors are only logged.
			XMLWriter writer = new XMLWriter(outputStream);
			writer.write(menu);
			writer.flush();
		} catch (Exception e) {
			CBLogger.t(e);
		} finally {
			CBStreamOperator.close(outputStream);
		}
	}
}
