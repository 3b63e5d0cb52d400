/*
 * Turns a release XML description into RPM spec files and, on Unix-like systems, into RPM
 * packages. execute walks each part release and handles either the single configured archive or
 * every item of the release. For each archive it may first run a bundled check script.
 * generateSpec derives the artifact name and version from the archive file name, fills the spec
 * template with release properties, changelog and required components, and writes <artifact>.spec
 * into targetFolder. generateRpm then unpacks the archive into a build tree under
 * targetFolder/RPMS, runs rpmbuild through a generated script and lists the matching .rpm files.
 * All external commands go through executeProcess, which routes their output to the log delegate.
 */
package com.ralnoto.engine;

import com.ralnoto.xml.Activities;
import com.ralnoto.xml.Dependencies;
import com.ralnoto.xml.Item;
import com.ralnoto.xml.LocalDependency;
import com.ralnoto.xml.PartRelease;
import com.ralnoto.xml.PartReleaseActivity;
import com.ralnoto.xml.Release;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.PumpStreamHandler;
import org.apache.commons.exec.environment.EnvironmentUtils;
import org.apache.commons.io.IOUtils;

/**
 * Generate SPEC file to build RPM package.
 */
public class GenerateSpecEngine implements Engine {

    /**
     * Supplies the part releases, items, summary, group, arch and changelog activities.
     */
    private final Release xml;
    /**
     * Receives the spec files, the temporary check and build scripts, and the RPMS build tree.
     */
    private final File targetFolder;
    /**
     * Kept as text so that a fresh byte stream can be filtered for every spec file.
     */
    private final String specTemplate;
    /**
     * When null, execute processes every item of xml instead of this single archive path.
     */
    private final String packageName;
    /**
     * False unless setPackageValidation is called, so by default the check script is not run.
     */
    private boolean packageValidation;

