package com.garsadex.stubs.mdm;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A tiny reader and writer of XML property lists for the MDM server stand-in, on the JDK's DOM only. Values are
 * plain Java objects: a dict is a Map (keys kept in order), an array a List, and string, integer (Long), real
 * (Double), true/false (Boolean) and data (byte[]). A date is read as its text.
 */
final class Plist {

	private Plist() {
	}

	/** Parses a plist document (or a bare value element) and returns its root value. */
	static Object parse(byte[] xml) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setCoalescing(true);
			factory.setIgnoringComments(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// The DOCTYPE names the public plist DTD; it is resolved to nothing instead of being fetched.
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			Element root = builder.parse(new ByteArrayInputStream(xml)).getDocumentElement();
			if ("plist".equals(root.getTagName())) {
				List<Element> children = children(root);
				if (children.isEmpty()) {
					throw new IOException("empty plist");
				}
				root = children.get(0);
			}
			return value(root);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("not a plist: " + e.getMessage(), e);
		}
	}

	/** Parses a plist whose root must be a dict. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> parseDict(byte[] xml) throws IOException {
		Object root = parse(xml);
		if (!(root instanceof Map)) {
			throw new IOException("plist root is not a dict");
		}
		return (Map<String, Object>) root;
	}

	private static Object value(Element e) throws IOException {
		String tag = e.getTagName();
		String text = e.getTextContent();
		switch (tag) {
		case "dict": {
			Map<String, Object> dict = new LinkedHashMap<String, Object>();
			List<Element> children = children(e);
			for (int i = 0; i + 1 < children.size(); i += 2) {
				if (!"key".equals(children.get(i).getTagName())) {
					throw new IOException("expected <key> in <dict>");
				}
				dict.put(children.get(i).getTextContent(), value(children.get(i + 1)));
			}
			return dict;
		}
		case "array": {
			List<Object> list = new ArrayList<Object>();
			for (Element child : children(e)) {
				list.add(value(child));
			}
			return list;
		}
		case "string":
		case "date":
			return text;
		case "integer":
			return Long.valueOf(text.trim());
		case "real":
			return Double.valueOf(text.trim());
		case "true":
			return Boolean.TRUE;
		case "false":
			return Boolean.FALSE;
		case "data":
			return Base64.getMimeDecoder().decode(text.trim());
		default:
			throw new IOException("unknown plist element <" + tag + ">");
		}
	}

	private static List<Element> children(Element parent) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				list.add((Element) nodes.item(i));
			}
		}
		return list;
	}

	/** The whole plist document of a value, UTF-8. */
	static byte[] toXml(Object root) {
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" "
				+ "\"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n<plist version=\"1.0\">\n");
		write(out, root);
		out.append("</plist>\n");
		return out.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static void write(StringBuilder out, Object v) {
		if (v instanceof Map) {
			out.append("<dict>\n");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				out.append("<key>").append(escape(String.valueOf(e.getKey()))).append("</key>\n");
				write(out, e.getValue());
			}
			out.append("</dict>\n");
		} else if (v instanceof List) {
			out.append("<array>\n");
			for (Object item : (List<?>) v) {
				write(out, item);
			}
			out.append("</array>\n");
		} else if (v instanceof Boolean) {
			out.append((Boolean) v ? "<true/>\n" : "<false/>\n");
		} else if (v instanceof Integer || v instanceof Long) {
			out.append("<integer>").append(v).append("</integer>\n");
		} else if (v instanceof Number) {
			out.append("<real>").append(v).append("</real>\n");
		} else if (v instanceof byte[]) {
			out.append("<data>").append(Base64.getEncoder().encodeToString((byte[]) v)).append("</data>\n");
		} else {
			out.append("<string>").append(escape(v == null ? "" : v.toString())).append("</string>\n");
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A new dict from key/value pairs. */
	static Map<String, Object> dict(Object... keysAndValues) {
		Map<String, Object> dict = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			dict.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return dict;
	}

	/** A value as text: strings as they are, numbers in decimal, absent as "". */
	static String string(Map<String, Object> dict, String key) {
		Object v = dict.get(key);
		return v == null || v instanceof Map || v instanceof List || v instanceof byte[] ? "" : v.toString();
	}

	/** An integer value, or the fallback when absent or not a number. */
	static long number(Map<String, Object> dict, String key, long fallback) {
		Object v = dict.get(key);
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		try {
			return v instanceof String ? Long.parseLong(((String) v).trim()) : fallback;
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
