/*
 * Builds a GenerateSpecEngine from the spec template on the classpath with an out folder under the
 * temporary root, and runs it with a delegate that drops every message. The checks then look only
 * at the spec files and RPMs written under out. A null package name makes the engine handle every
 * item of the release. A given package path makes it handle only that file, taking the name and
 * version from the file name.
 */
package com.ralnoto.engine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnoto.Example;
import com.ralnoto.xml.Release;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenerateSpecEngineTest {
    /**
     * Drops every message, so the results are judged only by the files the engine writes.
     */
    private static final Engine.LogDelegate QUIET = new Engine.LogDelegate() {
        public void debug(String message) { }
        public void error(String message) { }
        public void info(String message) { }
        public void warning(String message) { }
    };

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private GenerateSpecEngine engine(String packageName, Release release) {
        return new GenerateSpecEngine(packageName, release, getClass().getResourceAsStream("/rpm/spec.template"),
            new File(folder.getRoot(), "out"));
    }

    private File out(String name) {
        return new File(folder.getRoot(), "out/" + name);
    }

    @Test
    public void withNoPackageNameEachItemGetsASpecAndAnRpm() throws Exception {
        File lib = new File(folder.getRoot(), "lib");
        Example.tgz(new File(lib, "app-core-2.1.tgz"));
        Example.tgz(new File(lib, "app-web-2.1.tgz"));

        // Example.release swaps "lib/" for the absolute lib path, so the release's items resolve
        // to the two tarballs just made.
        engine(null, Example.release("lib/", lib.getPath() + "/")).execute(QUIET);

        assertTrue(Example.read(out("app-core.spec")).contains("Name: app-core\n"));
        assertTrue(Example.read(out("app-web.spec")).contains("Name: app-web\n"));
        assertTrue(out("RPMS/RPMS/noarch/app-core-2.1-1.noarch.rpm").exists());
        assertTrue(out("RPMS/RPMS/noarch/app-web-2.1-1.noarch.rpm").exists());
    }

    @Test
    public void nameVersionAndRequiresComeFromTheFileNameAndTheLocalDependencies() throws Exception {
        File lib = new File(folder.getRoot(), "lib");
        String snapshot = Example.tgz(new File(lib, "my-app-1.0-SNAPSHOT.tar.gz")).getPath();
        // From my-app-1.0-SNAPSHOT.tar.gz the name becomes my-app and the version 1.0-SNAPSHOT,
        // with .tar.gz dropped; turning the No dependency into yes adds liby >= 1.0 next to libx.
        engine(snapshot, Example.release("<required>No</required>", "<required>yes</required>")).execute(QUIET);
        String spec = Example.read(out("my-app.spec"));
        assertTrue(spec, spec.contains("Name: my-app\nVersion: 1.0-SNAPSHOT\n"));
        assertTrue(spec, spec.contains("[[libx >= 2.3 liby >= 1.0 ]]"));

        String plain = Example.tgz(new File(lib, "tools-3.tar.Z")).getPath();
        // From tools-3.tar.Z the name becomes tools and the version 3; marking the libx dependency
        // No removes it from the built RPM's requires.
        engine(plain, Example.release("<required>Yes</required>", "<required>No</required>")).execute(QUIET);
        assertTrue(Example.read(out("tools.spec")).contains("Name: tools\nVersion: 3\n"));
        String rpm = out("RPMS/RPMS/noarch/tools-3-1.noarch.rpm").getPath();
        assertTrue(new File(rpm).exists());
        assertFalse(Example.exec(folder.getRoot(), "rpm", "-qp", "--requires", rpm).contains("libx"));

        // A .zip file is not handled, so no spec appears.
        engine(Example.tgz(new File(lib, "other-1.0.zip")).getPath(), Example.release()).execute(QUIET);
        assertFalse(out("other.spec").exists());
    }
}
