/*
 * Renders a WSDL file, or an XML file run through an XSLT stylesheet, into an HTML file beside the
 * input. main picks the mode from the first argument, checks the argument count, and calls
 * wsdlToHtml or xsltTransformToHtml. Both methods check that their inputs exist and build the
 * output name by replacing the input's extension with ".html". main turns exceptions into a
 * message and exit code 2, and gives usage errors exit code 1.
 */
package com.solvilix.paymentintegrations.tools.wsdl;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.xml.XMLConstants;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.jaxws.wsdl2html.service.Wsdl2Html;

public class XmlDocGenerator
{
    /**
     * The name and version appear only in the usage banner printed by showUsage.
     */
    private static final String APP_NAME = "wsdl-doc-gen";
    private static final String APP_VERSION = "1.0";
    /**
     * Required suffix for -w input; it is matched case-sensitively, so "api.WSDL" is rejected.
     */
    private static final String VALID_WSDL_FILENAME_EXTENSION = ".wsdl";
    private static final String VALID_OUT_FILENAME_EXTENSION = ".html";

    private static void showUsage()
    {
        System.out.println("================================================");
        System.out.println(APP_NAME + " Version:" + APP_VERSION);
        System.out.println("Tool to convert WSDL or XML files to HTML");
        System.out.println(String.format("Usage: %s -w <filename>.wsdl <== to convert WSDL to HTML", APP_NAME));
        System.out.println(String.format("Usage: %s -x <xslt-file> <filename>.xml <== to convert XML to HTML using XSLT", APP_NAME));
        System.out.println("================================================");
    }
    
    /**
     * Also true for directories, since File.exists does not tell them apart from regular files.
     */
    private static boolean fileExists(String fileName)
    {
        return new File(fileName).exists();
    }
    
    private static boolean isEmptyString(String s)
    {
        return (s == null || s.isEmpty());
    }
    
    private static void wsdlToHtml(String inFileName) throws Exception
    {
        // Existence is checked before the extension, so a missing file reports
        // FileNotFoundException even when its name is also invalid.
        if (!fileExists(inFileName))
            throw new FileNotFoundException(String.format("Error: WSDL input file '%s'does not exist", inFileName));

        // check for wsdl file extension
        int wsdlFileNameMarkerLoc = inFileName.lastIndexOf(VALID_WSDL_FILENAME_EXTENSION);
        // The name must end in ".wsdl", so "report.wsdl" becomes "report.html" and "a.wsdl.bak" is rejected.
        if (!inFileName.endsWith(VALID_WSDL_FILENAME_EXTENSION))
            throw new IllegalArgumentException("Missing valid input filename extension " + VALID_WSDL_FILENAME_EXTENSION);

        // extract the file's basename
        String fileBaseName = inFileName.substring(0, wsdlFileNameMarkerLoc);
        // The name ".wsdl" alone leaves an empty base name and is rejected here.
        if (isEmptyString(fileBaseName))
            throw new IllegalArgumentException("Input filename without a basename is not allowed");

        // The output goes next to the input, so "svc/report.wsdl" writes "svc/report.html",
        // resolved against the working directory when relative.
        String outputFileName = fileBaseName + VALID_OUT_FILENAME_EXTENSION;
        // The generator receives a file: URL string built from the path rather than the plain
        // path.
        String html = Wsdl2Html.generateHtml(new File(inFileName).toURI().toURL().toString());

        // getBytes encodes with the platform default charset, and Files.write creates the file or
        // truncates an existing one.
        Files.write(Paths.get(outputFileName), html.getBytes());

        System.out.println("Info: WSDL to HTML rendering completed");    
    }
    
    private static void xsltTransformToHtml(String xsltFileName, String inFileName) throws Exception
    {
        // verify if xslt file exists
        if (!fileExists(xsltFileName))
            throw new FileNotFoundException(String.format("Error: XSLT file '%s'does not exist", xsltFileName));

        // verify if input xml file exists
        if (!fileExists(inFileName))
            throw new FileNotFoundException(String.format("Error: XML input file '%s'does not exist", inFileName));

        // Taking the last dot keeps inner dots in the base name, so "data.v1.xml" produces
        // "data.v1.html".
        int filenameExtLoc = inFileName.lastIndexOf(".");
        // A dot before the last separator belongs to a directory, so "build.d/data" on a '/'
        // system has no extension and is rejected.
        if (filenameExtLoc < 0 || filenameExtLoc < inFileName.lastIndexOf(File.separatorChar))
            throw new IllegalArgumentException("Input filename without an extension is not allowed");

        // extract the file's basename
        String fileBaseName = inFileName.substring(0, filenameExtLoc);
        // A name such as ".xml" puts the dot at position 0 and leaves an empty base name.
        if (isEmptyString(fileBaseName))
            throw new IllegalArgumentException("Input filename without a basename is not allowed");

        String outFileName = fileBaseName + VALID_OUT_FILENAME_EXTENSION;

        Source xslt = new StreamSource(new File(xsltFileName));
        Source xml = new StreamSource(new File(inFileName));
        Result out = new StreamResult(new File(outFileName));

        // block access to external DTDs and stylesheets
        TransformerFactory factory = TransformerFactory.newInstance();
        // An empty value allows no protocol, so neither input can pull in external DTDs or
        // imported stylesheets; a factory that rejects these attributes throws, which main reports
        // with exit code 2.
        factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");

        // The stylesheet is compiled first, and transform then writes straight to the output file.
        Transformer transformer = factory.newTransformer(xslt);
        transformer.transform(xml, out);
        
        System.out.println("Info: XSLT transform completed");
    }
    
    /**
     * Exit codes are 0 for a finished conversion or help, 1 for a bad flag or argument count, and
     * 2 for any exception from a conversion.
     */
    public static void main(String[] args)
    {
        if (args.length == 0)
        {
            showUsage();
            // Exiting here keeps args[0] from being read on an empty array.
            System.exit(1);
        }
        
        int exitCode = 0;
        try
        {
            // args[0] = one of -w, -x, -h        
            switch (args[0])
            {
                case "-w":
                    if (args.length != 2)
                    {
                        exitCode = 1;
                        System.err.println("Error: Invalid input parameter");
                        showUsage();
                        // This break leaves the switch without converting, with exitCode already
                        // set to 1.
                        break;
                    }
                    
                    wsdlToHtml(args[1]);

                    break;
                case "-x":
                    if (args.length != 3)
                    {
                        exitCode = 1;
                        System.err.println("Error: Invalid input parameter");
                        showUsage();
                        break;
                    }
                    
                    xsltTransformToHtml(args[1], args[2]);
                    break;
                case "-h":
                    showUsage();
                    break;
                default:
                    exitCode = 1;
                    System.err.println("Error: Invalid input parameter");
                    showUsage();
            }
        }
        catch (Exception e)
        {
            exitCode = 2;
            // Only the exception message is printed, not the stack trace, and a null message
            // prints as "null".
            System.err.println(String.format("Error: Operation failed. [Reason: %s]", e.getMessage()));
        }

        System.exit(exitCode);
    }
    
}
