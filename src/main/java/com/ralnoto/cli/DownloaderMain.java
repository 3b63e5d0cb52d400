/*
 * Command-line entry point for downloading. It takes an optional -v flag and three or four
 * positional arguments: configuration XML, changes XML, download folder and an optional properties
 * file. It builds a LogDelegate once the arguments are known and reads the configuration with
 * XStream, first substituting properties if a file is given. It then runs a DownloadEngine with
 * the configured file sets, the download folder, the credentials, and the dry-run and verbose
 * flags. Parse errors print usage; other failures print a stack trace. Both end with status 1.
 */
package com.ralnoto.cli;

import com.ralnoto.cli.bean.Configuration;
import com.ralnoto.engine.DownloadEngine;
import com.ralnoto.engine.Engine;
import com.ralnoto.engine.FileSetElement;
import com.ralnoto.engine.Utils;
import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.List;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class DownloaderMain {

    /**
     * Null until main creates it after parsing the arguments, because the delegate captures the
     * local verbose flag.
     */
    private static Engine.LogDelegate logDelegate;

    public static void main(String[] args) {

        Options options = new Options();
        options.addOption("v", "verbose", false, "Print debug information");
        final CommandLineParser parser = new DefaultParser();
        try {
            final CommandLine cmd = parser.parse(options , args);
            final List<String> remainingArguments = cmd.getArgList();

            // printUsage exits the JVM, so at least three positional arguments exist below.
            if (remainingArguments.isEmpty() || remainingArguments.size() < 3) {
                printUsage();
            }

            // Must be final so that the anonymous delegate below can capture it; it only controls
            // debug logging.
            final boolean verboseMode = cmd.hasOption("v");
            String configurationFile = remainingArguments.get(0);
            String changesXml = remainingArguments.get(1);
            String downloadFolder = remainingArguments.get(2);
            String propertyMap = null;

            if (remainingArguments.size() > 3) {
                propertyMap = remainingArguments.get(3);
            }

            // Errors go to stderr and other levels to stdout, each with a level prefix; debug
            // lines appear only when -v was given.
            logDelegate = new Engine.LogDelegate() {

                @Override
                public void debug(String message) {
                    if (verboseMode) {
                        System.out.println("[DEBUG]: " + message);
                    }
                }

                @Override
                public void error(String message) {
                    System.err.println("[ERROR]: " + message);
                }

                @Override
                public void info(String message) {
                    System.out.println("[INFO]: " + message);
                }

                @Override
                public void warning(String message) {
                    System.out.println("[WARN]: " + message);
                }
            };

            // Declared outside the try so that the finally block can close whatever was opened
            // before a failure.
            FileInputStream changeXmlStream = null;
            FileInputStream configurationFileStream = null;
            InputStream filteredConfigurationFile = null;

            try {
                // Opening the changes file means a missing file raises FileNotFoundException here,
                // which the catch below turns into exit status 1.
                changeXmlStream = new FileInputStream(new File(changesXml));
                configurationFileStream = new FileInputStream(new File(configurationFile));

                if (propertyMap != null) {
                    Properties properties = new Properties();
                    try (FileInputStream propertyStream = new FileInputStream(propertyMap)) {
                        properties.load(propertyStream);
                    }
                    // Unlike the deploy tool, only the configuration is filtered here; the changes
                    // XML is not substituted.
                    filteredConfigurationFile = Utils.filterProperties(configurationFileStream, properties);

                    final XStream xStream = getXStream();

                    Configuration configuration = (Configuration) xStream.fromXML(filteredConfigurationFile);
                    List<FileSetElement> fileSets = configuration.getFileSets();
                    File downloadDirectory = new File(downloadFolder);
                    String username = configuration.getTcUsername();
                    String password = configuration.getTcPassword();
                    boolean dryRun = configuration.isDryRun();
                    // The engine's verbose setting comes from the configuration and has nothing to
                    // do with the -v flag, which only affects debug logging.
                    boolean verbose = configuration.isVerbose();

                    // Both branches build the engine the same way; they differ only in whether the
                    // configuration stream was filtered.
                    DownloadEngine downloadEngine = new DownloadEngine(fileSets, downloadDirectory, username, password, dryRun, verbose);
                    downloadEngine.execute(logDelegate);
                } else {
                    final XStream xStream = getXStream();

                    Configuration configuration = (Configuration) xStream.fromXML(configurationFileStream);
                    List<FileSetElement> fileSets = configuration.getFileSets();
                    File downloadDirectory = new File(downloadFolder);
                    String username = configuration.getTcUsername();
                    String password = configuration.getTcPassword();
                    boolean dryRun = configuration.isDryRun();
                    boolean verbose = configuration.isVerbose();

                    DownloadEngine downloadEngine = new DownloadEngine(fileSets, downloadDirectory, username, password, dryRun, verbose);
                    downloadEngine.execute(logDelegate);
                }

            } catch (Exception e) {
                // Runtime failures print a full stack trace and exit with status 1 without usage
                // text; because System.exit does not return, the finally block is skipped.
                e.printStackTrace();
                System.exit( 1 );
            } finally {
                // Each stream is closed on its own, and close errors are ignored, so every opened
                // stream gets a close attempt.
                if (changeXmlStream != null) {
                    try {
                        changeXmlStream.close();
                    } catch (IOException e) {
                    }
                }

                if (configurationFileStream != null) {
                    try {
                        configurationFileStream.close();
                    } catch (IOException e) {
                    }
                }

                if (filteredConfigurationFile != null) {
                    try {
                        filteredConfigurationFile.close();
                    } catch (IOException e) {
                    }
                }
            }
        } catch (ParseException e) {
            // the log delegate is not yet created when parsing fails
            System.err.println("[ERROR]: " + e.getMessage());
            printUsage();
        }
    }

    /**
     * Writes the usage text to stdout and ends the process with status 1, so callers never
     * continue after it.
     */
    private static void printUsage() {
        PrintWriter out = new PrintWriter(System.out);
        out.println("Usage:");
        out.println(" bin/doc-download <configuration file> <changes.xml> <download folder> <property file>");
        out.println("    -v, --verbose........................ Print debug information");
        out.println("    configuration file................... The XML file that contains the configuration");
        out.println("    changes.xml.......................... The XML file that contains the list of activities");
        out.println("    download folder...................... Path to download folder");
        out.println("    property file........................ Property file (used for substituting variables into xml file)");
        out.println();
        out.flush();
        out.close();
        System.exit( 1 );

    }

    /**
     * Uses XStream's default driver and Configuration's annotations, and only allows com.ralnoto
     * types to be created from the XML.
     */
    private static XStream getXStream() {
        XStream xStream = new XStream();
        xStream.processAnnotations(Configuration.class);
        xStream.allowTypesByWildcard(new String[] {"com.ralnoto.**"});
        return xStream;
    }
}