    /**
     *
     * @param packageName The QBase package name
     * @param xml A QBase XML spec file used to calculate dependencies
     * @param specTemplate An RPM spec template
     * @param targetFolder A target folder of the spec file generation
     */
    public GenerateSpecEngine(String packageName, Release xml, InputStream specTemplate, File targetFolder) {
        this.packageName = packageName;
        this.xml = xml;
        this.targetFolder = targetFolder;
        try {
            // The template is read eagerly. A read failure is rethrown as IllegalArgumentException
            // because the constructor declares no IOException.
            this.specTemplate = inputStreamToString(specTemplate);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Leaves the package name null, so execute handles every item of the release.
     */
    public GenerateSpecEngine(Release xml, InputStream specTemplate, File targetFolder) {
        this(null, xml, specTemplate, targetFolder);
    }

    /**
     * The stream is read as UTF-8. The stream is not closed here.
     */
    private String inputStreamToString(InputStream is) throws IOException {
        StringBuilder builder = new StringBuilder();
        Reader reader = new InputStreamReader(is, StandardCharsets.UTF_8);
        int ch;
        // Reads until end of stream, so the whole template is consumed in one call.
        while ((ch = reader.read()) != -1) {
            builder.append((char) ch);
        }
        return builder.toString();
    }

    @Override
    public void execute(LogDelegate delegate) throws Exception {
        // The item list does not depend on the part release, so with several part releases each
        // archive is processed once per part release, each time with that release's dependencies.
        ArrayList<PartRelease> partReleases = xml.getPartReleases();

        for (PartRelease release : partReleases) {
            ArrayList<Dependencies> dependencies = release.getDependencies();
            // A null name selects batch mode over xml's items; otherwise only the configured
            // archive path is built.
            if (packageName == null) {
                ArrayList<Item> items = xml.getItems();
                for (Item item : items) {
                    if (packageValidation) {
                        // A failed check aborts the whole run with an exception instead of
                        // skipping the item.
                        if (!isAValidQbasePackage(delegate, item.getName())) {
                            throw new IllegalArgumentException(item.getName() + " seems to be a not valid qbase package");
                        }
                        delegate.info(item.getName() + " is a valid qbase package");
                    } else {
                        delegate.warning("Qbase package validation has been skipped");
                    }

                    // Null means the name has no .tgz, .tar.gz or .tar.Z extension, and the item
                    // is skipped.
                    String artifactName = generateSpec(delegate, dependencies, item.getName());
                    if (artifactName != null) {
                        String specFile = artifactName + ".spec";
                        generateRpm(delegate, item.getName(), specFile, xml.getArch());
                    } else {
                        continue;
                    }
                }
            } else {
                if (packageValidation) {
                    if (!isAValidQbasePackage(delegate, packageName)) {
                        throw new IllegalArgumentException(packageName + " seems to be a not valid qbase package");
                    }
                    delegate.info(packageName + " is a valid qbase package");
                } else {
                    delegate.warning("Qbase package validation has been skipped");
                }

                // Same sequence as batch mode, applied to the single configured archive.
                String artifactName = generateSpec(delegate, dependencies, packageName);
                if (artifactName != null) {
                    String specFile = artifactName + ".spec";
                    generateRpm(delegate, packageName, specFile, xml.getArch());
                } else {
                    continue;
                }
            }
        }
    }

    private boolean isAValidQbasePackage(LogDelegate delegate, String packageName) throws IOException {
        // The script ships on the classpath and is copied to a real file so that it can be
        // executed.
        InputStream in = this.getClass().getResourceAsStream("/rpm/check.sh");
        // The executable bit is set on the empty temp file. writeFile then rewrites the same file,
        // so the bit stays. The folder is made first, since the temp file is created in it.
        targetFolder.mkdirs();
        File qbaseCheck = File.createTempFile("check", ".tmp", targetFolder);
        qbaseCheck.setExecutable(true);
        writeFile(targetFolder, qbaseCheck, in);

        CommandLine commandLine = new CommandLine(qbaseCheck.getAbsolutePath());
        // With quote handling off, commons-exec passes the name exactly as given, as one argument.
        commandLine.addArgument(packageName, false);
        // A null environment lets the child inherit the current one. True means the script exited
        // successfully.
        return executeProcess(delegate, commandLine, null);
    }

    private String generateSpec(LogDelegate delegate, ArrayList<Dependencies> dependencies, String packageName) throws IOException {
        // Matching is by substring, so the extension may appear anywhere in the name.
        if (!qbasePackage(packageName)) {
            // Not qbase package
            return null;
        }

        // The name is used as a path, relative to the working directory unless absolute.
        File packageFile = new File(packageName);
        if (!packageFile.exists()) {
            throw new IOException("File " + packageName + " doesn't exist!");
        }

        // For "foo-bar-1.2.tgz" this yields name "foo-bar" and version "1.2".
        String[] info = extractNameAndVersionFromFileName(packageFile);
        String artifactName = info[0];
        String version = info[1];
        generateFiles(delegate, dependencies, artifactName, version);
        return artifactName;
    }

    /**
     * Trace for "app-1.0-SNAPSHOT.tar.gz": the marker is removed to give "app-1.0.tar.gz", the
     * last dash splits off "app" and "1.0.tar.gz", and the version becomes "1.0", then
     * "1.0-SNAPSHOT". A name with no dash makes substring throw StringIndexOutOfBoundsException.
     */
    private String[] extractNameAndVersionFromFileName(File filename) {
        String file = filename.getName();
        boolean isSnap = file.contains("-SNAPSHOT");
        if (isSnap) {
            // Every occurrence is removed, so the suffix is re-added exactly once to the version.
            file = file.replaceAll("\\-SNAPSHOT", "");
        }
        int dashIndex = file.lastIndexOf("-");
        String artifactName = file.substring(0, dashIndex);
        String packageVersion = stripExtension(file.substring(dashIndex + 1));
        if (isSnap) {
            packageVersion += "-SNAPSHOT";
        }

        return new String[]{artifactName, packageVersion};
    }

    private void generateRpm(final LogDelegate delegate, final String packageName, final String specFile, String arch) throws IOException {
        if (!isUnix()) {
            delegate.info("RPM generation skipped. Os " + System.getProperty("os.name").toLowerCase() + " not compliant!");
            return;
        }

        // The archive is unpacked into BUILDROOT before the build script is written or run.
        File buildHome = createEnvironment(delegate, packageName);
        // The rpmbuild command line is written into this file, and the file is then executed
        // instead of calling rpmbuild directly.
        File rpmbuild = File.createTempFile("rpmbuild", ".tmp", buildHome);
        rpmbuild.setExecutable(true);

        StringBuilder sb = new StringBuilder();
        sb.append("rpmbuild").append(" ");
        sb.append("--nodeps").append(" ");
        sb.append("-vv").append(" ");
        sb.append("--define").append(" ");
        // _topdir points rpmbuild at the tree made by createEnvironment, so packages land in
        // buildHome/RPMS/<arch>.
        sb.append("\"_topdir " + buildHome.getAbsolutePath() + "\"").append(" ");
        sb.append("-bb").append(" ");
        sb.append("--define").append(" ");
        sb.append("\"_binary_filedigest_algorithm 1\"").append(" ");
        sb.append("--define").append(" ");
        sb.append("\"_binary_payload 1\"").append(" ");
        sb.append("--clean").append(" ");
        sb.append("--buildroot").append(" ");
        sb.append(buildHome.getAbsolutePath() + "/BUILDROOT").append(" ");
        // Only the spec path is shell-quoted. It is the file generateFiles wrote as
        // <artifact>.spec.
        sb.append(shellQuote(targetFolder.getAbsolutePath() + "/" + specFile));

        ByteArrayInputStream script = new ByteArrayInputStream(sb.toString().getBytes());
        writeFile(buildHome, rpmbuild, script);

        CommandLine commandLine = new CommandLine(rpmbuild);
        Map<String,String> userEnv = System.getenv();
        // System.getenv returns an unmodifiable map, so it is copied before BUILDHOME is added for
        // the child process.
        Map<String,String> processEnv = new HashMap<>(userEnv);
        EnvironmentUtils.addVariableToEnvironment(processEnv, "BUILDHOME=" + buildHome.getAbsolutePath());

        // Success is reported below from the .rpm files actually found.
        executeProcess(delegate, commandLine, processEnv);
        // A null arch maps to noarch, the same default generateFiles puts into release.arch.
        String archFolder = arch == null ? "noarch" : arch;
        String rpms = buildHome.getAbsolutePath() + "/RPMS/" + archFolder;
        File f = new File(rpms);
        File[] files = f.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                String name = pathname.getName();
                // The name and version are recomputed for each listed file. For app-1.0.tgz,
                // "app-1.0-1.noarch.rpm" is accepted.
                String[] info = extractNameAndVersionFromFileName(new File(packageName));
                return name.contains(info[0] + "-" + info[1]) && name.endsWith(".rpm");
            }
        });

