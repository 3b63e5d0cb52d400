/*
 * Runs the generate-rmp command on a package file and checks the spec file it writes, plus the RPM
 * it builds, which is queried with the rpm tool. The first test builds a real tarball with
 * Example.tgz and reads the version from a properties file. The second gives a file with the
 * package's name but content that is not valid gzip data, and expects the command to stop before
 * any spec is written.
 */
package com.ralnoto.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnoto.Example;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenerateRpmMainTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesTheSpecAndBuildsTheRpm() throws Exception {
        File dir = folder.getRoot();
        Example.tgz(new File(dir, "lib/app-core-2.1.tgz"));
        Example.write(new File(dir, "p.properties"), "project.version=2.1\n");

        // The arguments are -c with the package path, then the changes file, the output folder
        // "out" and the properties file that supplies project.version.
        String output = Example.run(dir, "generate-rmp", "-c", "lib/app-core-2.1.tgz", Example.CHANGES.getPath(), "out", "p.properties");

        assertTrue(output, output.contains("lib/app-core-2.1.tgz is a valid qbase package"));
        String spec = Example.read(new File(dir, "out/app-core.spec"));
        // Each fragment must appear somewhere in the spec; "[[libx >= 2.3 ]]" is the requires list
        // written with a trailing space, and the last fragment is the changelog entry built from
        // the changes file.
        for (String line : new String[] {"Name: app-core\n", "Version: 2.1\n", "Summary: Example suite core and web packages\n",
            "Group: Applications/System\n", "BuildArch: noarch\n", "[[libx >= 2.3 ]]",
            "\nThe core services and the web front end of the example suite.\n",
            "Example Vendor <nomail@nomail.example> 2.1\n- ENH ENH-1: Faster start-up\n- ENH ENH-2: Export to CSV\n"
                + "- EPR EPR-10: Wrong totals in report\n- EPR EPR-20: Crash on empty input (http://issues.example.com/EPR-20)\n"}) {
            assertTrue(spec, spec.contains(line));
        }
        // The built RPM is found under out/RPMS/RPMS/noarch and named name-version-1.noarch.rpm.
        String rpm = new File(dir, "out/RPMS/RPMS/noarch/app-core-2.1-1.noarch.rpm").getPath();
        // This needs the rpm tool on the PATH; -qlp lists the files packed into the RPM.
        String files = Example.exec(dir, "rpm", "-qlp", rpm);
        assertTrue(files, files.contains("/opt/examplevendor/mclaw/bin/run.sh\n"));
        assertTrue(files, files.contains("/opt/examplevendor/mclaw/app.conf\n"));
        String requires = Example.exec(dir, "rpm", "-qp", "--requires", rpm);
        assertTrue(requires, requires.contains("libx >= 2.3\n"));
    }

    @Test
    public void theCheckRefusesACorruptPackage() throws Exception {
        File dir = folder.getRoot();
        Example.write(new File(dir, "lib/app-core-2.1.tgz"), "\u001f\u008b not really gzip data");

        // No properties file is passed here, because the check fails before one would be read.
        String output = Example.run(dir, "generate-rmp", "-c", "lib/app-core-2.1.tgz", Example.CHANGES.getPath(), "out");

        assertTrue(output, output.contains("lib/app-core-2.1.tgz seems to be a not valid qbase package"));
        // A refused package ends with status 1, and no spec is left in out.
        assertEquals(1, Example.status);
        assertFalse(new File(dir, "out/app-core.spec").exists());
    }
}
