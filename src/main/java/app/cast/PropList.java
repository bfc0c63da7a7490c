package app.cast;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JOptionPane;

import app.util.FileUtil;

/**
 * Maintains a list of props used in the document.
 * Props are named and stored in the document sequentially.  The first prop
 * is 0, the second is 1, etc.  Furniture and region objects refer to the
 * prop they use by its prop number.
 * The prop list in the document is an array of props.
 *
 *
 * @see            app.cast.Palette
 */
public class PropList extends Vector {

    /**
     * Prop reads and writes names through this document, and looks up the "Props" setting through
     * it.
     */
    private DrillFile document;

/**
 * Construct an empty prop list (no Props).
 *
 * @see Prop
 * @see Palette
 */
public PropList(DrillFile thisPalette) {
    document = thisPalette;
}
/**
 * Read the prop file.
 *
 * @param in an input stream to the file.
 * @exception IOException if the file cannot be read.
 * @see        Prop
 */
public PropList(DrillFile thisPalette, DataInputStream in) throws IOException {
    this(thisPalette);
    load(in);
}
/**
 * Read the prop file.
 *
 * @param in an input stream to the file.
 * @exception IOException if the file cannot be read.
 * @see        Prop
 */
void load(DataInputStream in) throws IOException {

    // The stored length is skipped; the entries are read by the count that follows.
    in.readInt(); // dataLen

    // The count is a signed 16-bit value, so a negative count reads no props.
    int nProps = in.readShort();
    for (int x = 0; x < nProps; x++) {
        addElement(new Prop(in));
    }
}
/**
 * Write the prop file.
 */
void save(DataOutputStream out) throws IOException {
    // Marking first turns props that no furniture or region uses into empty slots, so they are
    // written as empty names while every other prop keeps its number.
    markUsedProps();
    out.writeBytes("PLST");
    // The length counts the prop count and the names, not the tag or the length field itself; load
    // starts reading at this field.
    out.writeInt(dataSize());   // dataLen

    int nProps = size();
    // The count is narrowed to 16 bits to match the readShort in load.
    out.writeShort(new Integer(nProps).shortValue());
    for (int x = 0; x < nProps; x++) {
        getProp(x).writeTo(out);
    }
}
/**
 * @return        the number of bytes needed to save this data structure to disk.  Always greater than or equal to the actual size required.
 * @see app.cast.Palette
 */
private int dataSize() {
    int nProps = size();
    int buffsize = 2;  // prop count
    for (int x = 0; x < nProps; x++) {
        buffsize += getProp(x).registerImage();
    }
    return buffsize;
}
/** internal use */
private Prop getProp(int propNum) {
    if (propNum < 0 | propNum >= size()) return null;
    return (Prop) elementAt(propNum);
}
/**
 * find a slot in the prop list where a prop from a previous file had been removed.
 * @return        The slot number.
 */
private short findFreeSlot() {
    // An unused slot is reused before the list grows, so the other props keep their numbers;
    // size() means no slot is free.
    short x;
    int nProps = size();
    for (x = 0; x < nProps; x++) {
        if (getProp(x).loaded == false) return x;
    }
    return new Integer(size()).shortValue();
}
/**
 * see if the prop is already in the prop list (used when adding a new prop).
 * @return        the prop number if the prop name is already used in the document, otherwise -1.
 */
private short indexOfName(String propName) {
    short x;
    int nProps = size();
    for (x = 0; x < nProps; x++) {
        // Names match without regard to case, and empty slots never match.
        if (getProp(x).matchesName(propName)) return x;
    }
    return -1;
}
/**
 * parse the list of objects on each page and find the props used on that page.
 */
private void markUsedProps() {
    clearUsedFlags();
    for (int x = 0; x < document.pageCount(); x++) {
        ElementList objs = document.getPage(x).getObjects();
        if (objs != null) {
            for (int y = 0; y < objs.count(); y++) {
                Element2 obj = objs.getItem(y);
                // The flag values 4 and 8 pick furniture and region objects; an index outside the
                // list is ignored by markUsed.
                if (obj.getFlags() == 4) { // furniture
                    markUsed(((Furniture)obj).imageIndex);
                }
                if (obj.getFlags() == 8) { // region
                    markUsed(((Region)obj).imageIndex);
                }
            }
        }
    }
}
/**
 * delete all of the props and the data thereof.
 */
public void clearAll() {
    // Images are flushed before the props are dropped.
    unloadImages();
    removeAllElements();
}
/**
 * unload the images of all of the props.
 */
public void unloadImages() {
    for (int x = 0; x < size(); x++) {
        getProp(x).unload();
    }
}
/**
 * make all props unused.
 */
public void clearUsedFlags() {
    for (int x = 0; x < size(); x++) {
        // Only the flag is cleared; loaded images stay in memory.
        getProp(x).loaded = false;
    }
}
/**
 * @param propNum the prop to mark as used.
 */
public void markUsed(int propNum) {
    if (propNum < 0 | propNum >= size()) return;
    getProp(propNum).loaded = true;
}
/**
 *  adds the prop to the palette and loads its image, unless a prop of that name is already there.
 *  @return the prop number (index into the prop list).
 */
public short addProp(String propName, Frame frame) {
    // An existing name returns its number without loading the image again.
    short propNum = indexOfName(propName);
    if (propNum == -1) {  // not already in list.  add it.
        propNum = findFreeSlot();
        // A slot equal to the size means none was free, so the prop is appended.
        if (propNum == size()) {  // then add to end of list.
            addElement(new Prop(propName, frame));
        } else {
            setElementAt(new Prop(propName, frame), propNum);
        }
    }
    return propNum;
}
/**
 * @return the loaded image for the given prop number.  Null if it is not there.
 */
public Image getImage(int propNum) {
    Prop p = getProp(propNum);
    if (p == null) return null;
    else return p.image;
}
/**
 * dump out a file dialog and ask an operator to find a particular prop file.
 * @return - the full path of the file or null if it was not chosen or is not valid.
 */
private String browseForFile(Frame frame, String propName) {
    FileDialog fd = new FileDialog(frame, "Find file for: "+ propName, FileDialog.LOAD);
    PropFileFilter filter = new PropFileFilter();
    fd.setFilenameFilter(filter);
    fd.setDirectory(document.getSettings().getString("Props"));
    fd.setVisible(true);
    String propFileShort = fd.getFile();
    if (propFileShort == null) return null; // file not chosen
    // The dialog may not apply the filter on every platform, so the chosen name is checked again.
    if (!filter.accept(null, propFileShort)) {
        JOptionPane.showMessageDialog(frame, filter.getHelpText());
        return null;  // invalid file type
    }
    String propFileLong = fd.getDirectory() + propFileShort;
    if (!FileUtil.fileExists(propFileLong)) return null;
    return propFileLong;
}

/** return true if the file has a suffix of 'jpg', 'gif' or 'png'. */
class PropFileFilter implements FilenameFilter {
    public boolean accept(File dir, String name) {
        if (name == null) return false;
        boolean tok = false;
        if (name.toLowerCase().endsWith(".jpg")) tok = true;
        if (name.toLowerCase().endsWith(".gif")) tok = true;
        if (name.toLowerCase().endsWith(".png")) tok = true;
        return tok;
    }
    public String getHelpText() {
        return "The file must be a prop image file with a suffix of 'jpg', 'gif' or 'png'.";
    }
}

/**
 * go through and load up and resolve the props into images, looking everywhere possible for it and setting it as it is found.
 * @param optionsName the file name of the prn options file associated with the current document.  Necessary to find the prop images
 * <br>without a lot of hassle since the path could reside (relative) in that parent directory.
 * @param frame used for image loading purposes (getToolkit())
 * @see #resolveFile
 */
public void resolveImages(String optionsName, Frame frame) {
    if (size() == 0) return;
    String lastDirectorySearched = null;
    boolean ignoreRemaining = false;
    MissingImageDialog dlg = null;
    for (int x = 0; x < size(); x++) {
        Prop prop = getProp(x);
        // Only props in use that have no image yet are resolved.
        if (prop.loaded == true & prop.image == null) { // go resolve...
            if (!prop.resolveFile(optionsName, lastDirectorySearched, frame)) { // here's the hassle.
                // Skip all stops the prompts, but the search paths are still tried for each
                // remaining prop.
                if (ignoreRemaining) continue;
                if (dlg == null) dlg = new MissingImageDialog(frame);
                dlg.setMessage(prop.fileName);
                dlg.setVisible(true);
                if (dlg.getResult() == MissingImageDialog.RESULT_SKIP_ALL) ignoreRemaining = true;
                if (dlg.getResult() == MissingImageDialog.RESULT_LOOK_FOR) {
                    String propfile = browseForFile(frame, prop.fileName);
                    // setFileAndLoad replaces the name even when it fails or the dialog was
                    // cancelled, so the old name is put back.
                    String oldName = prop.fileName;
                    if (prop.setFileAndLoad(propfile, frame)) {
                        // This path becomes the fourth search place for the props that follow.
                        lastDirectorySearched = prop.fileName;
                        // The stored path changed, so the document must be saved again.
                        document.modified = true;
                    } else {
                        prop.fileName = oldName;
                    }
                }
            }
        }
    }
    document.fireRedraw(); // force redisplay of props
}
/**
 * @return an array of names used by this palette for props in the same order as they occur in the prop list.
 */
public String[] getUsedNames() {
    Vector bx = new Vector();
    for (int x = 0; x < size(); x++) {
        Prop prop = getProp(x);
        // Empty slots are skipped, so array positions do not always match prop numbers.
        if (prop.loaded == true & prop.fileName != null) {
            bx.add(prop.fileName);
        }
    }
    String[] list = new String[bx.size()];
    bx.copyInto(list);
    return list;
}
class Prop {

