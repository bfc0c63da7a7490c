/*
 * Unpacks a zip archive into a working folder, exposes that folder's files and the package.ini
 * settings it inherits from IniFile, and re-zips the folder over the archive on save. A Bundle
 * comes either from the two-argument constructor, which unpacks an existing archive, or from
 * createBundle, which only makes an empty folder. Both name the folder from the instance hash code
 * under the given parent path. Flags in the "Include" section decide which assets collectAssets
 * keeps in the folder and copies into another bundle.
 */
package app.cast;

import app.figurine.FigurineSet;
import app.grid.GridModel;
import app.util.FileUtil;
import app.util.IniFile;
import app.util.Zipper;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

public class Bundle extends IniFile
{
  /**
   * Path of the archive this bundle was opened from, and the file saveAs writes back over.
   */
  private String sourceFile;
  /**
   * Working folder; both ways of creating a bundle end it with File.separator, so file names are
   * appended to it directly.
   */
  private String folderPath;

  // working folder name derived from the object's hash code
  private static String computeHashName(Object paramObject)
  {
    // The hash code in base 35 plus ".pkg"; a hash code of 35 gives "10.pkg", and a negative hash
    // code keeps its leading minus sign.
    return Long.toString(paramObject.hashCode(), 35) + ".pkg";
  }

  private Bundle()
  {
  }

  /**
   * paramString1 is the archive to open and paramString2 the parent folder, which must end with a
   * separator because the folder name is appended to it.
   */
  public Bundle(String paramString1, String paramString2) throws Exception {
    setSourceFile(paramString1);
    this.folderPath = unpackTo(paramString1, paramString2);
  }

  public static Bundle createBundle(String paramString1, String paramString2)
  {
    // Unlike the public constructor this unzips nothing, so the folder starts empty and no
    // settings are loaded.
    Bundle localBundle = new Bundle();
    localBundle.setSourceFile(paramString1);
    localBundle.folderPath = paramString2 + computeHashName(localBundle) + File.separator;
    new File(localBundle.folderPath).mkdirs();
    return localBundle;
  }

  public void saveAs(String paramString) throws Exception
  {
    // Runs against the folder's package.ini before the zip is built, so whatever is written there
    // is packed with the rest.
    loadFromPathAndSave(this.folderPath + "package.ini");

    String str1 = FileUtil.getFileName(this.sourceFile);
    // The new archive is named after the source file plus Zipper.zipExtension inside paramString,
    // which must end with a separator; an older file of that name is deleted first.
    String str3 = paramString + str1 + Zipper.zipExtension;
    FileUtil.deleteFile(str3);
    Zipper localZipper = new Zipper();
    // Every top-level entry of the working folder is packed, passed as full paths.
    localZipper.zipFiles(listEntryPaths(), str3);

    // The archive is copied to a ".tmp" sibling, the source is deleted, and the copy is renamed
    // into place, so the source is removed only once a full copy of the new archive sits beside
    // it.
    String str4 = this.sourceFile + ".tmp";
    FileUtil.deleteFile(str4);
    FileUtil.copyFile(str3, str4);
    FileUtil.deleteFile(this.sourceFile);
    new File(str4).renameTo(new File(this.sourceFile));
  }

  private String unpackTo(String paramString1, String paramString2) throws Exception {
    // Any failure while creating the folder, unzipping or reading package.ini surfaces as one
    // Exception with a fixed message. A missing package.ini is not an error; it is skipped and no
    // settings are loaded.
    String str1 = paramString2 + computeHashName(this) + File.separator;
    try {
      new File(str1).mkdirs();
      Zipper localZipper = new Zipper();
      localZipper.unzip(paramString1, str1);
      String str2 = str1 + "package.ini";
      if (FileUtil.fileExists(str2))
        loadFromPath(str2);
    } catch (Exception localException) {
      throw new Exception("Unable to open 3D Interactive Package.");
    }
    return str1;
  }

  private String findPackageFile(String paramString) {
    // Accepts non-hidden names ending in ".3dj". File.list gives no fixed order, so when there are
    // several matches, which one is returned is not fixed.
    FilenameFilter local1 = new FilenameFilter() {
      public boolean accept(File paramAnonymousFile, String paramAnonymousString) {
        if (FileUtil.isHidden(paramAnonymousString)) {
          return false;
        }
        return FileUtil.hasExtension(paramAnonymousString, ".3dj");
      }
    };
    String[] arrayOfString = new File(paramString).list(local1);
    // A null listing (folder missing or unreadable) and an empty listing both yield null.
    if (arrayOfString == null)
      return null;
    if (arrayOfString.length == 0) {
      return null;
    }
    return arrayOfString[0];
  }

  public String getPackageFilePath()
  {
    return this.folderPath + getPackageFileName();
  }

  public String getPackageFileName() {
    return findPackageFile(this.folderPath);
  }

  public String getSourceFile() {
    return this.sourceFile;
  }

  public void setSourceFile(String paramString) {
    this.sourceFile = paramString;
  }

  public String getFolderPath() {
    return this.folderPath;
  }

  public String[] listFolderEntries()
  {
    return FileUtil.listFiles(this.folderPath);
  }

