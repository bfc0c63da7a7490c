/*
 * Represents one row of the media list, from its remote URL to the file on disk. The constructor
 * resolves the URL against the base URL, maps it to a local cache URL, and picks an install target
 * from the install-mode column: either the cache folder itself, or a subfolder of the downloads
 * folder that must stay inside it. Once the download sits at the cache path, install() moves the
 * file into place (expanding zips) or unpacks it into the cache directory. Archives over 20 MB
 * unzip asynchronously and report through the two listener fields. Changes reach the table through
 * model.entryChanged or fireTableDataChanged, and completions are logged on the main window.
 */
package ipas.media.list;

import app.browser.UriOpener;
import app.util.FileUtil;
import app.util.ItemChangeListener;
import app.util.PrintRequest;
import app.util.SwingUtils;
import app.util.Zipper;

import ipas.licensing.AnalyzerSession;
import ipas.vbook.VBookCoordinator;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.net.URI;
import java.net.URL;

/** One row from the media list plus the download and cache state for that item. */
public class MediaEntry{
    /**
     * Kind codes compared with == in isMediaFile and play; kind stays KIND_PLAIN unless the file
     * name ends in ogg, ogv or ogm.
     */
    public static int KIND_PLAIN=0;
    public static int KIND_AUDIO=1;
    public static int KIND_VIDEO=2;
    private AnalyzerSession app;
    private VBookCoordinator owner;
    private MediaTableModel model;

    String displayName;
    String installMode;

    boolean selected=false;
    String sizeText="";

    URL cacheUrl=null;
    URL url=null;
    String targetDir;
    String fileName;
    String targetName;

    int progress=0;
    boolean installed=false;
    boolean hideCheckBox=false;
    boolean cacheOnly=false;
    int kind=KIND_PLAIN;
    Dimension videoSize=null;

    /**
     * For a file row, data holds at least three columns: the path appended to the base URL, the
     * install mode, and the size in kilobytes; optional indexes 3 and 4 give video height and
     * width. Null data makes a section row with only a display name.
     */
    public MediaEntry(MediaTableModel model, String name, String[] data) throws Exception {
        this.model=model;
        owner=model.mainWindow.host;
        app=owner.getSettings();
        if (FileUtil.endsWithSuffix(name,"NoCheckBox")){
            name=FileUtil.removeSuffix(name,"NoCheckBox");
            hideCheckBox=true;
        }
        displayName=name;

        // Null data is used for section rows. Only real file rows carry a URL
        // and install metadata.
        if( data==null ) return;
        url=new java.net.URL( owner.getInitTrigger().getBaseUrl() + data[0] );
        cacheUrl=app.getCacheManagerInstance().toLocalFileUrl(url);

        installMode=data[1];
        fileName=FileUtil.getFileName(url.getFile());
        // The test ignores case, so "cacheonly" also selects this mode; install() repeats the same
        // test.
        cacheOnly=installMode.equalsIgnoreCase("CacheOnly");

        if( cacheOnly ) {
            // A cache-only row keeps its real downloaded name in the cache.
            targetDir=FileUtil.withTrailingSeparator(FileUtil.normalizePath(cacheUrl.getPath()),true);
            targetName=fileName;
            installed=false;
        } else {
            // Normal installable media rows force safe on-disk naming.
            targetDir=FileUtil.withTrailingSeparator(owner.getInitTrigger().getDownloadsUrl() + installMode,true);
            // Comparing canonical paths rejects modes such as "../x" that would land outside the
            // downloads folder; the constructor then throws and the row is not built.
            if( !isInsideFolder(String.valueOf(owner.getInitTrigger().getDownloadsUrl()),targetDir) )
                throw new Exception("Install folder outside the base folder: "+installMode);
            // The on-disk name follows the row label rather than the URL, keeping the downloaded
            // file's extension.
            targetName=FileUtil.addExtension(FileUtil.sanitizeFileName(displayName),
                                          FileUtil.extensionWithDot(fileName));
            installed=isInstalledOnDisk();
        }

        if (FileUtil.endsWithSuffix(fileName,"ogg")) kind=KIND_AUDIO;
        if (FileUtil.endsWithSuffix(fileName,"ogv")) kind=KIND_VIDEO;
        if (FileUtil.endsWithSuffix(fileName,"ogm")) kind=KIND_VIDEO;
        // The column is in kilobytes and is multiplied by 1024 before formatting, so 2048 displays
        // as about 2 MB; zero or negative leaves sizeText empty, and non-numeric text throws
        // NumberFormatException.
        long len=Long.parseLong(data[2]);
        if(len>0) sizeText=SwingUtils.formatSize(len*1024);
        if(data.length>4){
            // Dimension takes width first, so column 4 is the width and column 3 the height.
            videoSize=new java.awt.Dimension(Integer.parseInt(data[4]),Integer.parseInt(data[3]));
        }
    }

