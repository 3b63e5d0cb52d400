/*
 * Runs the doc-download command against a local HTTP server that asks for basic authentication,
 * then checks what lands in the downloads folder and what the command prints. Before each test a
 * new server starts on a free port, and after each test it stops. The download helper writes a
 * properties file that points at that port, with the password and dry-run flag under test, then
 * runs the command in the temporary folder. Both tests use the same configuration and changes
 * files from Example.
 */
package com.ralnoto.cli;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnoto.Example;
import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DownloaderMainTest {
    /**
     * Only a path ending in app-core-2.1.tgz is answered with CORE, and every other path gets WEB,
     * so the two downloaded files show which request got which body; they are compared byte for
     * byte.
     */
    private static final byte[] CORE = {'c', 0, 1, (byte) 0xff};
    private static final byte[] WEB = "web".getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and download reads it back through getAddress.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/dist/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().endsWith("app-core-2.1.tgz") ? CORE : WEB;
            // The length is sent before the body, so the client knows where the response ends.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        }).setAuthenticator(new BasicAuthenticator("dist") {
            @Override
            public boolean checkCredentials(String user, String password) {
                return "deployer".equals(user) && "se$cret".equals(password);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Writes dist.url, dist.password and dry.run, then runs doc-download with the configuration,
     * the changes file, the target folder "downloads" and the properties file, and returns what it
     * printed.
     */
    private String download(String password, boolean dryRun) throws Exception {
        File dir = folder.getRoot();
        Example.write(new File(dir, "p.properties"), "dist.url=http://localhost:" + server.getAddress().getPort()
            + "/dist\ndist.password=" + password + "\ndry.run=" + dryRun + "\n");
        return Example.run(dir, "doc-download", new File(Example.FOLDER, "download-configuration.xml").getPath(),
            Example.CHANGES.getPath(), "downloads", "p.properties");
    }

    @Test
    public void copiesTheFileSetsToRetrieve() throws Exception {
        String output = download("se$cret", false);

        File downloads = new File(folder.getRoot(), "downloads");
        assertArrayEquals(CORE, Files.readAllBytes(new File(downloads, "app-core-2.1.tgz").toPath()));
        assertArrayEquals(WEB, Files.readAllBytes(new File(downloads, "app-web-2.1.tgz").toPath()));
        // The configuration also names release-notes.pdf, but that file is not fetched; the output
        // reports the skip instead.
        assertFalse(new File(downloads, "release-notes.pdf").exists());
        assertTrue(output, output.contains("Skipped copy of release-notes.pdf"));
    }

    @Test
    public void aWrongPasswordOrADryRunCopiesNothing() throws Exception {
        download("wrong", false);
        // A rejected password ends with status 1 and never creates the downloads folder.
        assertEquals(1, Example.status);
        assertFalse(new File(folder.getRoot(), "downloads").exists());

        // The second run rewrites p.properties in the same folder, so only the password and the
        // dry-run flag differ.
        String output = download("se$cret", true);
        assertTrue(output, output.contains("Dry run flag is TRUE."));
        assertFalse(new File(folder.getRoot(), "downloads").exists());
    }
}
