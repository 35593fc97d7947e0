package com.garsadex.vpn.client.service.utils;

import com.garsadex.vpn.client.service.utils.logger.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Turns the gateway's XML documents into nested maps.
 *
 * The returned map holds one entry, named after the root element. An element without attributes
 * and without child elements becomes its text (a String, empty for an empty element). Any other
 * element becomes a HashMap that holds its attributes as String values and its child elements
 * under their names; a name that occurs more than once holds an ArrayList of the values, in
 * document order. Callers therefore read attributes and child elements the same way.
 */
public final class ConfigParser {

    private static final String TAG = "ConfigParser";

    private ConfigParser() {
    }

    /**
     * Returns null when the text is empty or is not well-formed XML.
     */
    public static Map<String, Object> parse(String xml) {
        if (xml == null) {
            return null;
        }
        String text = xml.trim();
        if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
            text = text.substring(1);
        }
        if (text.length() == 0) {
            return null;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(false);
            factory.setValidating(false);
            factory.setIgnoringComments(true);
            factory.setCoalescing(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // External entities and DTDs are never fetched.
            builder.setEntityResolver(new EmptyEntityResolver());
            Document document = builder.parse(new InputSource(new StringReader(text)));
            Element root = document.getDocumentElement();
            if (root == null) {
                return null;
            }
            HashMap<String, Object> result = new HashMap<String, Object>();
            result.put(root.getTagName(), convert(root));
            return result;
        } catch (Exception e) {
            Log.logErrorThrowable(TAG, "parse xml fail", e);
            return null;
        }
    }

    private static Object convert(Element element) {
        NamedNodeMap attributes = element.getAttributes();
        NodeList nodes = element.getChildNodes();
        boolean hasChildElements = false;
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                hasChildElements = true;
            } else if (node.getNodeType() == Node.TEXT_NODE
                    || node.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(node.getNodeValue());
            }
        }
        int attributeCount = attributes == null ? 0 : attributes.getLength();
        if (!hasChildElements && attributeCount == 0) {
            return text.toString();
        }

        HashMap<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < attributeCount; i++) {
            Node attribute = attributes.item(i);
            map.put(attribute.getNodeName(), attribute.getNodeValue());
        }
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element child = (Element) node;
            String name = child.getTagName();
            Object value = convert(child);
            Object existing = map.get(name);
            if (existing == null) {
                map.put(name, value);
            } else if (existing instanceof RepeatedElements) {
                ((RepeatedElements) existing).add(value);
            } else {
                RepeatedElements list = new RepeatedElements();
                list.add(existing);
                list.add(value);
                map.put(name, list);
            }
        }
        return map;
    }

    /**
     * The list that holds the values of a repeated element, kept apart from an attribute value.
     */
    static final class RepeatedElements extends ArrayList<Object> {
        private static final long serialVersionUID = 1L;
    }

    /**
     * Resolves every external entity to an empty document.
     */
    static final class EmptyEntityResolver implements EntityResolver {
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            return new InputSource(new StringReader(""));
        }
    }

    /**
     * The JSON counterpart used by the auth and MDM code; see parser.JsonParser.
     */
    public static final class JsonParser {

        private JsonParser() {
        }

        public static Map<String, Object> parse(String text) {
            return com.garsadex.vpn.client.service.utils.parser.JsonParser.parse(text);
        }
    }
}
