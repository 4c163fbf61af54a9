/*
 * Renders a dom4j node as indented XML for logs, returning "" for null.
 */
package com.lanvelix.cbframework.common.util;

import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

import java.io.IOException;
import java.io.StringWriter;

public class CBXMLUtil {

	/**
	 * 缩进格式的XML文本（用于日志）
	 */
	public static String formatXML(Node node) {
		if (node == null) {
			return "";
		}
		StringWriter writer = new StringWriter();
		try {
			XMLWriter xmlWriter = new XMLWriter(writer, OutputFormat.createPrettyPrint());
			xmlWriter.write(node);
			xmlWriter.flush();
		} catch (IOException e) {
			// If pretty printing fails, it falls back to the node's compact asXML() text.
			return node.asXML();
		}
		return writer.toString();
	}
}