  public String[] listEntryPaths() {
    String[] arrayOfString1 = listFolderEntries();
    Vector localVector = new Vector();
    for (int i = 0; i < arrayOfString1.length; ++i) {
      // Prefixing folderPath turns each bare name into a path usable by Zipper and
      // FileUtil.deleteFile.
      localVector.add(this.folderPath + arrayOfString1[i]);
    }
    String[] arrayOfString2 = new String[localVector.size()];
    localVector.copyInto(arrayOfString2);
    return arrayOfString2;
  }

  public boolean sourceEndsWith(String paramString) {
    // Case-insensitive suffix check, so "SHOW.3DZ" ends with ".3dz".
    return this.sourceFile.toUpperCase().endsWith(paramString.toUpperCase());
  }

  public static boolean isBundleFile(String paramString) {
    return FileUtil.hasExtension(paramString, ".3dz");
  }

  public void importFile(String paramString, boolean paramBoolean)
  {
    // A missing source is ignored; an existing copy in the folder is replaced only when
    // paramBoolean is true.
    if (!new File(paramString).exists())
      return;

    String str = this.folderPath + FileUtil.getFileName(paramString);
    if ((!paramBoolean) && 
      (new File(str).exists())) {
      return;
    }

    FileUtil.copyFile(paramString, str);
  }

  public boolean shouldIncludeAudio(DrillFile paramDrillFile) {
    // Defaults to false when the key is absent, unlike includesAudio. Returns true only when audio
    // is enabled and the sync track has a source whose extension matches "OGG".
    if (!getBoolean("Include", "audio", false))
      return false;
    Track2 localTrack2 = paramDrillFile.getSync();
    if ((localTrack2.hasSource()) && 
      (FileUtil.hasExtension(localTrack2.getSourcePath(), "OGG")))
    {
      return true;
    }
    return false;
  }

  public void collectAssets(DrillFile paramDrillFile) throws Exception {
    // Files are imported into the bundle the drill file returns here, not necessarily into this
    // one. Each category below is collected unless its Include flag is set to false.
    Bundle localBundle = paramDrillFile.getSecurity();
    Vector localVector = new Vector();
    if (getBoolean("Include", "audio", true))
    {
      Track2 localTrack2 = paramDrillFile.getSync();
      if (localTrack2.hasSource()) {
        String str1 = localTrack2.getSourcePath();
        // Drops the five-character "file:" prefix so the rest is a plain path.
        if (str1.startsWith("file:"))
          str1 = str1.substring(5);
        localVector.add(str1);
      }
    }

    if (getBoolean("Include", "props", true)) {
      String[] arrayOfUsedNames = paramDrillFile.getPlaylist().getUsedNames();
      for (int j = 0; j < arrayOfUsedNames.length; ++j)
        localVector.add(arrayOfUsedNames[j]);
    }
    if (getBoolean("Include", "floorCover", true)) {
      String str2 = GridModel.stripCoverPrefix(paramDrillFile.getGrid().findLine("COVR"));
      if (str2.length() > 0)
        localVector.add(str2);
    }
    if (getBoolean("Include", "figurines", true))
    {
      // Figurine files are listed from this bundle's own working folder.
      Vector localFigureFiles = FigurineSet.listFigureFiles(getFolderPath(), true);
      for (int j = 0; j < localFigureFiles.size(); ++j) {
        localVector.add((String)localFigureFiles.elementAt(j));
      }
    }
    // remove entries that are neither a .3dj file nor one of the collected assets
    String[] arrayOfString = listEntryPaths();
    // Matching compares bare file names and ignores case. A folder entry "Song.ogg" is kept when
    // the list holds "/music/song.ogg", while "old.png" with no match is deleted.
    for (int i = 0; i < arrayOfString.length; ++i) {
      String str3 = FileUtil.getFileName(arrayOfString[i]);
      boolean bool = FileUtil.hasExtension(str3, ".3dj");
      int k = 0;
      // The scan stops at the first match, and a ".3dj" entry skips it entirely.
      while ((k < localVector.size()) && (!bool))
      {
        bool = FileUtil.getFileName((String)localVector.elementAt(k)).equalsIgnoreCase(str3);
        ++k;
      }
      if (!bool)
        FileUtil.deleteFile(arrayOfString[i]);
    }
    // Runs after pruning and overwrites files already present in the target bundle.
    for (int i = 0; i < localVector.size(); ++i)
      localBundle.importFile((String)localVector.elementAt(i), true);
  }

  public void clearFolder()
  {
    FileUtil.deleteRecursively(getFolderPath());
  }

  /**
   * Parameter order is audio, props, floor cover, figurines, matching the getters below, which all
   * default to true.
   */
  public void setIncludes(boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3, boolean paramBoolean4) {
    setBoolean("Include", "audio", paramBoolean1);
    setBoolean("Include", "props", paramBoolean2);
    setBoolean("Include", "floorCover", paramBoolean3);
    setBoolean("Include", "figurines", paramBoolean4);
  }

  public boolean includesAudio() {
    return getBoolean("Include", "audio", true);
  }

  public boolean includesProps() {
    return getBoolean("Include", "props", true);
  }

  public boolean includesFloorCover() {
    return getBoolean("Include", "floorCover", true);
  }

  public boolean includesFigurines() {
    return getBoolean("Include", "figurines", true);
  }
}
