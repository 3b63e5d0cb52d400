/*
 * Runs DeployEngine on one file set, a.tgz, with a single upload path, against a release XML from
 * Example.xml whose first level is swapped for the level under test. The log delegate keeps only
 * info messages, so each call returns just the deploy lines, and the test compares them as a list
 * string. In every ftp case shown, the host given to the engine, ftp.example.com, takes the place
 * of localhost from the upload path.
 */
package com.ralnoto.engine;

import static org.junit.Assert.assertEquals;

import com.ralnoto.Example;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DeployEngineTest {

    /** What a deploy of a.tgz to uploadPath logs for a release whose first global has that level. */
    private static List<String> deploy(String level, boolean skip, String uploadPath) throws Exception {
        FileSetElement fileSet = new FileSetElement();
        fileSet.setFileName("a.tgz");
        fileSet.setUploadPath(Arrays.asList(uploadPath));
        String xml = Example.xml("<level>TQR</level>", "<level>" + level + "</level>");
        final List<String> infos = new ArrayList<>();
        // The arguments are the file sets, the release XML stream, the source folder, the skip
        // flag, a further flag set to true, and the FTP host, user and password.
        new DeployEngine(Arrays.asList(fileSet), new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
            new File("source"), skip, true, "ftp.example.com", "u", "p").execute(new Engine.LogDelegate() {
                public void debug(String message) { }
                public void error(String message) { }
                public void info(String message) { infos.add(message); }
                public void warning(String message) { }
            });
        return infos;
    }

    @Test
    public void ftpUploadsGoToTheFolderOfTheLevel() throws Exception {
        // TQR adds /tqr and lowercase sdr adds /sdr, while GCA leaves /pub as it is. A path
        // already ending in /tqr is not extended again, a file: path is logged as a local path
        // with the file name added, and skip logs a single skip message.
        assertEquals("[Deploying 'a.tgz' to 'ftp://ftp.example.com/pub/tqr']", deploy("TQR", false, "ftp://localhost/pub").toString());
        assertEquals("[Deploying 'a.tgz' to 'ftp://ftp.example.com/pub/sdr']", deploy("sdr", false, "ftp://localhost/pub").toString());
        assertEquals("[Deploying 'a.tgz' to 'ftp://ftp.example.com/pub']", deploy("GCA", false, "ftp://localhost/pub").toString());
        assertEquals("[Deploying 'a.tgz' to 'ftp://ftp.example.com/pub/tqr']", deploy("TQR", false, "ftp://localhost/pub/tqr").toString());
        assertEquals("[Deploying 'a.tgz' to '/srv/out/a.tgz']", deploy("TQR", false, "file:/srv/out").toString());
        assertEquals("[Deploy document is skipped. ]", deploy("TQR", true, "ftp://localhost/pub").toString());
    }
}