    boolean loaded = false;  // is this actually in the prop list?  (or, is this an empty slot?)
    String fileName = null;  // the path of the prop bitmap.
    Image image = null;

    Prop() {;}
/**
 * construct and load an image.
 */
    Prop(String newName, Frame frame) {
        setFileAndLoad(newName, frame);
        // The slot counts as used even if the image failed to load.
        loaded = true;
    }
/**
 * read from the file.
 */
    Prop(DataInputStream in) throws IOException {
        // A null or empty name marks an empty slot.
        fileName = document.readShortString(in);
        if (fileName == null)   loaded = false;
        else if (fileName.length() == 0) loaded = false;
        else                    loaded = true;
    }
/**
 * write the prop file.
 */
    void writeTo(DataOutputStream out) throws IOException {
        if (loaded == false) {
            // An empty slot is written as a null string so it reads back as empty.
            document.writeShortString(out, null);
        } else {
            document.writeShortString(out, fileName);
        }
    }
/**
 * @return        the number of bytes needed to save this data structure to disk.  Always greater than or equal to the actual size required.
 */
    int registerImage() {
        // This must match what writeTo writes for the same slot.
        if (loaded) {
            return document.stringSize(fileName);
        } else {
            return document.stringSize(null);
        }
    }

/**
 * returns true if fileName is equal to the passed parameter.
 */
    boolean matchesName(String propName) {
        if (!loaded) return false;
        // propName must not be null.
        return (propName.equalsIgnoreCase(fileName));
    }
/**
 * deallocate the image.
 */
    void unload() {
        if (image != null) image.flush();
        image = null;
        // Unloading also frees the slot for findFreeSlot.
        loaded = false;
    }

/**
 * @return true for success
 */
    boolean load(Frame frame) {
        if (fileName == null) return false;
        if (image != null) image.flush();
        image = null;
        MediaTracker tracker = new MediaTracker(frame);
        // createImage returns before the pixels are loaded; the tracker waits for them so a
        // failure is seen here.
        image = frame.getToolkit().createImage(fileName);
        tracker.addImage(image, 0);
        boolean error = false;
        try {
            tracker.waitForID(0);
            if (tracker.isErrorID(0)) error = true;
        } catch(Exception e) {
            error = true;
        }
        tracker.removeImage(image); // for garbage collection purposes.
        if (error) {
            image.flush();
            image = null;
        }
        if (image != null) return true;
        else               return false;
    }
/**
 * @return true if the file can be loaded.
 */
    boolean setFileAndLoad(String newname, Frame frame) {
        // The name is kept even when loading fails.
        fileName = newname;
        return load(frame);
    }

/**
 * @param optionsName - full path name of the options (prn) file associated with the DOP.
 * @return true if the resulting file name is valid.
 *
 * 1. it could be in the same directory as the prn file, <br>
 * 2. it could be in the directory as the full path given here, <br>
 * 3. it could be in the directory of the global props, <br>
 * 4. it could be in the directory of the previously found prop. <br>
 * @see app.util.FileUtil
 */
    boolean resolveFile(String optionsName, String priorFile, Frame frame) {
        // Each attempt overwrites fileName, so the stored name is kept here and put back if every
        // place fails.
        String shortName = fileName;
        String tempLongName = null;
        String fName = FileUtil.getFileName(shortName);

        tempLongName = FileUtil.joinPath(FileUtil.getParentPath(optionsName), fName);
        if (setFileAndLoad(tempLongName, frame))  return true;
        tempLongName = shortName;
        // Second try: the stored path as it is.
        if (setFileAndLoad(tempLongName, frame))  return true;
        tempLongName = FileUtil.joinPath(document.getSettings().getString("Props"), fName);
        if (setFileAndLoad(tempLongName, frame))  return true;
        if (priorFile != null) {
            tempLongName = FileUtil.joinPath(FileUtil.getParentPath(priorFile), fName);
            if (setFileAndLoad(tempLongName, frame))  return true;
        }
        fileName = shortName;
        return false;
    }
}
}
