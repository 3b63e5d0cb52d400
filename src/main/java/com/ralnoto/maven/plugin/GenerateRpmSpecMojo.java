package com.ralnoto.maven.plugin;

import com.ralnoto.ReleaseProcessor;
import com.ralnoto.engine.Engine;
import com.ralnoto.engine.GenerateSpecEngine;
import com.ralnoto.xml.Release;
import com.ralnoto.xml.RpmItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import org.apache.maven.model.Resource;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.Component;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;
import org.apache.maven.shared.filtering.MavenFilteringException;
import org.apache.maven.shared.filtering.MavenResourcesExecution;
import org.apache.maven.shared.filtering.MavenResourcesFiltering;

/**
 * Generate the rpm spec files from the filtered activities xml file.
 * The spec template is either a custom spec file from the filesystem
 * or the internal default spec.template.
 */
@Mojo ( name = "generate-rpm" )
public class GenerateRpmSpecMojo extends AbstractMojo
{

    /**
     * The Maven Project Object
     */
    @Parameter( property = "project", required = true, readonly = true )
    protected MavenProject project;

    /**
     * The directory where all the output files are generated.
     */
    @Parameter( defaultValue = "${project.build.directory}/release-document", required = true, readonly = true )
    protected File outputDirectory;

    /**
     * The output folder of the RPM spec file.
     */
    @Parameter
    protected File rpmTargetFolder;
    
    /**
     * The component used to filter the xml resources.
     */
    @Component(role = MavenResourcesFiltering.class, hint = "default")
    private MavenResourcesFiltering mavenResourcesFiltering;

    /**
     * Skip rpm generation.
     */
    @Parameter( property = "release.generate.rpm.skip", defaultValue = "false" )
    private boolean skip;

    /**
     * The folder containing the activities file.
     */
    @Parameter( property = "release.document.sourceFolder", defaultValue = "${basedir}/src/main/changes", required = true )
    private File sourceDirectory;

    /**
     * The xml file containing the activities.
     */
    @Parameter( required = true )
    private String activitiesFilename;

    /**
     * The path of a custom RPM spec file used as a basis of generation.
     * If not set, the internal default spec.template is used.
     */
    @Parameter( required = false )
    private String rpmSpecFile;

    /**
     * The items for which a spec file is generated.
     */
    @Parameter
    private List<RpmItem> rpmItems;

