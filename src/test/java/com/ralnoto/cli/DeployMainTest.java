/*
 * Runs the doc-deploy program against the example deploy configuration and a local FTP server. It
 * checks that an archive reaches both the file publish location and the pub/tqr folder on the
 * server byte for byte. It also checks that a missing FTP folder is reported, and that a wrong
 * password makes the program exit with status 1.
 */
package com.ralnoto.cli;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnoto.Example;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.ftpserver.FtpServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DeployMainTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the properties file that the program gets as its last argument. It points publish.url
     * at a published folder as a file URI, sets the FTP password, and sets dry.run to false.
     */
    private String deploy(String ftpPassword) throws Exception {
        File dir = folder.getRoot();
        Example.write(new File(dir, "p.properties"), "publish.url=" + new File(dir, "published").toURI()
            + "\nftp.password=" + ftpPassword + "\ndry.run=false\n");
        return Example.run(dir, "doc-deploy", new File(Example.FOLDER, "deploy-configuration.xml").getPath(),
            Example.CHANGES.getPath(), "source", "p.properties");
    }

    @Test
    public void uploadsToTheFileAndFtpPaths() throws Exception {
        File dir = folder.getRoot();
        // The zero byte, the 0xff byte and the CR LF pair would not survive a text-mode transfer
        // or a character decoding, so exact equality shows a binary copy.
        byte[] core = {'c', 0, 1, (byte) 0xff, '\r', '\n'};
        Files.write(Example.write(new File(dir, "source/app-core-2.1.tgz"), "").toPath(), core);
        Example.write(new File(dir, "source/app-web-2.1.tgz"), "web");
        File home = new File(dir, "ftp");
        home.mkdirs();
        FtpServer server = Example.startFtpServer(home);
        try {
            String output = deploy("secret");
            // The first run happens before pub/tqr exists on the server, so the upload fails and
            // leaves nothing at the server's home root.
            assertTrue(output, output.contains("Error during uploading of "));
            assertFalse(new File(home, "app-core-2.1.tgz").exists());

            new File(home, "pub/tqr").mkdirs();
            output = deploy("secret");

            assertArrayEquals(output, core, Files.readAllBytes(new File(dir, "published/app-core-2.1.tgz").toPath()));
            assertArrayEquals(output, core, Files.readAllBytes(new File(home, "pub/tqr/app-core-2.1.tgz").toPath()));
            assertTrue(Example.read(new File(home, "pub/tqr/app-web-2.1.tgz")).equals("web"));
            // The archive lands only under pub/tqr, not one level up.
            assertFalse(new File(home, "pub/app-core-2.1.tgz").exists());

            output = deploy("wrong");
            assertTrue(output, output.contains("FTP server refused connection."));
            assertEquals(1, Example.status);
        } finally {
            server.stop();
        }
    }
}
