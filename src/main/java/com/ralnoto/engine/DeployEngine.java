/*
 * Publishes files already placed in a local download directory to each upload URL of each
 * FileSetElement. A file: URL gets a plain file copy, and an ftp: URL goes over one FTP connection
 * shared by the whole run. The activities XML is parsed first only to read the level of the first
 * global entry of the first part release. A level of TQR or SDR appends /tqr or /sdr to FTP paths.
 * In dry-run mode destinations are only logged and no connection is opened; with skip set nothing
 * is parsed or sent.
 */
package com.ralnoto.engine;

import com.ralnoto.ReleaseProcessor;
import com.ralnoto.xml.Release;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class DeployEngine implements Engine {
    /**
     * When true, execute only logs a message and closes the XML stream.
     */
    private boolean skip;

    /**
     * When true, every destination is logged but no connection is made and nothing is written.
     */
    private boolean dryRun;

    /**
     * Directory containing all of the files to be deployed.
     */
    private File downloadDirectory;

    /**
     * List of fileSets to be uploaded.
     */
    private List<FileSetElement> fileSets;

    /**
     * Host passed to FTPClient.connect; it is also shown in the logged ftp destinations in place
     * of the URL's own host.
     */
    private String ftpServer;

    private String ftpUser;

    private String ftpPassword;

    /**
     * Consumed by a single execute call, which closes it whether it completes, skips or fails.
     */
    private InputStream xml = null;

    public DeployEngine(final List<FileSetElement> fileSets, final File filteredActivitiesFile,
            final File downloadDirectory, final boolean skip, final boolean dryRun,
            final String ftpServer, final String ftpUser, final String ftpPassword) throws FileNotFoundException {
        // The file is opened at construction, so a missing file fails here with
        // FileNotFoundException rather than later in execute.
        this (fileSets, new FileInputStream(filteredActivitiesFile), downloadDirectory, skip, dryRun, ftpServer, ftpUser, ftpPassword);
    }

    public DeployEngine(final List<FileSetElement> fileSets, final InputStream filteredActivitiesFile,
            final File downloadDirectory, final boolean skip, final boolean dryRun,
            final String ftpServer, final String ftpUser, final String ftpPassword) throws FileNotFoundException {
        this.skip = skip;
        this.dryRun = dryRun;
        this.downloadDirectory = downloadDirectory;
        this.fileSets = fileSets;

        this.ftpServer = ftpServer;
        this.ftpUser = ftpUser;
        this.ftpPassword = ftpPassword;

        xml = filteredActivitiesFile;
    }

    @Override
    public void execute(final LogDelegate delegate) throws Exception {
        // Skipping returns before the XML is read, so the stream is closed here.
        if (skip) {
            delegate.info("Deploy document is skipped. ");
            IOUtils.closeQuietly(xml);
            return;
        }

        FTPClient ftp = null;
        try {
            // Get PartReleases
            ReleaseProcessor releaseProcessor = new ReleaseProcessor();
            Release release = releaseProcessor.processXml(xml);

            // Requires at least one part release; only the first part release's first global level
            // is consulted.
            String level = release.getPartReleases().get(0).getFirstGlobal().getLevel();

            if (dryRun) {
                delegate.warning("Dry run flag is TRUE.");
            }

            // ftp stays null in dry run; the ftp branch below also runs only when dryRun is false,
            // so it is never reached with a null client.
            if (!dryRun) {
                ftp = createNewFtpConnection();
            }

            // FTP uploads go to a level specific subdirectory
            String suffix = "";
            // The comparison ignores case; any other level, including null, leaves the suffix
            // empty.
            if ("TQR".equalsIgnoreCase(level)) {
                suffix += "/tqr";
            } else if ("SDR".equalsIgnoreCase(level)) {
                suffix += "/sdr";
            }

            delegate.debug("Read FileSets: " + fileSets);

            for (FileSetElement fileSet : fileSets) {
                delegate.debug("Processing fileset: " + fileSet);
                List<String> uploadPaths = fileSet.getUploadPath();
                for (String uploadPath : uploadPaths) {
                    URL uploadUrl = new URL(uploadPath);
                    // The local source is always downloadDirectory/fileName, whatever the upload
                    // URL.
                    File file = new File(downloadDirectory.getAbsolutePath() + "/" + fileSet.getFileName());
                    // For file URLs the destination is the URL's file part followed by the file
                    // name; for example, file:/srv/out with pkg.tgz gives /srv/out/pkg.tgz.
                    File destination = new File(uploadUrl.getFile() + "/" + fileSet.getFileName());
                    String path = uploadUrl.getPath();

                    if ("file".equalsIgnoreCase(uploadUrl.getProtocol())) {
                        delegate.info("Deploying '" + fileSet.getFileName() + "' to '" + destination + "'");
                    } else {
                        // The suffix is added only once: with level TQR, path /releases becomes
                        // /releases/tqr, while /releases/tqr stays as it is.
                        if (!suffix.isEmpty() && !path.endsWith(suffix)) {
                            path += suffix;
                        }

                        delegate.info("Deploying '" + fileSet.getFileName() + "' to '" + uploadUrl.getProtocol() + "://" + ftpServer + path + "'");
                    }

                    if (!dryRun) {
                        if ("file".equalsIgnoreCase(uploadUrl.getProtocol())) {
                            FileUtils.copyFile(file, destination);
                        } else if ("ftp".equalsIgnoreCase(uploadUrl.getProtocol())) {
                            InputStream in = new FileInputStream(file);

                            // Binary mode is set before every store so file bytes are not altered.
                            // The directory changes per URL, and nothing is stored when it can't.
                            ftp.setFileType(FTP.BINARY_FILE_TYPE);
                            // The file is stored under the fileSet's name inside path; a false
                            // result is logged and the loop goes on to the next URL.
                            boolean result = ftp.changeWorkingDirectory(path) && ftp.storeFile(fileSet.getFileName(), in);
                            in.close();
                            if (!result) {
                                delegate.error("Error during uploading of ");
                            }
                        } else {
                            // Any other protocol is logged and skipped, and the remaining URLs are
                            // still processed.
                            delegate.error("Unsupported protocol '" + uploadUrl.getProtocol());
                        }
                    }
                }
            }
        } finally {
            // Closing here covers parse and upload failures as well as normal completion.
            if (xml != null) {
                try {
                    xml.close();
                } catch (IOException e) {
                    // ignore
                }
            }

            // Only a client that was created and is still connected is disconnected; disconnect
            // errors are swallowed so they cannot replace an exception already in flight.
            if (ftp != null) {
                if (ftp.isConnected()) {
                    try {
                        ftp.disconnect();
                    } catch (IOException ioe) {
                        // do nothing
                    }
                }
            }
        }
    }

    /**
     * Connects and logs in to ftpServer with the stored credentials, then checks the last reply
     * code. Any reply other than a positive completion (2xx) disconnects and throws, and
     * IOExceptions are rethrown unchanged.
     */
    private FTPClient createNewFtpConnection() throws Exception {
        FTPClient ftp = new FTPClient();

        try {
            ftp.connect(ftpServer);
            ftp.login(ftpUser, ftpPassword);

            int reply = ftp.getReplyCode();

            if (!FTPReply.isPositiveCompletion(reply)) {
                ftp.disconnect();
                throw new Exception("FTP server refused connection. [" + reply + "]");
            }

            return ftp;
        } catch (IOException e) {
            throw e;
        }
    }

}