    boolean isInstalledOnDisk() {
        return FileUtil.fileExists(targetDir+targetName);
    }

    /**
     * Canonical paths fold ".." segments before comparing. Equal paths count as inside. Otherwise
     * a separator is appended before the prefix test, so base "/d/media" does not accept
     * "/d/media2".
     */
    private static boolean isInsideFolder(String base,String path) throws java.io.IOException {
        String b=new File(base).getCanonicalPath();
        String t=new File(path).getCanonicalPath();
        if( t.equals(b) ) return true;
        return t.startsWith(b.endsWith(File.separator)?b:b+File.separator);
    }

    boolean isCacheOnly(){
        return cacheOnly;
    }

    boolean isMediaFile(){
        return (kind==KIND_AUDIO|kind==KIND_VIDEO);
    }

    void testConnection() throws Exception {
        if (url!=null)
            FileUtil.checkUrl( url );
    }

    /**
     * Section rows have no URL and count as missing, so matchesUrl and install skip them.
     */
    boolean isMissing(){
        if (url==null) return true;
        return false;
    }

    boolean matchesUrl(URL target){
        return isMissing()?false:url.equals(target);
    }

    /**
     * Archives over 20 MB (20*1024*1024 bytes) unzip on a background worker, and expandListener
     * deletes the zip when done. Smaller ones unzip inline and the zip is deleted at once. If the
     * inline unzip fails, the error goes through expandListener.onRemove and the zip stays.
     */
    private void extractArchive(String dir,String targetName){
        String src=dir+targetName;
        Zipper zipper=new Zipper();
        if(new File(src).length()>1024*1024*20){ // 20mb limit
            zipper.addListener(expandListener);
            zipper.startAsync(src,dir);
        }
        else {
            try {
                zipper.unzip(src,dir);
                FileUtil.deleteFile(src);
            }catch(Exception e){
                expandListener.onRemove(PrintRequest.forName(zipper,targetName));
            }
        }
    }

