package com.ralnoto.maven.plugin;

import com.ralnoto.engine.DeployEngine;
import com.ralnoto.engine.Engine;
import com.ralnoto.engine.FileSetElement;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.Component;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;
import org.apache.maven.shared.filtering.MavenResourcesFiltering;

/**
 * Deploy the packages, according to the filtered activities xml file.
 * 
 */
@Mojo(name = "deploy-packages", threadSafe = true)
public class DeployPackagesMojo extends AbstractMojo
{

    /**
     * ftpServer has no property, so it comes only from plugin configuration. User and password can
     * also be given as command-line properties.
     */
    @Parameter
    private String ftpServer;

    @Parameter(property = "deploy.packages.user")
    private String ftpUser;

    @Parameter(property = "deploy.packages.password")
    private String ftpPassword;

    /**
     * Skip the deploy.
     */
    @Parameter(property = "release.document.skip", defaultValue = "false")
    protected boolean skip;

    /**
     * The files to be uploaded.
     */
    @Parameter
    protected List<FileSetElement> fileSets = Collections.emptyList();

    /**
     * Don't do really deploy of the files
     */
    @Parameter(property = "deploy.packages.dryRun", defaultValue = "false")
    protected boolean dryRun;

    /**
     * The directory where all the downloaded files are cached.
     */
    @Parameter(defaultValue = "${project.build.directory}/deploy-document", readonly = true, required = true)
    protected File downloadDirectory;

    /**
     * The Maven Project Object
     */
    @Parameter(property = "project", required = true, readonly = true)
    protected MavenProject project;

    /**
     * The component used to filter the xml resources.
     */
    @Component(role = MavenResourcesFiltering.class, hint = "default")
    private MavenResourcesFiltering mavenResourcesFiltering;

    /**
     * The directory where all the output files are generated.
     */
    @Parameter(defaultValue = "${project.build.directory}/release-document", readonly = true, required = true)
    protected File outputDirectory;

    /**
     * The folder containing the activities file.
     */
    @Parameter(property = "release.document.sourceFolder", defaultValue = "${basedir}/src/main/changes", required = true)
    private File sourceDirectory;

    /**
     * The xml file containing the activities.
     */
    @Parameter(required = true)
    private String activitiesFilename;

    @Override
    public void execute() throws MojoExecutionException
    {
        // The property release.document.skip is shared with the other goals, so setting it skips
        // the deploy too.
        if (skip)
        {
            // log the skipping
            getLog().info("Document release is skipped. ");

        }
        else
        {
            try
            {
                // filter the xml resources into the output directory
                ReleaseDocumentMojo.filterXmlResource(project, sourceDirectory, outputDirectory, mavenResourcesFiltering);
                // This reads the filtered copy of activitiesFilename in outputDirectory, so the
                // filtering call above must run first. This goal uses activitiesFilename, not the
                // renamed final name used by generate-release-documents.
                File filteredActivitiesFile = getFilteredActivitiesFile();
                // skip is always false here, since a true value takes the other branch.
                DeployEngine deployEngine = new DeployEngine(fileSets, filteredActivitiesFile, downloadDirectory, skip,
                    dryRun, ftpServer, ftpUser, ftpPassword);
                // Forwards engine messages to the Maven log, mapping warning to warn.
                deployEngine.execute(new Engine.LogDelegate()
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
                // Filtering failures and engine failures both end up here and fail the build with
                // the original message.
                throw new MojoExecutionException(e.getMessage(), e);
            }
        }

    }

    /**
     * @return the filtered file containing the activities already filtered.
     */
    public File getFilteredActivitiesFile()
    {
        // the real poFileActivities
        return new File(outputDirectory + File.separator + activitiesFilename);
    }
}
