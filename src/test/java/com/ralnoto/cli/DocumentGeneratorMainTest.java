/*
 * Runs the doc-generator program on the example changes and Word template and inspects what it
 * writes. One test checks the text of the generated notes, and checks that the filtered changes no
 * longer contain the ${project.version} placeholder. The other test checks that a broken rule
 * prints the rule's message and the usage text, exits with status 1 and writes no document
 * content.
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

public class DocumentGeneratorMainTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesTheDocumentAndTheFilteredChanges() throws Exception {
        File dir = folder.getRoot();
        // This value replaces ${project.version} in the changes, which is how 2.1 reaches the
        // title and the filtered file.
        Example.write(new File(dir, "release.properties"), "project.version=2.1\n");
        new File(dir, "out").mkdir();

        // The arguments are the changes, the final changes name, the template, the output document
        // and the properties. The final changes file is read from out/, beside the document.
        Example.run(dir, "doc-generator", Example.CHANGES.getPath(), "final-changes.xml",
            Example.TEMPLATE.getPath(), "out/notes.docx", "release.properties");

        String text = Example.documentText(new File(dir, "out/notes.docx"));
        assertTrue(text, text.contains("Release notes of Example Suite 2.1"));
        assertTrue(text, text.contains("Purpose: Bug fixing and new features"));
        assertTrue(text, text.contains("Baselines: B1, B2 and B3"));
        assertTrue(text, text.contains("Activities: ENH ENH-1: Faster start-up; ENH ENH-2: Export to CSV; "
            + "EPR EPR-10: Wrong totals in report; EPR EPR-20: Crash on empty input;"));
        assertTrue(text, text.contains("PDFs: Installation Guide http://docs.example.com/install.pdf;"));
        assertTrue(text, text.contains("NOTEs: Known Issues http://docs.example.com/known-issues.html;"));
        assertTrue(text, text.contains("tomcat 9.0+ under Apache License 2.0"));
        String finalChanges = Example.read(new File(dir, "out/final-changes.xml"));
        assertTrue(finalChanges.contains("<version>2.1</version>"));
        assertFalse(finalChanges.contains("${project.version}"));
    }

    @Test
    public void aBrokenRuleWritesNoDocument() throws Exception {
        File dir = folder.getRoot();
        // Lowering the test level from 2 to 0 breaks the rule that the program reports against TQR
        // availability.
        Example.write(new File(dir, "changes.xml"), Example.xml("<test-level>2</test-level>", "<test-level>0</test-level>"));

        String output = Example.run(dir, "doc-generator", "changes.xml", "final.xml", Example.TEMPLATE.getPath(), "notes.docx");

        assertTrue(output, output.contains("Test level 0 is not allowed with TQR availability."));
        assertTrue(output, output.contains("Usage:"));
        assertEquals(1, Example.status);
        // File.length answers 0 for a missing file as well as an empty one, so this passes whether
        // or not notes.docx was created.
        assertEquals(0, new File(dir, "notes.docx").length());
    }
}
