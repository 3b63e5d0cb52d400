package com.ralnoto.maven.plugin;

import com.ralnoto.ReleaseProcessor;
import com.ralnoto.engine.ReleaseItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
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
 * Process the release notes, according to the release resources in po xml file and xsl files.
 * 
 */
@Mojo( name = "generate-release-documents", requiresProject = false, threadSafe = true  )
public class ReleaseDocumentMojo
    extends AbstractMojo
{

    /**
     * The Maven Project Object
     */
    @Parameter( property = "project", required = true, readonly = true )
    protected MavenProject project;

    /**
     * The component used to filter the xml resources.
     */
    @Component(role = MavenResourcesFiltering.class, hint = "default")
    private MavenResourcesFiltering mavenResourcesFiltering;

    /**
     * The directory where all the output files are generated.
     */
    @Parameter( defaultValue = "${project.build.directory}/release-document", readonly = true, required = true )
    protected File outputDirectory;

    /**
     * Skip document generation.
     */
    @Parameter( property = "release.document.skip", defaultValue = "false" )
    private boolean skip;

    /**
     * Verbose output.
     */
    @Parameter( property = "release.document.verbose", defaultValue = "false" )
    private Boolean verbose;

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
     * The name the filtered activities file is renamed to.
     */
    @Parameter( required = true )
    private String finalActivitiesFilename;

    /**
     * The release items, each giving a template and an optional output name.
     */
    @Parameter
    private List<ReleaseItem> releaseItems;

    @Override
    public void execute()
        throws MojoExecutionException
    {
        if ( skip )
        {
            // log the skipping
            getLog().info( "Document release is skipped. " );

        }
        else
        {

            // read file containing the activities.
            File activitiesFile = getActivitiesFile();

            // A missing source file fails the goal before anything is written to outputDirectory.
            if ( !activitiesFile.exists() )
            {
                throw new MojoExecutionException( "Activities file '" + activitiesFile + "' doesn't exist." );
            }

            // The directory must exist before filtering writes into it.
            if ( !outputDirectory.exists() && !outputDirectory.mkdirs() )
            {
                throw new MojoExecutionException( "Error during creation of " + outputDirectory );
            }

            // The final file of an earlier build is removed, so a failed rename can't leave it to
            // be read as this build's activities.
            getFilteredActivitiesFile().delete();
            filterXmlResource( project, sourceDirectory, outputDirectory, mavenResourcesFiltering );
            // Both names are resolved in outputDirectory, where the filtering step just wrote
            // activitiesFilename.
            final String original = outputDirectory.getAbsolutePath() + File.separator + activitiesFilename;
            final File f = new File( original );
            final String finalName = outputDirectory.getAbsolutePath() + File.separator + finalActivitiesFilename;
            // After filtering, the copy is renamed to finalActivitiesFilename, which
            // getFilteredActivitiesFile reads. If the rename fails, only a warning is logged, and
            // opening the final file in the loop fails, since the earlier one was removed.
            if ( !f.renameTo( new File( finalName ) ) )
            {
                getLog().warn( "unable to rename " + original + " to " + finalName );
            }

            ReleaseProcessor releaseProcessor = new ReleaseProcessor();
            FileInputStream xml = null;
            FileInputStream template = null;
            FileOutputStream out = null;
            try
            {
                // Each item produces one output file from its own template in sourceDirectory, all
                // fed by the same filtered activities.
                for ( final ReleaseItem releaseItem : releaseItems )
                {
                    final File releaseTemplateFile = getTemplateFile( releaseItem.getTemplateName() );
                    getLog().debug( "processing file [" + releaseTemplateFile.getName() + "]" );
                    // The activities file is reopened for every item because process consumes the
                    // stream.
                    xml = new FileInputStream( getFilteredActivitiesFile() );
                    final File outFile = getReleaseNoteOutFile( releaseItem );
                    // An existing output file with the same name is overwritten.
                    out = new FileOutputStream( outFile );
                    template = new FileInputStream( releaseTemplateFile );
                    xml.getChannel().position( 0 );
                    releaseProcessor.process( xml, template, out );
                    xml.close();
                    template.close();
                    out.close();
                    getLog().info( "created file [" + outFile + "]" );
                }

            }
            catch ( final Exception e )
            {
                // Any failure on an item stops the loop. Files already created for earlier items
                // are kept.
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
                    catch ( final IOException e )
                    {
                    }
                }
                if ( template != null )
                {
                    try
                    {
                        template.close();
                    }
                    catch ( final IOException e )
                    {
                    }
                }
                if ( out != null )
                {
                    try
                    {
                        out.close();
                    }
                    catch ( final IOException e )
                    {
                    }
                }
            }
        }

    }

    /**
     * Get the output file of a release item, named after its final name if set, else after its template.
     * @param releaseItem the release item
     * @return the output file
     */
    private File getReleaseNoteOutFile( final ReleaseItem releaseItem )
    {
        String releaseNoteOutputFilename = releaseItem.getTemplateName();
        // finalName is used only when it is non-blank. For example, template notes.xsl with
        // finalName "  " still writes notes.xsl.
        if ( releaseItem.getFinalName() != null && releaseItem.getFinalName().trim().isEmpty() == false )
        {
            releaseNoteOutputFilename = releaseItem.getFinalName();
        }
        return new File( outputDirectory + File.separator + releaseNoteOutputFilename );
    }

    /**
     * This method is static so DeployPackagesMojo can reuse it with its own parameters. It copies
     * the top-level *.xml files of sourceDirectory into outputDirectory, replacing ${...}
     * expressions from the project properties and build filters.
     */
    public static void filterXmlResource( final MavenProject project, final File sourceDirectory, final File outputDirectory, final MavenResourcesFiltering mavenResourcesFiltering )
        throws MojoExecutionException
    {

        try
        {
            final MavenResourcesExecution mre = new MavenResourcesExecution();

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
            final Resource r = new Resource();
            r.setFiltering( true );
            r.addInclude( "*.xml" );
            r.setDirectory( sourceDirectory.getAbsolutePath() );
            // An absolute target path places the filtered files directly in outputDirectory.
            r.setTargetPath( outputDirectory.getAbsolutePath() );

            mre.setResources( Collections.singletonList( r ) );
            mre.setOutputDirectory( outputDirectory );

            mavenResourcesFiltering.filterResources( mre );
        }
        catch ( final MavenFilteringException e )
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
        return new File( outputDirectory + File.separator + finalActivitiesFilename );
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
        // Template names are resolved against sourceDirectory, the same folder as the activities
        // file.
        return new File( sourceDirectory + File.separator + fileName );
    }
}
