/*
 * Drives the XmlDocGenerator command line end to end by starting it as a separate JVM inside a
 * temporary folder, writing its input files there first. It then checks the exit code, the text on
 * standard output or error, and the HTML file written beside the input. The tests share one
 * helper, run, which stores the child's stdout and stderr in fields that the asserts read right
 * after the call. The exit codes they expect are 0 for success and help, 1 for usage errors and 2
 * for failed operations.
 */
package com.solvilix.paymentintegrations.tools.wsdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XmlDocGeneratorTest
{
    /**
     * Each test gets a fresh root folder, which is also the child's working directory, so the bare
     * file names passed as arguments resolve inside it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Holds the output of the latest run only, because each call overwrites it.
     */
    private String out;
    private String err;

    // Runs the tool in a child JVM inside the temporary folder; returns its exit code.
    private int run(String... args) throws Exception
    {
        // The running JVM's own java binary and class path let the child load the same compiled
        // XmlDocGenerator and its dependencies.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"), XmlDocGenerator.class.getName()));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).directory(folder.getRoot()).start();
        // Both streams are read to their end before waitFor, decoded with the platform default
        // charset.
        out = new String(process.getInputStream().readAllBytes());
        err = new String(process.getErrorStream().readAllBytes());
        return process.waitFor();
    }

    @Test
    public void wsdlBecomesHtmlBesideIt() throws Exception
    {
        // GetQuote has only an input and ListSymbols only an output, and both name message In. Its
        // part body points at element Ask, whose inline complex type holds one field, symbol.
        Files.writeString(folder.newFile("quotes.wsdl").toPath(),
            "<definitions name='Quotes' targetNamespace='urn:q' xmlns='http://schemas.xmlsoap.org/wsdl/'"
            + " xmlns:s='http://www.w3.org/2001/XMLSchema' xmlns:q='urn:q'><types><s:schema targetNamespace='urn:q'>"
            + "<s:element name='Ask'><s:complexType><s:sequence><s:element name='symbol' type='s:string'/></s:sequence>"
            + "</s:complexType></s:element></s:schema></types><message name='In'><part name='body' element='q:Ask'/></message>"
            + "<portType name='P'><operation name='GetQuote'><input message='q:In'/></operation>"
            + "<operation name='ListSymbols'><output message='q:In'/></operation></portType></definitions>");
        assertEquals(0, run("-w", "quotes.wsdl"));
        // The output keeps the input's base name with an .html extension, so quotes.wsdl gives
        // quotes.html.
        String html = Files.readString(folder.getRoot().toPath().resolve("quotes.html"));
        for (String expected : new String[] {"GetQuote", "ListSymbols", "output: q:In", "body: q:Ask", "symbol: s:string"})
            assertTrue(html, html.contains(expected));
    }

    @Test
    public void xmlBecomesHtmlThroughXslt() throws Exception
    {
        // Only item has a template, so each item becomes an li element.
        Files.writeString(folder.newFile("style.xsl").toPath(),
            "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
            + "<xsl:template match='item'><li><xsl:value-of select='.'/></li></xsl:template></xsl:stylesheet>");
        Files.writeString(folder.newFile("data.xml").toPath(), "<items><item>apple</item><item>pear</item></items>");
        assertEquals(0, run("-x", "style.xsl", "data.xml"));
        // Only the end of the output is checked, so anything the serializer writes before the
        // elements does not matter.
        assertTrue(Files.readString(folder.getRoot().toPath().resolve("data.html")).endsWith("<li>apple</li><li>pear</li>"));
    }

    @Test
    public void helpPrintsUsage() throws Exception
    {
        assertEquals(0, run("-h"));
        assertTrue(out.contains("Usage: wsdl-doc-gen -w"));
    }

    @Test
    public void usageErrorsExitOne() throws Exception
    {
        // With no arguments only the exit code is checked. The loop covers an extra file after -w,
        // a missing XML file after -x, and an unknown option.
        assertEquals(1, run());
        for (String[] args : new String[][] {{"-w", "a.wsdl", "b.wsdl"}, {"-x", "style.xsl"}, {"-q"}})
        {
            assertEquals(1, run(args));
            assertTrue(err.contains("Error: Invalid input parameter"));
        }
    }

    @Test
    public void failingOperationsExitTwo() throws Exception
    {
        // This stylesheet only needs to parse, because every case that uses it fails on its XML
        // input.
        Files.writeString(folder.newFile("style.xsl").toPath(),
            "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'/>");
        // The root element is never closed, which produces the parser's entity message.
        Files.writeString(folder.newFile("bad.wsdl").toPath(), "<definitions>");
        // ext.xml declares an external DTD, and a.dtd is created below, so the expected
        // accessExternalDTD reason means the load is refused, not that the file is missing.
        Files.writeString(folder.newFile("ext.xml").toPath(), "<!DOCTYPE a SYSTEM 'a.dtd'><a/>");
        // These files are empty, so their cases fail on the extension or base-name checks rather
        // than on a missing file.
        for (String name : new String[] {"service.txt", ".wsdl", "data", ".xml", "a.dtd"})
            folder.newFile(name);
        // Each row gives a fragment of the expected reason, followed by the arguments.
        String[][] cases = {
            {"WSDL input file 'none.wsdl'", "-w", "none.wsdl"},
            {"Missing valid input filename extension", "-w", "service.txt"},
            {"without a basename", "-w", ".wsdl"},
            {"must start and end within the same entity", "-w", "bad.wsdl"},
            {"XSLT file 'none.xsl'", "-x", "none.xsl", "ext.xml"},
            {"XML input file 'none.xml'", "-x", "style.xsl", "none.xml"},
            {"without an extension", "-x", "style.xsl", "data"},
            {"without a basename", "-x", "style.xsl", ".xml"},
            {"accessExternalDTD", "-x", "style.xsl", "ext.xml"}};
        for (String[] c : cases)
        {
            // The first argument after the option serves as the assertion message. The sublist
            // drops the expected text so only the arguments are passed.
            assertEquals(c[2], 2, run(List.of(c).subList(1, c.length).toArray(new String[0])));
            assertTrue(err, err.contains("Error: Operation failed. [Reason: ") && err.contains(c[0]));
        }
    }
}