        // listFiles returns null when the arch folder does not exist, and that is treated as no
        // output.
        if ( files != null && files.length > 0 ) {
            delegate.info("Generated rpm file: " + Arrays.toString(files));
        } else {
            delegate.warning("No rpm file generated into target folder " + rpms);
        }
    }

    /**
     * Builds the standard rpmbuild folder layout under targetFolder/RPMS and extracts the archive
     * into it. The same folder is returned as the build home.
     */
    private File createEnvironment(LogDelegate delegate, String pkg) {
        File file = new File(targetFolder.getAbsoluteFile(), "/RPMS");

        if ( !file.exists() ) {
            // Being unable to create the base folder is fatal, unlike the subfolders below.
            boolean mkdirs = file.mkdirs();
            if ( !mkdirs ) {
                delegate.error("Cannot create target folder");
                throw new IllegalStateException("Cannot create target folder");
            }
        }

        File buildHome = new File(targetFolder.getAbsoluteFile(), "/RPMS");
        // mkdir results are not checked, so folders left from an earlier run are reused.
        new File(buildHome, "SPECS").mkdir();
        new File(buildHome, "SOURCES").mkdir();
        new File(buildHome, "BUILD").mkdir();
        new File(buildHome, "BUILDROOT").mkdir();
        // mkdirs is needed here because the install path is nested several levels deep.
        new File(buildHome, "BUILDROOT/opt/examplevendor/mclaw").mkdirs();
        new File(buildHome, "RPMS").mkdir();
        new File(buildHome, "SRPMS").mkdir();

        delegate.info("Creating RPM environment into " + buildHome.getAbsolutePath());

        // -C makes tar extract into the BUILDROOT install path instead of the working directory.
        CommandLine tar = new CommandLine("tar");
        tar.addArgument("-C");
        tar.addArgument(buildHome.getAbsolutePath() + "/BUILDROOT/opt/examplevendor/mclaw", false);
        tar.addArgument("-xf");
        tar.addArgument(pkg, false);
        executeProcess(delegate, tar, null);

        return buildHome;
    }

    /**
     * Wraps the value in single quotes. Each embedded quote becomes '\'' (close, escaped quote,
     * reopen), so "it's" becomes 'it'\''s'.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Splits the string with CommandLine.parse, which honours quoting, then delegates to the
     * CommandLine overload.
     */
    private boolean executeProcess(final LogDelegate delegate, String command, Map<String,String> env) {
        CommandLine commandline = CommandLine.parse(command);
        return executeProcess(delegate, commandline, env);
    }

    /**
     * Never throws; every failure becomes false plus error logs. The stream handler sends both
     * stdout and stderr into one buffer. By default DefaultExecutor throws ExecuteException on a
     * non-zero exit, so such runs usually end in the catch block, which logs the message and the
     * captured output.
     */
    private boolean executeProcess(final LogDelegate delegate, CommandLine command, Map<String, String> env) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            delegate.debug("Creating Process [" + command + "]");
            DefaultExecutor exec = new DefaultExecutor();
            PumpStreamHandler streamHandler = new PumpStreamHandler(outputStream);
            exec.setStreamHandler(streamHandler);
            int result = exec.execute(command, env);
            if (exec.isFailure(result) ) {
                delegate.error(outputStream.toString());
                delegate.error("Process ended with error!");
                return false;
            }
            delegate.debug(outputStream.toString());
            delegate.debug("Process ended successfully!");
            return true;
        } catch (Exception ex) {
            delegate.error(ex.getMessage());
            delegate.error(outputStream.toString());
            return false;
        }
    }

    /**
     * Substring test on the lower-cased os.name: "Linux" matches through "nux", while macOS and
     * Windows names match none of the three.
     */
    public static boolean isUnix() {
        String OS = System.getProperty("os.name").toLowerCase();
        return (OS.contains("nix") || OS.contains("nux") || OS.contains("aix"));
    }

    private boolean qbasePackage(String name) {
        return name.contains(".tgz") || name.contains(".tar.gz") || name.contains(".tar.Z");
    }

    private String stripExtension(String packageVersion) {
        // Removes each listed extension wherever it occurs, for example "1.0.tgz" becomes "1.0".
        return packageVersion.replaceAll("\\.tgz", "").replaceAll("\\.tar.gz", "").replaceAll("\\.tar.Z", "");
    }

    /**
     * Builds at most one property set, keyed by the mc version, and writes one spec per entry. An
     * empty dependency list writes no spec, yet generateSpec still returns the artifact name.
     */
    private void generateFiles(LogDelegate delegate, ArrayList<Dependencies> dependencies, String packageName, String packageVersion) throws IOException {
        HashMap<String, Properties> propsByMcVersion = new HashMap<>();
        // only the first dependency set is used
        Iterator<Dependencies> iterator = dependencies.iterator();
        if (iterator.hasNext()) {
            Dependencies dependency = iterator.next();
            String mcVersion = dependency.getMcVersion();
            Properties properties = new Properties();

            // make packageName and packageVersion available to the spec template
            propsByMcVersion.put(mcVersion, properties);
            properties.put("release.name", packageName);
            properties.put("release.version", packageVersion);
            // Properties is a Hashtable and rejects null values, so missing optional fields are
            // replaced with empty strings.
            properties.put("release.summary", xml.getSummary() == null ? "" : xml.getSummary() );
            properties.put("release.description", xml.getDescription() == null ? "" : xml.getDescription() );
            properties.put("release.group", xml.getGroup() == null ? "" : xml.getGroup() );
            properties.put("release.arch", xml.getArch() == null ? "noarch" : xml.getArch() );
            properties.put("release.changelog", calculateChangeLog(xml));

            properties.put("mc.version", mcVersion);

            ArrayList<LocalDependency> localDependencies = dependency.getLocalDependencies();
            List<String> versionList = new ArrayList<>();
            for (LocalDependency localDependency : localDependencies) {
                String required = localDependency.getRequired();
                // Only components marked "Yes", in any case, become requirements. For component
                // "core" with version "2.1+", the entry is "core >= 2.1".
                if ("Yes".equalsIgnoreCase(required)) {
                    String requiredVersion = localDependency.getRequiredVersion();
                    String component = localDependency.getComponent();
                    versionList.add(component + " >= " + requiredVersion.replaceAll("\\+", ""));
                }
            }

            // The requirements are joined into one space-separated string for the template.
            properties.put("release.requires.packages", generateVersionList(versionList));
        }

        // With the single entry built above, this loop runs at most once.
        for (Map.Entry<String, Properties> entry : propsByMcVersion.entrySet()) {
            String mcVersion = entry.getKey();
            Properties properties = entry.getValue();

            // A fresh stream over the template bytes for each file, encoded as UTF-8 as
            // filterProperties reads them.
            InputStream filteredSpecFile = Utils.filterProperties(new ByteArrayInputStream(specTemplate.getBytes(StandardCharsets.UTF_8)), properties);

            // Named after the artifact, matching the specFile name execute passes to generateRpm.
            // An existing file is overwritten.
            String fileName = packageName + ".spec";
            delegate.debug("Generate spec file " + fileName + " with: " + properties.toString());
            writeFile(targetFolder, fileName, filteredSpecFile);

            delegate.info("Generated spec file " + fileName + " into " + targetFolder.getAbsolutePath());
        }
    }

    // Builds the RPM changelog from the activities of the first part release
    private String calculateChangeLog(Release xml) {

        StringBuilder sb = new StringBuilder();

        ArrayList<PartRelease> partReleases = xml.getPartReleases();
        // Always reads the first part release, whatever part release execute is processing. An
        // empty list makes get(0) throw.
        PartRelease partRelease = partReleases.get(0);
        ArrayList<Activities> activities = partRelease.getActivities();
        // Weekday, month, day and year, the form RPM expects in changelog headers. Every entry is
        // stamped with the current time, not with an activity date.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d yyyy");

        for (Activities activity : activities) {
            String releaseVersion = activity.getReleaseVersion();
            // Header line: "* <date> <author> <mail> <releaseVersion>", followed by one "- type
            // name: description" line per activity.
            sb.append("* ");
            sb.append(sdf.format(new Date()));
            sb.append(" ");
            sb.append("Example Vendor");
            sb.append(" ");
            sb.append("<nomail@nomail.example>");
            sb.append(" ");
            sb.append(releaseVersion);
            sb.append("\n");

            List<PartReleaseActivity> list = activity.getActivities();
            for (PartReleaseActivity releaseActivity : list) {
                sb.append("- ");
                sb.append(releaseActivity.getType());
                sb.append(" ");
                sb.append(releaseActivity.getName());
                sb.append(": ");
                sb.append(releaseActivity.getDescription());
                // The URI is appended in parentheses only when it is non-null and non-empty.
                if ( releaseActivity.getUri() != null && !releaseActivity.getUri().isEmpty()) {
                    sb.append(" (");
                    sb.append(releaseActivity.getUri());
                    sb.append(")");
                }
                sb.append("\n");
            }
            // A blank line separates consecutive changelog entries.
            sb.append("\n");
        }

        return sb.toString();
    }

    /**
     * Creates the folder if needed and copies in 8 KiB chunks. Both streams are closed, also when
     * the copy fails.
     */
    private void writeFile(File targetFolder, File targetFile, InputStream filteredSpecFile) throws IOException {
        if (!targetFolder.exists()) {
            boolean mkdirs = targetFolder.mkdirs();
            if (!mkdirs) {
                throw new IOException("Cannot create " + targetFolder + " folder.");
            }
        }

        // Opening the stream truncates an existing file, which is how the check script's temp file
        // keeps its executable bit.
        OutputStream outStream = new FileOutputStream(targetFile);

        byte[] buffer = new byte[8192];

        int bytesRead;
        try {
            while ((bytesRead = filteredSpecFile.read(buffer)) != -1) {
                outStream.write(buffer, 0, bytesRead);
            }
        } finally {
            IOUtils.closeQuietly(filteredSpecFile);
            IOUtils.closeQuietly(outStream);
        }
    }

    /**
     * Resolves the name inside targetFolder and delegates to the File overload.
     */
    private void writeFile(File targetFolder, String fileName, InputStream filteredSpecFile) throws IOException {
        writeFile(targetFolder, new File(targetFolder, fileName), filteredSpecFile);
    }

    /**
     * ["a >= 1", "b >= 2"] becomes "a >= 1 b >= 2 " with a trailing space. An empty list gives "".
     */
    private String generateVersionList(List<String> versionList) {
        StringBuilder sb = new StringBuilder();
        for (String s : versionList) {
            sb.append(s);
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * Only takes effect if called before execute.
     */
    public void setPackageValidation(boolean packageValidation) {
        this.packageValidation = packageValidation;
    }
}
