/*
 * Command-line entry point that parses options and three or four positional arguments, reads a
 * changes XML into a Release, and hands it with a spec template to GenerateSpecEngine, which works
 * against the target folder. When a property file is given, its values are substituted into the
 * XML through Utils.filterProperties before parsing. All the work happens in the constructor,
 * which main calls once. Help, usage errors and processing failures all end the JVM through
 * System.exit. Logging goes through an anonymous LogDelegate that prints debug lines only in
 * verbose mode and sends errors to stderr.
 */
package com.ralnoto.cli;

import com.ralnoto.ReleaseProcessor;
import com.ralnoto.engine.Engine;
import com.ralnoto.engine.GenerateSpecEngine;
import com.ralnoto.engine.Utils;
import com.ralnoto.xml.Release;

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
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class GenerateRpmMain {
    public GenerateRpmMain(final String[] args) {
        Options options = new Options();

        // Only -s takes a value; -v, -c and -h are plain flags.
        options.addOption("v", "verbose", false, "Print debug information");
        options.addOption("c", "check", false, "Check if the file is a valid qbase package");
        options.addOption("h", "help", false, "Print this help");
        options.addOption("s", "spec", true, "Specify a custom spec file template");
        // Stays null unless -s is given, and null selects the bundled template below.
        String rpmSpecFile = null;

        CommandLineParser parser = new DefaultParser();

        try {
            CommandLine cmd = parser.parse(options, args);

            // Help exits with status 0 before the positional arguments are checked, so -h works
            // with none given.
            if (cmd.hasOption("h")) {
                printUsage(options, 0);
            }

            // getArgList holds what is left once options are removed, in order: package name,
            // changes.xml, target folder and an optional property file. For example, "-v pkg.tgz
            // changes.xml out my.properties" gives four items, so propertyMap becomes
            // "my.properties"; items past the fourth are ignored.
            List<String> remainingArguments = cmd.getArgList();
            // Fewer than three positional arguments exit through printUsage with status 1, so the
            // get(0..2) calls below always have their arguments.
            if (remainingArguments.isEmpty() || (remainingArguments.size() < 3)) {
                printUsage(options, 1);
            }

            // Final so the anonymous LogDelegate below can capture it.
            final boolean verboseMode = cmd.hasOption("v");
            boolean packageValidation = false;

            if (cmd.hasOption("c")) {
                packageValidation = true;
            }

            if (cmd.hasOption("s")) {
                rpmSpecFile = cmd.getOptionValue("s");
            }

            final String packageName = remainingArguments.get(0);
            final String changesXml = remainingArguments.get(1);
            final String targetFolder = remainingArguments.get(2);
            // Final, and assigned exactly once on each branch of the following if.
            final String propertyMap;

            if (remainingArguments.size() > 3) {
                propertyMap = remainingArguments.get(3);
            } else {
                propertyMap = null;
            }

            // Debug lines are dropped unless -v was given; only errors go to stderr, while info
            // and warnings go to stdout.
            final Engine.LogDelegate logDelegate = new Engine.LogDelegate() {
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

            // Declared outside the try so the finally block can close whichever stream was opened;
            // null means it was never opened.
            FileInputStream changeXmlStream = null;
            InputStream filteredChangesXml = null;
            try {
                changeXmlStream = new FileInputStream(new File(changesXml));
                InputStream in;
                // With -s the template is read from that path on disk; otherwise the classpath
                // resource /rpm/spec.template is used.
                if (rpmSpecFile != null) {
                    in = new FileInputStream(new File(rpmSpecFile));
                } else {
                    in = getClass().getResourceAsStream("/rpm/spec.template");

                }

                ReleaseProcessor releaseProcessor = new ReleaseProcessor();
                Release release;
                // In this branch the property-filtered stream, not the raw changes stream, is what
                // processXml parses.
                if (propertyMap != null) {
                    Properties properties = new Properties();
                    // try-with-resources closes the property file after loading, even when load
                    // fails.
                    try (FileInputStream propertyStream = new FileInputStream(propertyMap)) {
                        properties.load(propertyStream);
                    }

                    filteredChangesXml = Utils.filterProperties(changeXmlStream, properties);
                    release = releaseProcessor.processXml(filteredChangesXml);
                    final GenerateSpecEngine specEngine =
                            new GenerateSpecEngine(packageName, release, in, new File(targetFolder));
                    // The validation flag has to be set before execute, which runs the spec
                    // generation and reports through logDelegate.
                    specEngine.setPackageValidation(packageValidation);
                    specEngine.execute(logDelegate);
                } else {
                    release = releaseProcessor.processXml(changeXmlStream);

                    final GenerateSpecEngine specEngine =
                            new GenerateSpecEngine(packageName, release, in, new File(targetFolder));
                    specEngine.setPackageValidation(packageValidation);
                    specEngine.execute(logDelegate);
                }
            } catch (Exception e) {
                // Failures are printed and end the process with status 1.
                e.printStackTrace();
                System.exit(1);
            } finally {
                // Each stream is closed in its own guarded block so a failure on one still lets
                // the other close; close errors are dropped.
                if (changeXmlStream != null) {
                    try {
                        changeXmlStream.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }

                if (filteredChangesXml != null) {
                    try {
                        filteredChangesXml.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        } catch (ParseException e) {
            // A ParseException, such as an unknown option or -s without a value, prints its
            // message and then usage with status 1.
            System.err.println("Error " + e.getMessage());
            printUsage(options, 1);
        }
    }

    /**
     * Writes usage to stdout and exits with the given status: 0 for -h, 1 after a wrong invocation.
     */
    private void printUsage(final Options options, final int status) {
        // Describes the positional arguments, one per line, using the platform line separator.
        final String footer = "package name \tThe name of the tgz/tar.gz/tar.Z qbase package."
                + System.getProperty("line.separator")
                + "changes.xml \tThe XML file that contains the list of activities"
                + System.getProperty("line.separator")
                + "target folder \tPath to download folder"
                + System.getProperty("line.separator")
                + "property file \tProperty file (used for substituting variables into xml file)"
                + System.getProperty("line.separator");

        HelpFormatter formatter = new HelpFormatter();

        PrintWriter pw = new PrintWriter(System.out);
        pw.append("Usage: ");
        pw.append("bin/generate-rmp [options] <package name> <changes.xml> <target folder> [property file]");
        pw.append(System.getProperty("line.separator"));
        pw.append(System.getProperty("line.separator"));
        pw.append("Options:");
        pw.append(System.getProperty("line.separator"));
        // Options are laid out at a width of 100, with left padding 3 and description padding 10.
        formatter.printOptions(pw, 100, options, 3, 10);
        pw.append(System.getProperty("line.separator"));
        pw.append(footer);
        pw.flush();
        // pw wraps System.out, so closing it also closes System.out; the process exits right
        // after.
        pw.close();
        System.exit(status);
    }

    /**
     * The constructor does all the work, including exiting on errors.
     */
    public static void main(final String[] args) {
        new GenerateRpmMain(args);
    }
}
