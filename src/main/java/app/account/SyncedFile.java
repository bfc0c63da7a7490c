/*
 * Wraps an INI-style store describing one file kept in sync with a server: version, upload time, a
 * four-slot upload history, access owner and permissions, and an offline flag. Instances come from
 * a path, from a copy of another instance plus a path, from a connection plus a path, or from
 * createLocal for an offline copy in the connection's temp directory. publish runs a file through
 * the upload sequence, and the presence and version queries all go to the connection's progress
 * reporter. Static helpers read and rewrite marked names of the form name.<flag><digit>.sem, where
 * the flag marks write state and the digit is one base-36 character.
 */
package app.account;

import app.auth.errors.FtpTaskManager;
import app.util.FileUtil;
import app.util.IniFile;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.DateFormat;

public class SyncedFile extends IniFile {

  public static String EXTENSION = ".sem";
  public FtpTaskManager connection;
  private Account owner;

  public SyncedFile(String string) {
    super(string);
    owner = null;
  }

  /**
   * Copies the store from the existing file, takes over its connection and owner, then loads from
   * the given path.
   */
  public SyncedFile(SyncedFile existing, String path) throws Exception {
    super(existing);
    owner = null;
    connection = existing.connection;
    owner = existing.owner;
    loadFile(path);
  }

  /**
   * On the first load no original name is stored yet. The name is then taken from the suffix
   * without .sem, stored with its sanitized form, and saved at once. Later loads keep the stored
   * names.
   */
  public SyncedFile(FtpTaskManager connection, String path, String suffix) throws IOException {
    owner = null;
    this.connection = connection;
    owner = connection.getAccount();
    loadFromPath(path);
    String original = getValue("Properties", "ownersOriginalName", null);
    if(original == null) {
      String originalName = FileUtil.removeExtension(suffix, EXTENSION);
      String sanatizedName = FileUtil.sanitizeFileName(originalName);
      putValue("Properties", "ownersOriginalName", originalName);
      putValue("Properties", "ownersSanatizedName", sanatizedName);
      trySaveIfModified();
    }
  }

  /**
   * The file name is the path plus .sem, sanitized and placed in the connection's temp directory.
   * Names are written only if the store there lacks them, and they are stored without the
   * extension.
   */
  public static SyncedFile createLocal(FtpTaskManager connection, String path) {
    String originalName = FileUtil.addExtension(path, EXTENSION);
    String sanatizedName = FileUtil.sanitizeFileName(originalName);
    String fullPath = connection.getTempDir() + sanatizedName;
    SyncedFile file = new SyncedFile(fullPath);
    file.connection = connection;
    file.setOffline(true);
    file.setDescription("LOCAL COPY - No online description currently available.");
    file.owner = connection.getSettingsAccount();
    if(file.getValue("Properties", "ownersOriginalName", null) == null) {
      file.putValue("Properties", "ownersOriginalName", FileUtil.removeExtension(originalName, EXTENSION));
      file.putValue("Properties", "ownersSanatizedName", FileUtil.removeExtension(sanatizedName, EXTENSION));
    }
    return file;
  }

  public void loadFile(String path) throws IOException {
    super.loadFromPathAndSave(path);
  }

  public void setAccessInfo(UserEntry user, int version) {
    putValue("Access", "User", user.getName());
    putValue("Access", "Loc", user.getHomePage());
    setInt("Access", "ValidVer", version);
  }

  public String getUser() {
    return getValue("Access", "User", "");
  }

  public String getLoc() {
    return getValue("Access", "Loc", "");
  }

  /**
   * Both user and location must match, ignoring case. A missing entry reads as an empty string.
   */
  public boolean isAccessFor(String user, String location) {
    if(getUser().compareToIgnoreCase(user) == 0) if(getLoc().compareToIgnoreCase(location) == 0) return true;
    return false;
  }

  public boolean isAccessedBy(UserEntry user) {
    return isAccessFor(user.getName(), user.getHomePage());
  }

  public void setOffline(boolean offline) {
    setBoolean("Properties", "Offline", offline);
  }

  public boolean isOffline() {
    return getBoolean("Properties", "Offline", false);
  }