    @Override
    public void execute()
        throws MojoExecutionException
    {
        if ( skip )
        {
            // log the skipping
            getLog().info( "Rpm generation has been skipped. " );
        }
        else if (rpmItems == null || rpmItems.isEmpty() )
        {
            // A null or empty rpmItems list returns before the activities file is checked, so a
            // missing file is not reported in that case.
            getLog().info( "Rpm generation has been skipped: no item to process" );
        }
        else
        {

            // read file containing the activities.
            File activitiesFile = getActivitiesFile();

            // The source file is checked here, but generation reads the filtered copy that
            // filterXmlResource writes to outputDirectory.
            if ( !activitiesFile.exists() )
            {
                throw new MojoExecutionException( "Activities file '" + activitiesFile + "' doesn't exist." );
            }

            // The directory must exist before filtering writes into it.
            if ( !outputDirectory.exists() && !outputDirectory.mkdirs() )
            {
                throw new MojoExecutionException( "Error during creation of " + outputDirectory );
            }

            // This must run before the filtered activities file is opened below.
            filterXmlResource();

            ReleaseProcessor releaseProcessor = new ReleaseProcessor();
            FileInputStream xml = null;
            try
            {
                xml = new FileInputStream( getFilteredActivitiesFile() );
                xml.getChannel().position( 0 );
                Release release = releaseProcessor.processXml( xml );
                // The spec target folder, not the release-document folder outputDirectory.
                File targetFolder;
                if (rpmTargetFolder == null)
                {
                    // The default is the parent of the build output directory. For example,
                    // target/classes gives target.
                    targetFolder = new File( project.getBuild().getOutputDirectory() ).getParentFile();
                }
                else
                {
                    targetFolder = rpmTargetFolder;
                }

                for (RpmItem rpmItem : rpmItems)
                {
                    // A template stream is opened for each item because the engine consumes it.
                    // The finally block below closes it before the next item.
                    InputStream specTemplate;
                    if (rpmSpecFile != null)
                    {
                        // A relative rpmSpecFile is resolved against the process working
                        // directory, not against sourceDirectory.
                        specTemplate = new FileInputStream( new File( rpmSpecFile ) );
                        getLog().info( "Using custom spec file: " + rpmSpecFile );
                    }
                    else
                    {
                        // getResourceAsStream returns null when the resource is absent. The null
                        // check in finally relies on this.
                        specTemplate = this.getClass().getResourceAsStream("/rpm/spec.template");
                    }
                    try
                    {
                        getLog().info("Generating RPM files in folder: " + targetFolder.getAbsolutePath() + "...");
                        final GenerateSpecEngine engine = new GenerateSpecEngine(rpmItem.getItem(), release, specTemplate, targetFolder);
                        // Package validation is on unless the item turns it off.
                        engine.setPackageValidation( !rpmItem.isSkipQbasePacketValidation() );
                        engine.execute(new Engine.LogDelegate()
                        {
                            @Override
                            public void debug( String s )
                            {
                                getLog().debug( s );
                            }
    
                            @Override
                            public void error( String s )
                            {
                                getLog().error( s );
                            }
    
                            @Override
                            public void info( String s )
                            {
                                getLog().info( s );
                            }
    
                            @Override
                            public void warning( String s )
                            {
                                getLog().warn( s );
                            }
                        });
                    }
                    catch (Exception e)
                    {
                        // This MojoExecutionException is caught again by the outer catch and
                        // wrapped as "Error during processing file.", so the engine's message
                        // appears as the cause.
                        throw new MojoExecutionException( e.getMessage(), e );
                    }
                    finally
                    {
                        if (specTemplate != null)
                        {
                            // An IOException from close escapes the inner block and is also caught
                            // by the outer catch.
                            specTemplate.close();
                        }
                    }
                }

            }
            catch ( Exception e )
            {
                throw new MojoExecutionException( "Error during processing file.", e );
            }
            finally
            {
                // Close errors are ignored so they cannot replace the exception already being
                // thrown.
                if ( xml != null )
                {
                    try
                    {
                        xml.close();
                    }
                    catch ( IOException e )
                    {
                    }
                }
            }
        }

    }

    // Copies the top-level *.xml files of sourceDirectory into outputDirectory, replacing ${...}
    // expressions from the project properties and build filters. The filter does not descend into
    // subfolders.
    protected void filterXmlResource()
        throws MojoExecutionException
    {

        try
        {
            MavenResourcesExecution mre = new MavenResourcesExecution();

            // Configure the resource filtering
            mre.setUseDefaultFilterWrappers( true );

            // Set maven project
            mre.setMavenProject( project );

            // Configure files from which filters and properties should be loaded.
            mre.setFileFilters( null );

            // Backslashes in interpolated values are written unchanged.
            mre.setEscapeWindowsPaths( false );
            mre.setMavenSession( null );
            mre.setInjectProjectBuildFilters( true );

            // Configure resources
            Resource r = new Resource();
            r.setFiltering( true );
            r.addInclude( "*.xml" );
            r.setDirectory( sourceDirectory.getAbsolutePath() );
            // An absolute target path places the filtered files directly in outputDirectory.
            r.setTargetPath( outputDirectory.getAbsolutePath() );

            mre.setResources( Collections.singletonList( r ) );
            mre.setOutputDirectory( outputDirectory );

            mavenResourcesFiltering.filterResources( mre );
        }
        catch ( MavenFilteringException e )
        {
            throw new MojoExecutionException( e.getMessage(), e );
        }
    }

    /**
     * @return the filtered file containing the activities already filtered.
     */
    public File getFilteredActivitiesFile()
    {
        // the real poFileActivities
        return new File( outputDirectory + File.separator + activitiesFilename );
    }

    /**
     * @return the source file containing the activities.
     */
    public File getActivitiesFile()
    {
        return new File( sourceDirectory + File.separator + activitiesFilename );
    }

    /**
     * Get the template file
     * @param fileName fileName
     * @return the template file in the source directory
     */
    private File getTemplateFile( final String fileName )
    {
        return new File( sourceDirectory + File.separator + fileName );
    }
}