    /**
     * After unpacking, the extracted names are stamped with the archive's modification time; for
     * large archives that happens later in cacheListener. The log line and completedCount
     * increment run right away in both cases, before any background unpack finishes.
     */
    private void installArchiveToCache(String sourcePath){
        try{
            Zipper zipper=new Zipper();
            if(new File(sourcePath).length()>1024*1024*20){ // 20mb limit
                zipper.addListener(cacheListener);
                zipper.startAsync(sourcePath,owner.getSettings().getPathConfig().getCacheDir());
            }
            else{
                String[] names=zipper.unzip(sourcePath,owner.getSettings().getPathConfig().getCacheDir());
                app.getCacheManagerInstance().setModifiedDates(names,new File(sourcePath).lastModified());
            }
            model.mainWindow.resultsLog.append(displayName+" installed into the cache.\n");
            model.mainWindow.completedCount++;
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Callback for background cache unpacks: newMode shows a waiting message, byteMode stamps the
     * extracted names' dates and hides the dialog, and onRemove shows the failure with the request
     * name.
     */
    private ItemChangeListener cacheListener=new ItemChangeListener(){
        @Override
        public void onAdd(PrintRequest req){
            if(req.getMode()==PrintRequest.newMode){
                app.getDialogManager().showMessageWithListener("Installing downloaded files.",
                    "One moment while the downloaded files are installed.",null);
            }
            if(req.getMode()==PrintRequest.byteMode){
                // Register the unpacked files with the cache.
                app.getCacheManagerInstance().setModifiedDates(req.getNames(),
                    new File(req.getSource().getSourceZip()).lastModified());
                app.getDialogManager().hideTimedDialog();
            }
        }
        @Override
        public void onUpdate(PrintRequest req){ }
        @Override
        public void onRemove(PrintRequest req){
            app.getDialogManager().showMessageWithListener("Installation Error.",
                    "There was a problem installing downloaded file(s).\n\n"+req.getName(),null);
        }
    };

    /**
     * Callback for background expansion inside the install folder: on byteMode it hides the
     * dialog, deletes the source zip and refreshes the whole table.
     */
    private ItemChangeListener expandListener=new ItemChangeListener(){
        @Override
        public void onAdd(PrintRequest req){
            if(req.getMode()==PrintRequest.newMode){
                app.getDialogManager().showMessageWithListener("Expanding downloaded files.",
                    "One moment while the downloaded files are expanded.",null);
            }
            if(req.getMode()==PrintRequest.byteMode){
                app.getDialogManager().hideTimedDialog();
                FileUtil.deleteFile(req.getSource().getSourceZip());
                model.fireTableDataChanged();
            }
        }
        @Override
        public void onUpdate(PrintRequest req){ }
        @Override
        public void onRemove(PrintRequest req){
            app.getDialogManager().showMessageWithListener("Installation Error.",
                    "There was a problem installing downloaded file(s).\n\n"+req.getName(),null);
        }
    };

    /**
     * Does nothing unless the download already exists at the cache path. Only the plain-folder
     * branch marks the entry installed and notifies the model; the two cache modes just log and
     * count.
     */
    void install(){
        if( isMissing() ) return;
        String sourcePath=cacheUrl.getPath();
        if( !FileUtil.fileExists(sourcePath) ) return;

        if(installMode.equalsIgnoreCase("UnzipToCache")) installArchiveToCache(sourcePath);
        else if(installMode.equalsIgnoreCase("CacheOnly")){
            model.mainWindow.resultsLog.append(displayName+" installed into the cache.\n");
            model.mainWindow.completedCount++;
        }
        else{
            // The folder must exist before the move, since the target may be a new subfolder of
            // the downloads folder.
            new java.io.File(targetDir).mkdirs();
            model.mainWindow.resultsLog.append(displayName+"\n");
            model.mainWindow.completedCount++;
            // The move has to finish before extractArchive, which reads the archive from
            // targetDir+targetName.
            FileUtil.moveFile(sourcePath,targetDir+targetName);
            // Zip archives are expanded in place.
            if( FileUtil.endsWithSuffix(targetName,"zip") ) extractArchive(targetDir,targetName);
            installed=true;
            model.entryChanged(this);
        }
    }

    /**
     * Each update notifies the model so the row's progress display is refreshed.
     */
    void setProgress(int value){
        progress=value;
        model.entryChanged(this);
    }

    /**
     * Plain files do nothing here. Audio plays in the feature panel, anchored at the skin's
     * location. Video passes videoSize, which stays null when the row had no size columns.
     */
    void play(){
        if( kind==KIND_AUDIO ){
            Point p=app.getSkinDecorator().getLocation();
            app.getFeaturePanel().showWithCallback(url,url,displayName,p,p,null);
        }
        else if( kind==KIND_VIDEO ) app.getVideoPlayerLauncher().open(url,videoSize);
    }

    void openInBrowser() {
        try{
            // Opens the install folder (downloads URL plus install mode), not the file itself;
            // errors are only printed.
            URI uri = UriOpener.fileUri( owner.getInitTrigger().getDownloadsUrl() + installMode , "" );
            UriOpener unme = new UriOpener( app.getSkinDecorator().getFrame() );
            unme.openUri(uri);
        }catch(Exception e){e.printStackTrace();}
    }
}
