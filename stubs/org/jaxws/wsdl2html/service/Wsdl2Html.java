/*
 * Stand-in for the wsdl2html library, which the Maven registry reachable here does not serve:
 * it documents a WSDL 1.1 file with the JDK's own XML APIs.
 */
package org.jaxws.wsdl2html.service;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Wsdl2Html
{
    private static final String WSDL = "http://schemas.xmlsoap.org/wsdl/";
    private static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public static String generateHtml(String wsdlUrl) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element definitions = factory.newDocumentBuilder().parse(wsdlUrl).getDocumentElement();

        List<Element> services = children(definitions, WSDL, "service");
        String name = escape((services.isEmpty() ? definitions : services.get(0)).getAttribute("name"));
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>")
            .append(name).append("</title></head><body>\n<h1>").append(name).append("</h1>\n<p>Target namespace: ")
            .append(escape(definitions.getAttribute("targetNamespace"))).append("</p>\n");
        for (Element portType : children(definitions, WSDL, "portType"))
        {
            html.append("<h2>").append(escape(portType.getAttribute("name"))).append("</h2>\n");
            for (Element operation : children(portType, WSDL, "operation"))
            {
                html.append("<h3>").append(escape(operation.getAttribute("name"))).append("</h3>\n");
                for (Element documentation : children(operation, WSDL, "documentation"))
                    html.append("<p>").append(escape(documentation.getTextContent().trim())).append("</p>\n");
                for (String direction : new String[] {"input", "output"})
                    for (Element io : children(operation, WSDL, direction))
                        appendMessage(html, definitions, direction, io.getAttribute("message"));
            }
        }
        return html.append("</body></html>\n").toString();
    }

    // Lists a message's parts, each with its element or type and that element's fields.
    private static void appendMessage(StringBuilder html, Element definitions, String direction, String message)
    {
        html.append("<p>").append(direction).append(": ").append(escape(message)).append("</p>\n<ul>\n");
        for (Element found : named(definitions, WSDL, "message", message))
            for (Element part : children(found, WSDL, "part"))
            {
                String element = part.getAttribute("element");
                html.append("<li>").append(escape(part.getAttribute("name"))).append(": ")
                    .append(escape(element.isEmpty() ? part.getAttribute("type") : element))
                    .append(fields(definitions, element)).append("</li>\n");
            }
        html.append("</ul>\n");
    }

    // The fields of an element declared in the types schema: its complex type is inline, or named in the same schema.
    private static StringJoiner fields(Element definitions, String element)
    {
        StringJoiner fields = new StringJoiner(", ", " (", ")").setEmptyValue("");
        for (Element types : children(definitions, WSDL, "types"))
            for (Element schema : children(types, XSD, "schema"))
                for (Element declared : named(schema, XSD, "element", element))
                {
                    List<Element> complexTypes = declared.hasAttribute("type")
                        ? named(schema, XSD, "complexType", declared.getAttribute("type"))
                        : children(declared, XSD, "complexType");
                    for (Element complexType : complexTypes)
                        for (Node group = complexType.getFirstChild(); group != null; group = group.getNextSibling())
                            if (group instanceof Element)
                                for (Element field : children((Element) group, XSD, "element"))
                                    fields.add(escape(field.getAttribute("name") + ": " + field.getAttribute("type")));
                }
        return fields;
    }

    // The children named by the local part of a qualified name such as "tns:GetQuote".
    private static List<Element> named(Element parent, String namespace, String localName, String qualifiedName)
    {
        List<Element> found = children(parent, namespace, localName);
        found.removeIf(child -> !child.getAttribute("name").equals(qualifiedName.substring(qualifiedName.indexOf(':') + 1)));
        return found;
    }

    private static List<Element> children(Element parent, String namespace, String localName)
    {
        List<Element> found = new ArrayList<>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
            if (child instanceof Element && namespace.equals(child.getNamespaceURI()) && localName.equals(child.getLocalName()))
                found.add((Element) child);
        return found;
    }

    private static String escape(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
