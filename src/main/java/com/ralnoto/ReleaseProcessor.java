/*
 * Turns an XML release description into a generated document. process parses the XML into a
 * Release with XStream, checks it with RuleChecker.verifyConstraints, and then fills a
 * Velocity-based XDocReport template whose result is written to the output stream. The template
 * context is built from the Release, so these steps must run in this order.
 */
package com.ralnoto;

import com.ralnoto.rule.RuleChecker;
import com.ralnoto.xml.PartRelease;
import com.ralnoto.xml.Release;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.QNameMap;
import com.thoughtworks.xstream.io.xml.StaxDriver;

import fr.opensagres.xdocreport.document.IXDocReport;
import fr.opensagres.xdocreport.document.registry.XDocReportRegistry;
import fr.opensagres.xdocreport.template.IContext;
import fr.opensagres.xdocreport.template.TemplateEngineKind;

import java.io.InputStream;
import java.io.OutputStream;

public class ReleaseProcessor {

    public Release processXml(InputStream in) {

        final XStream xStream = getXStream();
        // The cast assumes that the root element maps to Release; any other root type raises
        // ClassCastException.
        return (Release) xStream.fromXML(in);

    }

    private void processReleaseNote(InputStream in, Release release, OutputStream out) throws Exception {

        final IXDocReport report = XDocReportRegistry.getRegistry().loadReport(in, TemplateEngineKind.Velocity);
        IContext context = report.createContext();

        // Only the first part release is given to the template. An empty list makes get(0) throw
        // IndexOutOfBoundsException, which ends generation before anything is written.
        final PartRelease partRelease = release.getPartReleases().get(0);

        context.put("release", release);
        context.put("author", release.getAuthor());
        context.put("contact", release.getContact());
        context.put("release-name", release.getName());
        context.put("release-version", release.getVersion());
        context.put("item", release.getItems());
        context.put("partRelease", partRelease);
        context.put("purpose", partRelease.getPurpose());
        context.put("baseline", partRelease.getBaselines());
        context.put("globalAvailabilities", partRelease.getGlobalAvailabilities());
        context.put("featureAvailabilities", partRelease.getFeatureAvailabilities());
        context.put("otherAvailabilities", partRelease.getOtherAvailabilities());
        context.put("reference", partRelease.getReferences());
        context.put("dependencies", partRelease.getDependencies());
        context.put("activities", partRelease.getActivities());
        context.put("baseline-summary", partRelease.getHumanRedableBaselineSummary());
        // The same part release's documents are split by type into the "PDFs" and "NOTEs" entries,
        // so templates can list each group on its own.
        context.put("PDFs", partRelease.getDocumentTypeList("PDF"));
        context.put("NOTEs", partRelease.getDocumentTypeList("NOTE"));

        report.process(context, out);

    }

    public void process(InputStream xml, InputStream template, OutputStream out) throws Exception {
        Release release = processXml(xml);
        RuleChecker.verifyConstraints(release);
        processReleaseNote(template, release, out);
    }

    private XStream getXStream() {
        StaxDriver driver = new StaxDriver();
        QNameMap map = new QNameMap();
        // Element names are read in the "cms" default namespace with the "cms" prefix, so the
        // input XML must use that namespace for the annotated names to match.
        map.setDefaultNamespace("cms");
        map.setDefaultPrefix("cms");
        driver.setQnameMap(map);
        XStream xStream = new XStream(driver);
        xStream.processAnnotations(Release.class);
        // Only classes under com.ralnoto packages may be created from the XML; XStream's type
        // check rejects any other class named in the input.
        xStream.allowTypesByWildcard(new String[] {"com.ralnoto.**"});
        return xStream;
    }

}
