/*
 * Command-line entry point for document generation. It takes the changes XML, a final name for
 * that XML, a template path, an output path and an optional properties file. It passes the XML and
 * template to ReleaseProcessor.process, which writes the document to the output file. With a
 * properties file, the XML is filtered through Utils.filterProperties first, and the filtered XML
 * is also copied into the output's folder under the final name.
 */
package com.ralnoto.cli;

import com.ralnoto.ReleaseProcessor;
import com.ralnoto.engine.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.List;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.io.IOUtils;

public class DocumentGeneratorMain {

    /**
     * Used as a placeholder file name that is later replaced by the requested final name.
     */
    private static final String CHANGES_XML = "changes.xml";

    public static void main(String[] args) {
        Options options = new Options();
        options.addOption("v", "verbose", false, "Print debug information");
        final CommandLineParser parser = new DefaultParser();
        try {
            final CommandLine cmd = parser.parse(options , args);
            final List<String> remainingArguments = cmd.getArgList();

            // printUsage exits the JVM, so the four get calls below never run with fewer than four
            // arguments.
            if (remainingArguments.isEmpty() || remainingArguments.size() < 4) {
                printUsage();
            }

            ReleaseProcessor releaseProcessor = new ReleaseProcessor();

            String xmlPath = remainingArguments.get(0);
            String finalXmlPath = remainingArguments.get(1);
            String templatePath = remainingArguments.get(2);
            String outPath = remainingArguments.get(3);
            String propertyMap = null;

            if ( remainingArguments.size() > 4 ) {
                propertyMap = remainingArguments.get(4);
            }

            FileInputStream template = null;
            FileInputStream xml = null;
            OutputStream out = null;
            InputStream filteredFile = null;
            try {
                // The template and output are opened before the XML, so the output file is created
                // even if reading the XML or generating the document fails later.
                template = new FileInputStream(new File(templatePath));
                out = new FileOutputStream(new File(outPath));
                xml = new FileInputStream(new File(xmlPath));

                if ( propertyMap != null) {
                    Properties properties = new Properties();
                    try (FileInputStream propertyStream = new FileInputStream(propertyMap)) {
                        properties.load(propertyStream);
                    }
                    // The filtered stream is read twice: once by process and then again for the
                    // copy below.
                    filteredFile = Utils.filterProperties(xml, properties);
                    releaseProcessor.process(filteredFile, template, out);

                    // Builds the copy's path from the output's parent folder. For example, with
                    // outPath "out/report.docx" and final name "rel-1.xml", finalName becomes
                    // "out/changes.xml" and then "out/rel-1.xml". With no parent, the result is
                    // just the final name, relative to the working directory.
                    File file = new File(outPath);
                    String parent = file.getParent();
                    String finalName = CHANGES_XML;
                    if (parent != null) {
                        finalName = parent + File.separator + CHANGES_XML;
                    }

                    String newNameOfChangesXmlFile = finalName.replace(CHANGES_XML, finalXmlPath);

                    try(FileOutputStream changeXmlOut = new FileOutputStream(newNameOfChangesXmlFile)) {
                        // Rewinds the filtered stream, which process has already read, so the copy
                        // starts again from its first byte.
                        filteredFile.reset();
                        IOUtils.copy(filteredFile, changeXmlOut);
                    }

                } else {
                    // Without properties, the raw XML is used and no extra copy is written.
                    releaseProcessor.process(xml, template, out);
                }
            } catch (Exception e) {
                // The error message goes to stderr, and printUsage then ends the process with
                // status 1.
                System.err.println(e.getMessage());
                printUsage();
            } finally {
                if (template != null) {
                    try {
                        template.close();
                    } catch (IOException e) { }

                }

                if (xml != null) {
                    try {
                        xml.close();
                    } catch (IOException e) { }
                }

                // The output is flushed before closing so that buffered document bytes reach the
                // file.
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException e) { }
                }

                if (filteredFile != null) {
                    try {
                        filteredFile.close();
                    } catch (IOException e) { }
                }
            }
        } catch (ParseException e) {
            System.err.println(e.getMessage());
            printUsage();
        }
    }

    /**
     * Writes the usage text to stdout and ends the process with status 1, so it never returns to
     * main.
     */
    private static void printUsage() {
        PrintWriter out = new PrintWriter(System.out);
        out.println("Usage:");
        out.println(" bin/doc-generator <changes.xml> <final changes.xml name> <path of docx template> <path of output file> [path to properties file]");
        out.println("    -v, --verbose........................ Print debug information");
        out.println("    changes.xml.......................... The XML file that contains the list of activities");
        out.println("    final changes.xml file name.......... The final name of the XML file that contains the list of activities");
        out.println("    path of docx template................ The Ms Word template file");
        out.println("    path of output file.................. The generated file name");
        out.println("    property file........................ Property file (used for substituting variables into xml file)");
        out.println();
        out.flush();
        out.close();
        System.exit( 1 );

    }
}
