package com.ralnoto.maven.plugin;

import java.io.File;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;

/**
 * Clean the released document and the downloaded packages.
 * 
 */
@Mojo(name = "clean", requiresProject = false, threadSafe = true)
public class CleanMojo
    extends AbstractMojo
{

    /**
     * The directory where all the output files are generated.
     */
    @Parameter( defaultValue = "${project.build.directory}/release-document", readonly = true, required = true )
    protected File outputDirectory;

    /**
     * The directory where all the downloaded files are cached.
     */
    @Parameter( defaultValue = "${project.build.directory}/deploy-document", readonly = true, required = true )
    protected File downloadDirectory;
    
    /**
     * Skip the clean.
     */
    @Parameter( property = "release.document.skip", defaultValue = "false" )
    private boolean skip;

    @Override
    public void execute()
        throws MojoExecutionException
    {
        // The property release.document.skip is shared with the other goals, so one flag skips all
        // of them.
        if ( skip )
        {
            // log the skipping
            getLog().info( "Clean is skipped. " );

        }
        else
        {
            try
            {
                // Directories that do not exist are skipped, so running clean twice is harmless.
                if ( downloadDirectory != null && ( downloadDirectory.exists() ) )
                {
                    getLog().info( "Deleting '" + downloadDirectory + "'" );
                    delete( downloadDirectory );
                }
                if ( outputDirectory != null && ( outputDirectory.exists() ) )
                {
                    getLog().info( "Deleting '" + outputDirectory + "'" );
                    delete( outputDirectory );
                }
            }
            catch ( Exception e )
            {
                // delete only logs its failures, so this wraps unexpected runtime errors only.
                throw new MojoExecutionException( e.getMessage(), e );
            }
        }

    }

    /**
     * Recursively delete a file or folder, retrying the deletion of plain files.
     */
    private void delete( File dir )
    {
        // Plain files are retried up to 10 times with a 500 ms pause between tries, so one locked
        // file can hold the goal for about 5 seconds. A file that still cannot be removed is only
        // logged and does not fail the build.
        if ( ! dir.isDirectory() )
        {
            int retry = 0;
            do 
            {
                getLog().debug( "deleting '" + dir + "'" );
                if ( dir.delete() )
                {
                    break;
                }
                try
                {
                    Thread.sleep( 500 );
                }
                catch ( InterruptedException e )
                {
                }
                getLog().debug( "retry '" + dir + "'" );
            } while ( ++retry < 10 );

            // The counter reaches 10 only when every attempt failed, because a successful delete
            // leaves the loop through break with retry below 10.
            if ( retry >= 10 )
            {
                getLog().error( "Some error occurred during deleting folder '" + dir + "'" );
            }
            return;
        }

        // listFiles returns null when the directory cannot be read. That case is handled like an
        // empty directory: one delete attempt, no retry.
        File[] files = dir.listFiles();
        if ( files == null || files.length == 0 )
        {
            getLog().debug( "deleting '" + dir + "'" );
            if ( !dir.delete() )
            {
                getLog().error( "Some error occurred during deleting folder '" + dir + "'" );
            }
            return;
        }

        for ( File file : files )
        {
            delete( file );
        }

        // Once the children are gone, dir itself is removed. A child that could not be deleted
        // was logged above, and then dir stays too.
        if ( !dir.delete() )
        {
            getLog().error( "Some error occurred during deleting folder '" + dir + "'" );
        }

    }
}
