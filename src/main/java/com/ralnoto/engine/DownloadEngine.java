/*
 * Fetches each retrievable file set from its source URL into the download directory. When a
 * username is given, the stored credentials are installed as the JVM-wide default Authenticator.
 * File sets with retrieve set to false are passed over, and noted only in verbose mode. Dry run
 * logs each retrieval without fetching anything.
 */
package com.ralnoto.engine;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class DownloadEngine implements Engine {
    private boolean dryRun;

    private boolean verbose;

    /**
     * List of fileSets to be downloaded.
     */
    private List<FileSetElement> fileSets;

    /**
     * Credentials required for server authentication.
     */
    private String username;
    private String password;

    /**
     * Directory where all of the files in the fileSet list will be copied.
     */
    private File downloadDirectory;

    public DownloadEngine(final List<FileSetElement> fileSets, final File downloadDirectory,
            final String username, final String password) {
        // This shorter form turns both dry run and verbose off.
        this (fileSets, downloadDirectory, username, password, false, false);
    }

    public DownloadEngine(final List<FileSetElement> fileSets, final File downloadDirectory,
            final String username, final String password, final boolean dryRun, final boolean verbose) {
        this.dryRun = dryRun;
        this.verbose = verbose;

        this.fileSets = fileSets;
        this.username = username;
        this.password = password;
        this.downloadDirectory = downloadDirectory;
    }

    @Override
    public void execute(final LogDelegate delegate) throws Exception {
        // Warned once before the loop; each retrievable file set is still logged.
        if (dryRun) {
            delegate.warning("Dry run flag is TRUE.");
        }

        InputStream xml = null;
        try {
            for (FileSetElement fileSet : fileSets) {
                String sourcePath = fileSet.getSourcePath();

                if (fileSet.isRetrieve()) {
                    delegate.info("Retrieving '" + fileSet.getFileName() + "' from '" + sourcePath  + "'");

                    if (!dryRun) {
                        if (username != null) {
                            // setDefault is process-wide, so these credentials answer
                            // authentication requests from every URL connection in the JVM from
                            // then on; password must be non-null whenever username is.
                            Authenticator.setDefault(new Authenticator() {
                                @Override
                                protected PasswordAuthentication getPasswordAuthentication() {
                                    return new PasswordAuthentication(username, password.toCharArray());
                                }
                            });
                        }

                        URL sourceUrl = new URL(sourcePath + "/" + fileSet.getFileName());
                        File destinationFile = new File(downloadDirectory.getAbsolutePath() + "/" + fileSet.getFileName());
                        // copyURLToFile creates missing parent directories and overwrites an
                        // existing file.
                        FileUtils.copyURLToFile(sourceUrl, destinationFile);
                    }
                } else {
                    if (verbose) {
                        delegate.info("Skipped copy of " + fileSet.getFileName());
                    }
                }
            }
        } finally {
            if (xml != null) {
                try {
                    xml.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
