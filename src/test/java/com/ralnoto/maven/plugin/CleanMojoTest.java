/*
 * Checks that CleanMojo goes on deleting after one file fails. It builds an output folder with two
 * files, makes one immutable with chattr, runs the mojo, and then expects only the immutable file
 * to remain. The 30-second timeout turns a hang into a failure.
 */
package com.ralnoto.maven.plugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnoto.Example;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CleanMojoTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test(timeout = 30000)
    public void aFileThatCannotBeDeletedStaysAndTheRestIsDeleted() throws Exception {
        File output = new File(folder.getRoot(), "release-document");
        File locked = Example.write(new File(output, "old/notes.docx"), "notes");
        Example.write(new File(output, "changes.xml"), "changes");
        // the tests run as root, who can delete any file but an immutable one
        Example.exec(folder.getRoot(), "chattr", "+i", locked.getPath());
        CleanMojo clean = new CleanMojo();
        // The fields are set directly, without Maven, and the download folder given is never
        // created.
        clean.outputDirectory = output;
        clean.downloadDirectory = new File(folder.getRoot(), "deploy-document");
        try {
            clean.execute();
        } finally {
            Example.exec(folder.getRoot(), "chattr", "-i", locked.getPath());
        }

        assertTrue(locked.exists());
        assertFalse(new File(output, "changes.xml").exists());
    }
}
