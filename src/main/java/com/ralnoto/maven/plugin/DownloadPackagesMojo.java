/*
 * Unless skipped, this goal builds a DownloadEngine from the configured file sets, download
 * directory, credentials, dry-run and verbose flags, then runs it. The engine's messages are
 * forwarded to the Maven log through an Engine.LogDelegate, and any exception thrown by the
 * engine's execute call is rethrown as a MojoExecutionException.
 */
package com.ralnoto.maven.plugin;

import com.ralnoto.engine.DownloadEngine;
import com.ralnoto.engine.Engine;
import com.ralnoto.engine.FileSetElement;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;

/**
 * Download the packages into the download directory.
 * 
 */
@Mojo(name = "download-packages", requiresProject = false, threadSafe = true)
public class DownloadPackagesMojo extends AbstractMojo
{

    /**
     * Skip the download.
     */
    @Parameter(property = "release.document.skip", defaultValue = "false")
    protected boolean skip;

    /**
     * Verbose output.
     */
    @Parameter(property = "release.document.verbose")
    protected Boolean verbose = Boolean.FALSE;

    /**
     * The rpm files to be download.
     */
    @Parameter
    protected List<FileSetElement> fileSets = Collections.emptyList();

    /**
     * The directory where all the downloaded files are cached.
     */
    @Parameter(defaultValue = "${project.build.directory}/deploy-document", readonly = true, required = true)
    protected File downloadDirectory;

    /**
     * Passed together with tcPassword to the DownloadEngine constructor as configured; there is no
     * default, so it stays null unless set.
     */
    @Parameter(property = "deploy.tc.username")
    protected String tcUsername;

    @Parameter(property = "deploy.tc.password")
    protected String tcPassword;

    /**
     * Dry run flag passed to the download engine.
     */
    @Parameter(property = "deploy.packages.dryRun", defaultValue = "false")
    protected boolean dryRun;

    @Override
    public void execute() throws MojoExecutionException
    {
        // This reads the same release.document.skip property as the clean, deploy-packages and
        // generate-release-documents goals, so one flag skips all of them.
        if (skip)
        {
            // log the skipping
            getLog().info("Document release is skipped. ");

        }
        else
        {

            // The engine is built outside the try block, so an exception from its constructor
            // reaches Maven unwrapped rather than as a MojoExecutionException.
            DownloadEngine downloadEngine = new DownloadEngine(fileSets, downloadDirectory, tcUsername, tcPassword,
                dryRun, verbose);
            try
            {
                // The adapter maps the engine's four log levels one-to-one onto the Maven log; the
                // engine's warning level goes to Maven's warn.
                downloadEngine.execute(new Engine.LogDelegate()
                {
                    @Override
                    public void debug(String s)
                    {
                        getLog().debug(s);

                    }

                    @Override
                    public void error(String s)
                    {
                        getLog().error(s);

                    }

                    @Override
                    public void info(String s)
                    {
                        getLog().info(s);

                    }

                    @Override
                    public void warning(String s)
                    {
                        getLog().warn(s);

                    }
                });
            }
            catch (Exception e)
            {
                // The cause's message becomes the failure message, and the cause is kept for the
                // stack trace.
                throw new MojoExecutionException(e.getMessage(), e);
            }

        }

    }
}
