package gdzlib.xml;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * DOM helpers. Child elements are matched by their local name, so namespace prefixes such as
 * wfs: or gml: do not matter. A null parent gives null or an empty list.
 */
public class XMLTools {

    /**
     * Parses namespace aware.
     */
    public static Document parse(Reader reader) throws IOException, SAXException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            return factory.newDocumentBuilder().parse(new InputSource(reader));
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
    }

    /**
     * All child elements of parent, or only those with the given local name when name is not null.
     */
    public static List<Element> getChildNodes(Element parent, String name) {
        List<Element> children = new ArrayList<>();
        if (parent == null) {
            return children;
        }
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (name == null || name.equals(localName(node)))) {
                children.add((Element) node);
            }
        }
        return children;
    }

    public static List<Element> getChildNodes(Element parent) {
        return getChildNodes(parent, null);
    }

    /**
     * The index-th child element with the given local name, or null.
     */
    public static Element getChildNode(Element parent, String name, int index) {
        List<Element> children = getChildNodes(parent, name);
        return index < children.size() ? children.get(index) : null;
    }

    public static Element getChildNode(Element parent, int index) {
        return getChildNode(parent, null, index);
    }

    public static String escapeXML(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * The node as indented XML text.
     */
    public static String asString(Node node) throws TransformerException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(node), new StreamResult(writer));
        return writer.toString();
    }

    private static String localName(Node node) {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }
}
