package com.garsadex.vpn.client.service.utils.plist;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Reads XML property lists into ConfigItem trees. The plist DTD is never fetched.
 */
public final class PlistParser {

    private PlistParser() {
    }

    /**
     * Parses an XML property list and returns its root value (usually a PlistDict).
     */
    public static ConfigItem parse(byte[] bytes) throws IOException, PlistException,
            ParseException, ParserConfigurationException, SAXException {
        if (bytes == null || bytes.length == 0) {
            throw new PlistException("empty property list");
        }
        if (bytes.length >= 6 && new String(bytes, 0, 6, "US-ASCII").equals("bplist")) {
            throw new PlistException("binary property lists are not supported");
        }

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(false);
        factory.setValidating(false);
        factory.setIgnoringComments(true);
        factory.setCoalescing(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // The DOCTYPE names the public plist DTD; it is resolved to nothing instead of being downloaded.
        builder.setEntityResolver(new EmptyEntityResolver());
        Document document = builder.parse(new ByteArrayInputStream(bytes));

        Element root = document.getDocumentElement();
        if (root == null) {
            throw new PlistException("no root element");
        }
        if (!"plist".equals(root.getTagName())) {
            // A bare value element without the plist wrapper is accepted as the root value.
            return parseElement(root);
        }
        List<Element> children = childElements(root);
        if (children.isEmpty()) {
            throw new PlistException("plist element is empty");
        }
        return parseElement(children.get(0));
    }

    private static ConfigItem parseElement(Element element) throws PlistException, ParseException {
        String tag = element.getTagName();
        if ("dict".equals(tag)) {
            PlistDict dict = new PlistDict();
            List<Element> children = childElements(element);
            for (int i = 0; i < children.size(); i++) {
                Element keyElement = children.get(i);
                if (!"key".equals(keyElement.getTagName())) {
                    throw new PlistException("expected <key> in <dict>, found <" + keyElement.getTagName() + ">");
                }
                if (i + 1 >= children.size()) {
                    throw new PlistException("missing value for key " + textOf(keyElement));
                }
                i++;
                dict.put(textOf(keyElement), parseElement(children.get(i)));
            }
            return dict;
        }
        if ("array".equals(tag)) {
            List<Element> children = childElements(element);
            ConfigItem[] items = new ConfigItem[children.size()];
            for (int i = 0; i < items.length; i++) {
                items[i] = parseElement(children.get(i));
            }
            return new PlistArray(items);
        }
        if ("string".equals(tag) || "date".equals(tag) || "key".equals(tag)) {
            return new PlistString(textOf(element));
        }
        if ("integer".equals(tag)) {
            String text = textOf(element).trim();
            try {
                return NSNumber.fromLong(Long.parseLong(text));
            } catch (NumberFormatException e) {
                throw new ParseException("bad integer: " + text, 0);
            }
        }
        if ("real".equals(tag)) {
            String text = textOf(element).trim();
            try {
                return NSNumber.fromDouble(Double.parseDouble(text));
            } catch (NumberFormatException e) {
                throw new ParseException("bad real: " + text, 0);
            }
        }
        if ("true".equals(tag)) {
            return NSNumber.fromBoolean(true);
        }
        if ("false".equals(tag)) {
            return NSNumber.fromBoolean(false);
        }
        if ("data".equals(tag)) {
            try {
                return PlistData.fromBase64(textOf(element));
            } catch (IllegalArgumentException e) {
                throw new ParseException("bad data: " + e.getMessage(), 0);
            }
        }
        throw new PlistException("unknown plist element <" + tag + ">");
    }

    private static List<Element> childElements(Element parent) {
        List<Element> result = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                result.add((Element) node);
            }
        }
        return result;
    }

    private static String textOf(Element element) {
        StringBuilder text = new StringBuilder();
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(node.getNodeValue());
            }
        }
        return text.toString();
    }

    /**
     * Resolves every external entity, such as the plist DTD, to an empty document.
     */
    static final class EmptyEntityResolver implements EntityResolver {
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            return new InputSource(new StringReader(""));
        }
    }
}