  /**
   * A missing entry defaults to allowed, for writing here and for reading below.
   */
  public boolean isWritable() {
    return getBoolean("Access", "Writable", true);
  }

  public boolean isReadable() {
    return getBoolean("Access", "Readable", true);
  }

  public void setPermissions(boolean readable, boolean writable) {
    setBoolean("Access", "Readable", readable);
    setBoolean("Access", "Writable", writable);
  }

  /**
   * UploadDate keeps the first 16 characters of the timestamp text, which end at the minutes.
   * UploadStamp keeps the full value for formatUploadDate.
   */
  public void bumpVersion() {
    long version = getVersion();
    version++;
    setLong("Properties", "Ver", version);
    Timestamp now = new Timestamp(System.currentTimeMillis());
    putValue("Properties", "UploadDate", now.toString().substring(0, 16));
    setTimestamp("Properties", "UploadStamp", now);
  }

  /**
   * Moves slot 1 to 2, 2 to 3 and 3 to 4, dropping the old 4, then writes "<name> on <UploadDate>
   * v.<Ver>" into slot 1. It reads the stored date and version, so it must follow bumpVersion to
   * record the new ones.
   */
  public void recordHistory(UserEntry user) {
    String hist1 = getValue("Hist", "1", "");
    String hist2 = getValue("Hist", "2", "");
    String hist3 = getValue("Hist", "3", "");
    String hist4 = hist2;
    String hist5 = hist1;
    String date = getValue("Properties", "UploadDate", "");
    String ver = getValue("Properties", "Ver", "0");
    String uploader = user.getName();
    String tempVal = uploader + " on " + date + " v." + ver;
    putValue("Hist", "4", hist3);
    putValue("Hist", "3", hist4);
    putValue("Hist", "2", hist5);
    putValue("Hist", "1", tempVal);
  }

  public Object[] getHistory() {
    String hist[] = new String[4];
    hist[0] = getValue("Hist", "1", "");
    hist[1] = getValue("Hist", "2", "");
    hist[2] = getValue("Hist", "3", "");
    hist[3] = getValue("Hist", "4", "");
    return hist;
  }

  public long getVersion() {
    return getLong("Properties", "Ver", 0L);
  }

  public String getUploadDate() {
    return getValue("Properties", "UploadDate", "");
  }

  /**
   * A missing stamp defaults to time zero, which gives an empty string rather than a formatted
   * epoch date.
   */
  public String formatUploadDate(int format) {
    DateFormat dateFormat = DateFormat.getDateInstance(format);
    Timestamp stamp = getTimestamp("Properties", "UploadStamp", new Timestamp(0L));
    if(stamp.getTime() == 0L) return "";
    else return dateFormat.format(new Date(stamp.getTime()));
  }

  /**
   * Needs an owner. The key is the owner's prefix, a colon and the stored original name.
   */
  public String getKey() {
    String key = owner.getPrefix() + ":" + getOriginalName();
    return key;
  }

  public void upload() throws IOException {
    connection.getProgressReporter().saveVersion(this);
  }

  public boolean existsOnServer() {
    return connection.getProgressReporter().isNewerVersion(this);
  }

  public long remoteLength() {
    return connection.getProgressReporter().getStoredVersion(this);
  }

  public void releaseHold() {
    connection.getProgressReporter().removeVersion(this);
  }

  public boolean isHeld() {
    return connection.getProgressReporter().hasVersion(this);
  }

  public boolean isUpToDate() {
    return connection.getProgressReporter().isCurrentVersion(this);
  }

  /**
   * The owner is set first so the key uses the new account, and the version is bumped before the
   * history reads it. The upload comes next, then the offline flag is removed and the file is
   * reloaded from the account directory.
   */
  public void publish(Account account, UserEntry user) throws IOException {
    owner = account;
    bumpVersion();
    recordHistory(user);
    upload();
    removeKey("Properties", "Offline");
    String path = connection.getAccountDirFor(account) + getFileName();
    loadFile(path);
  }

  /**
   * Reads the character five from the end of the normalized name as a base-36 digit: for
   * "plan.o0.sem" that is '0', giving 0. If parsing fails, the result is -1.
   */
  public static int parseVersionDigit(String marked) {
    marked = normalizeName(marked);
    int value;
    try {
      int size = marked.length();
      value = Integer.parseInt(marked.substring(size - 5, size - 4), 36);
    }
    catch(Exception ex) {
      return -1;
    }
    return value;
  }

