/*
 * Wraps an XML fragment in release and part-release elements, parses it with
 * ReleaseProcessor.processXml and takes the first part release. The tests check how the purpose is
 * derived from the activities, how baselines are joined into a summary, and how references are
 * filtered by document type.
 */
package com.ralnoto.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnoto.ReleaseProcessor;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PartReleaseTest {

    private static PartRelease partRelease(String content) {
        String xml = "<release><part-release>" + content + "</part-release></release>";
        return new ReleaseProcessor().processXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
            .getPartReleases().get(0);
    }

    private static String purpose(String activities) {
        return partRelease("<activities>" + activities + "</activities>").getPurpose();
    }

    @Test
    public void thePurposeComesFromTheActivitiesWhenNoneIsGiven() {
        String enh = "<enh><name>ENH-1</name></enh>";
        String epr = "<epr><name>EPR-1</name></epr>";
        // With both kinds of activity the purpose names both; with one kind it names only that
        // one.
        assertEquals("Bug fixing and new features", purpose(epr + enh));
        assertEquals("New features", purpose(enh));
        assertEquals("Bug fixing", purpose(epr));
        // Without activities, or with an empty list, the purpose is an empty string rather than
        // null.
        assertEquals("", purpose(""));
        assertEquals("", partRelease("<codename>x</codename>").getPurpose());
        // A given purpose wins over the activities, while a blank one counts as missing and is
        // derived.
        assertEquals("Maintenance", partRelease("<purpose>Maintenance</purpose><activities>" + enh + "</activities>").getPurpose());
        assertEquals("New features", partRelease("<purpose> </purpose><activities>" + enh + "</activities>").getPurpose());
    }

    @Test
    public void theBaselineSummaryJoinsWithCommasAndAnd() {
        // One baseline is returned as it is, two are joined with "and", and three get a comma
        // before the last "and".
        assertEquals("B1", partRelease("<baseline>B1</baseline>").getHumanRedableBaselineSummary());
        assertEquals("B1 and B2", partRelease("<baseline>B1</baseline><baseline>B2</baseline>").getHumanRedableBaselineSummary());
        assertEquals("B1, B2 and B3",
            partRelease("<baseline>B1</baseline><baseline>B2</baseline><baseline>B3</baseline>").getHumanRedableBaselineSummary());
    }

    @Test
    public void documentTypeListsMatchTheTypeExactly() {
        PartRelease partRelease = partRelease("<reference><type>PDF</type><name>a</name></reference>"
            + "<reference><type>NOTE</type><name>b</name></reference><reference><type>PDF</type><name>c</name></reference>");
        List<String> names = new ArrayList<>();
        // The match is exact and case-sensitive, and it keeps the document order; lowercase, empty
        // or null types give an empty list.
        for (Reference reference : partRelease.getDocumentTypeList("PDF")) {
            names.add(reference.getName());
        }
        assertEquals("[a, c]", names.toString());
        assertEquals("b", partRelease.getDocumentTypeList("NOTE").get(0).getName());
        assertTrue(partRelease.getDocumentTypeList("pdf").isEmpty());
        assertTrue(partRelease.getDocumentTypeList("").isEmpty());
        assertTrue(partRelease.getDocumentTypeList(null).isEmpty());
    }
}
