/*
 * Imports a drill file (.3dj), a drill archive (.3dz) or a production (.prod) into the lessons
 * folder, under a subfolder named by the product code with a leading "+". importFile stores that
 * folder name and then picks a handler by file extension. Each handler first opens the source with
 * the app's parser; a parse failure throws before anything is copied. It then creates the target
 * folder and copies files into it. Entry names read from archives go through pathInside, which
 * rejects names that resolve outside their target folder. Every exception ends as a false return
 * from importFile.
 */
package ipas.dpad;

import app.cast.Bundle;
import app.cast.DrillFile;
import app.cast.Production;
import app.ui.TypingLabel;
import app.util.FileUtil;
import ipas.licensing.AnalyzerSession;
import ipas.licensing.Paths;
import ipas.plugins.FeaturePlugIn;
import ipas.plugins.PracticePaths;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

public class DrillImporter2
{
    private AnalyzerSession appConfig;
    /**
     * Set by importFile before any handler runs. The private import methods read it, so they
     * depend on being called through importFile.
     */
    private String productFolder;
    private PracticePaths outputSettings;
    private Paths pathProvider;
    // /////////////////////////////////////////////////////////////////////////////////////////
    public DrillImporter2( AnalyzerSession appConfig )
    {
        this.appConfig = appConfig;
        this.pathProvider = appConfig.getPathConfig();
        // The practice paths are read once from the session's active source. A source chosen after
        // construction is not picked up by this instance.
        outputSettings = appConfig.getActiveSource().getPracticePaths();
    }
    // /////////////////////////////////////////////////////////////////////////////////////////

    private void importDrill( String drillPath ) throws Exception
    {
        // Opening the file acts as validation: an unreadable drill throws here, before the folder
        // is made or anything is copied.
        DrillFile drill = new DrillFile( FeaturePlugIn.createDrillSettings( appConfig ) );

        //test it

        drill.openFile( drillPath );

        //use output path plus product code

        String drillPart = outputSettings.lessonsDir() + productFolder + File.separator;
        // mkdirs also creates any missing parent folders. Its false result for an existing folder
        // is ignored, so importing again into the same product reuses the folder.
        new File( drillPart ).mkdirs();

        //copy it to the right spot

        FileUtil.copyFile( drillPath, drillPart + "drill.3dj" );

        // copy a viewer template

        FileUtil.copyFile( outputSettings.viewerTemplate(), drillPart + "viewer.scp" );
    }
    // /////////////////////////////////////////////////////////////////////////////////////////

    private void importArchive( String packagePath ) throws Exception
    {
        //extract to temp

        Bundle bandle = new Bundle( packagePath, pathProvider.getIpasTempDir() );
        // The bundle has already extracted its contents into the temp folder, and this is the path
        // of its drill file there.
        String drillPath = bandle.getPackageFilePath();
        DrillFile drill = new DrillFile( FeaturePlugIn.createDrillSettings( appConfig ) );

        //test it

        drill.openFile( bandle.getPackageFilePath() );

        //use output path plus product code

        String drillPart = outputSettings.lessonsDir() + productFolder + File.separator;
        new File( drillPart ).mkdirs();

        //copy it to the right spot

        FileUtil.copyFile( drillPath, drillPart + "drill.3dj" );

        // copy a viewer template

        FileUtil.copyFile( outputSettings.viewerTemplate(), drillPart + "viewer.scp" );

        //copy other files

        String[] items = bandle.listEntryPaths();
        // Every other entry is copied flat into the drill folder under its bare file name, so any
        // subfolders inside the archive are not kept.
        for ( int i = 0; i < items.length; i++ )
        {
            // the .3dj was already copied
            if ( FileUtil.hasExtension( items[i], ".3dj" ) )
                continue;
            String fileName = FileUtil.getFileName( items[i] );
            // pathInside throws if the name would resolve outside drillPart. That aborts the rest
            // of the loop, and importFile returns false.
            FileUtil.copyFile( items[i], pathInside( drillPart, fileName ) );
        }
    }
    // /////////////////////////////////////////////////////////////////////////////////////////

    private void importProduct( String prodPath ) throws Exception
    {
        //dump contents to temp folder

        Production prod = new Production( prodPath, pathProvider.getIpasTempDir() );
        // The cast to TypingLabel chooses the overload when passing null, so no progress label is
        // given.
        prod.open( (TypingLabel)null, true );

        String productDir = outputSettings.lessonsDir() + productFolder + File.separator;
        new File( productDir ).mkdirs();

        //copy all the main package top level items

        String prodTempPath = prod.getContentDir();
        String[] items = FileUtil.listFiles( prodTempPath );
        for ( int i = 0; i < items.length; i++ )
        {
            // skip drill packages
            if ( FileUtil.hasExtension( items[i], ".3dz" ) )
                continue;
            //copy files that exist at the top level
            String itemPath = prodTempPath + items[i];
            String newPath = productDir + items[i];
            FileUtil.copyFile( itemPath, newPath );
        }

        //copy all the interior items

        Bundle[] pkgs = prod.getEntries();
        for ( int i = 0; i < pkgs.length; i++ )
        {
            //copy the entries to a fetched name

            String[] items2 = pkgs[i].listEntryPaths(); //archived item
            // items2 and items5 are read as parallel arrays: entry j of items2 is copied to the
            // name at position j of items5. items5 needs at least as many elements as items2, or
            // the index throws and the import fails.
            String[] items5 = pkgs[i].listFolderEntries(); //name of new item
            // Each package gets its own subfolder, named by its package file name and checked by
            // pathInside, inside the product folder.
            String itemDir = pathInside( productDir, pkgs[i].getPackageFileName() ) + File.separator;
            new File( itemDir ).mkdirs();
            for ( int j = 0; j < items2.length; j++ )
            {
                FileUtil.copyFile( items2[j], pathInside( itemDir, items5[j] ) );
            }

        }

    }
    // /////////////////////////////////////////////////////////////////////////////////////////

    public boolean importFile( String fileName, String productCode )
    {
        // Normalises the code so "ABC" and "+ABC" both give the folder "+ABC".
        if ( !productCode.startsWith( "+" ) )
            productCode = "+" + productCode;

        this.productFolder = productCode;

        try
        {
            // The three checks are independent ifs. A name with none of these extensions copies
            // nothing and still returns true.
            if ( FileUtil.hasExtension( fileName, ".3dj" ) )
                importDrill( fileName );

            if ( FileUtil.hasExtension( fileName, ".3dz" ) )
                importArchive( fileName );

            if ( FileUtil.hasExtension( fileName, ".prod" ) )
                importProduct( fileName );

            return true;

        }
        catch ( Exception e )
        {
            return false;
        }
    }
    // /////////////////////////////////////////////////////////////////////////////////////////

    public boolean importNamedFile( String folderName, String fileName, String productCode )
    {
        // The two strings are joined as they are, so folderName must end with a separator, for
        // example "in/" plus "a.3dj".
        return this.importFile( folderName + fileName, productCode );
    }
    // /////////////////////////////////////////////////////////////////////////////////////////

    private static String pathInside( String baseDir, String name ) throws IOException
    {
        Path base = new File( baseDir ).getCanonicalFile().toPath();
        Path target = new File( baseDir, name ).getCanonicalFile().toPath();
        if ( !target.startsWith( base ) )
            throw new IOException( "Entry path leaves the target folder: " + name );
        return baseDir + name;
    }

}