  public int getVersionDigit() {
    String path = getFileName();
    return parseVersionDigit(path);
  }

  /**
   * Writes one base-36 character at the same position. A number that needs two characters, such as
   * 36 ("10") or -1 ("-1"), gives null.
   */
  public static String withVersionDigit(String marked, int number) {
    marked = normalizeName(marked);
    String tempStr = Integer.toString(number, 36);
    if(tempStr.length() > 1) {
      return null;
    }
    else {
      int size = marked.length();
      char oldChars[] = marked.toCharArray();
      oldChars[size - 5] = tempStr.charAt(0);
      return new String(oldChars);
    }
  }

  public boolean hasValidVersion() {
    int value = getInt("Access", "ValidVer", -1);
    if(getVersionDigit() == value) return true;
    else return false;
  }

  /**
   * Adds the offset to the current digit, so "plan.o3.sem" with 2 becomes "plan.o5.sem". A result
   * outside 0 to 35 gives null.
   */
  public static String bumpName(String marked, int number) {
    marked = normalizeName(marked);
    int versionDigit = parseVersionDigit(marked);
    versionDigit += number;
    marked = withVersionDigit(marked, versionDigit);
    return marked;
  }

  public String nextName(int versionDigitDiff) {
    String name = getFileName();
    return bumpName(name, versionDigitDiff);
  }

  /**
   * The flag six from the end becomes 'x' when setting and 'o' when clearing. A name already in
   * the wanted state comes back unchanged, so an 'h' flag stays when clearing.
   */
  public static String withWriteMarker(String marked, boolean setVal) {
    marked = normalizeName(marked);
    if(setVal && isWriteMarked(marked)) return marked;
    if(!setVal && !isWriteMarked(marked)) return marked;
    StringBuffer buffer = new StringBuffer(marked);
    int size = marked.length();
    if(setVal) {
      buffer.setCharAt(size - 6, 'x');
    }
    else {
      buffer.setCharAt(size - 6, 'o');
    }
    return buffer.toString();
  }

  public static boolean isWriteMarked(String marked) {
    marked = normalizeName(marked);
    int size = marked.length();
    try {
      if(marked.charAt(size - 6) == 'x') return true;
      else return false;
    }
    catch(Exception ex) {
      return false;
    }
  }

  public boolean hasWriteMarkedName() {
    return isWriteMarked(getFileName());
  }

  /**
   * An unmarked name gets the default ".o0" mark, so the fixed offsets used by the helpers land on
   * the flag and the digit.
   */
  public static String normalizeName(String marked) {
    if(isMarkedName(marked)) return marked;
    else return markName(marked);
  }

  /**
   * Both "plan.sem" and "plan" become "plan.o0.sem".
   */
  public static String markName(String suffix) {
    StringBuffer sb = new StringBuffer(FileUtil.removeExtension(suffix, EXTENSION));
    sb.append(".o0");
    sb.append(EXTENSION);
    return sb.toString();
  }

  // Marked names look like "name.<flag><base-36 version digit>.sem".
  public static boolean isMarkedName(String suffix) {
    int len = suffix.length();
    // ".o0.sem" alone is seven characters, so at least one base-name character is required.
    if(len < 8) return false;
    if(!suffix.endsWith(EXTENSION)) return false;
    if(suffix.charAt((len - 7)) != '.') return false;
    char flag = suffix.charAt(len - 6);
    if(flag == 'x') return true;
    if(flag == 'o') return true;
    if(flag == 'h') return true;
    else return false;
  }

  /**
   * The file name is the last path element of the store's URL.
   */
  public String getFileName() {
    return new File(getUrl().getPath()).getName();
  }

  public String getSanitizedName() {
    return getValue("Properties", "ownersSanatizedName", null);
  }

  public String getOriginalName() {
    return getValue("Properties", "ownersOriginalName", null);
  }

  public String getDescription() {
    return getValue("Properties", "Desc", "");
  }

  public void setDescription(String description) {
    putValue("Properties", "Desc", description);
  }
}
