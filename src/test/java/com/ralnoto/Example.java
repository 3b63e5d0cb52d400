package com.ralnoto;

import com.ralnoto.xml.Release;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * The example release of src/it/example, the bin/ programs and an FTP server, shared by the tests
 * and the example project's build scripts.
 */
public final class Example {
    public static final File FOLDER = new File("src/it/example").getAbsoluteFile();
    public static final File CHANGES = new File(FOLDER, "src/main/changes/changes.xml");
    public static final File TEMPLATE = new File(FOLDER, "src/main/changes/release-notes.docx");

    /** The exit status of the last program that run or exec started. */
    public static int status;

    private Example() {

    }

    /** The example changes.xml, each pair of strings replaced: the first by the second. */
    public static String xml(String... replacements) throws IOException {
        String xml = read(CHANGES);
        for (int i = 0; i < replacements.length; i += 2) {
            xml = xml.replace(replacements[i], replacements[i + 1]);
        }
        return xml;
    }

    public static Release release(String... replacements) throws IOException {
        return new ReleaseProcessor().processXml(new ByteArrayInputStream(xml(replacements).getBytes(StandardCharsets.UTF_8)));
    }

    /** Runs bin/program in folder and answers what it printed, standard error included. */
    public static String run(File folder, String program, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(args));
        command.add(0, new File("bin", program).getAbsolutePath());
        return exec(folder, command.toArray(new String[0]));
    }

    public static String exec(File folder, String... command) throws Exception {
        Process process = new ProcessBuilder(command).directory(folder).redirectErrorStream(true).start();
        String output = IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8);
        status = process.waitFor();
        return output;
    }

    /** Makes a package archive holding bin/run.sh and app.conf. */
    public static File tgz(File archive) throws Exception {
        File content = new File(archive.getParentFile(), archive.getName() + ".content");
        write(new File(content, "bin/run.sh"), "echo run\n");
        write(new File(content, "app.conf"), "name=" + archive.getName() + "\n");
        exec(archive.getParentFile(), "tar", "-C", content.getPath(), "-czf", archive.getPath(), ".");
        return archive;
    }

    public static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** The text of a Word document, without its markup. */
    public static String documentText(File docx) throws IOException {
        try (ZipFile zip = new ZipFile(docx)) {
            String xml = IOUtils.toString(zip.getInputStream(zip.getEntry("word/document.xml")), StandardCharsets.UTF_8);
            return xml.replaceAll("<[^>]+>", "");
        }
    }

    /** Starts an FTP server on FTP's port, 21, where user deployer with password secret writes into home. */
    public static FtpServer startFtpServer(File home) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setPort(FTP.DEFAULT_PORT);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("deployer");
        user.setPassword("secret");
        user.setHomeDirectory(home.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }
}
