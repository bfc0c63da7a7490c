/*
 * Records what the user picked as an attachment: one file, a list of files, or a folder, along
 * with the FileFinder that owns the pick. The mode field tells the cases apart. setFile and
 * setFiles set it to single or multiple. The folder mode only comes from setMode, so isFolder is
 * true only after that call.
 */
package app.util;

import java.io.File;
import java.util.Vector;

public class AttachmentSelection {
    
    public static int MODE_NONE = 0;
    /** one file, no folder */
    public static int MODE_SINGLE = 1;
    /** multiple files */
    public static int MODE_MULTIPLE = 2;
    /** single directory, no file */
    public static int MODE_FOLDER = 3;
    
    File file = null; // only one file selection
    int  mode = MODE_NONE;
    Vector files = new Vector();
    
    public FileFinder owner;
    
    
    
    public AttachmentSelection(FileFinder owner) {
        this.owner = owner;
    }
    
    
    /**
     * Stores the file but leaves mode at MODE_NONE, unlike setFile, which also switches to
     * MODE_SINGLE.
     */
    public AttachmentSelection(FileFinder owner, File file) {
        this(owner);
        this.file = file;
    }
    
    
    /**
     * A null argument is ignored, so the previous file and mode stay.
     */
    public void setFile(File file) {
        if(file!=null) {
            mode = MODE_SINGLE;
            this.file = file;
        }
    }
    
    
    public File getFile() {
        return file;
    }
    
    public void setMode(int mode) {
        this.mode = mode;
    }
    
    
    public int getMode() {
        return mode;
    }
    

    /**
     * An empty list replaces the stored list but leaves mode and file as they were; a list of
     * three files gives MODE_MULTIPLE with file set to its first element.
     */
    public void setFiles(Vector files) {

        // also sets the mode and the first file
        this.files = files;
        if(files.size()>0) {
            if(files.size()==1)
                mode = MODE_SINGLE;
            else
                mode = MODE_MULTIPLE;
            
            file = (File)files.elementAt(0);
        }
        
    }
    

    public Vector getFiles() {
        return files;
    }
    

    public FileFinder getOwner() {
        return owner;
    }
    

    public boolean isFolder() {
        
        if(mode==MODE_FOLDER)
            return true;
        
        return false;
    }
    
} // AttachmentSelection
