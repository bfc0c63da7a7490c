/*
 * Holds one user account: credentials, contact details, a numeric level, and per-user read and
 * write lists, and answers what access that user has to a name. Entries are read from and written
 * to an IniFile section named by the separator plus the user name, with the keys pwd, lvl, r, w,
 * eMail, phone and notify. The level gates the lists: the setters and the private getters drop the
 * read list for admin and no-access levels, and also the write list for guests, so the level must
 * be set before the lists. accessFor combines the level and the lists into DENIED, LIST_MATCH or
 * FULL_ACCESS.
 */
package app.account;

import app.util.FileUtil;
import app.util.IniFile;
import app.util.Zipper;

public class UserEntry {

  /**
   * These values are assigned once in the static block; levels run from NO_ACCESS 0 to ADMIN_LEVEL
   * 3, and DENIED, LIST_MATCH and FULL_ACCESS are the results accessFor returns.
   */
  public static String KEY_SEPARATOR;
  public static String ADMIN_NAME;
  public static int NO_ACCESS;
  public static int GUEST_LEVEL;
  public static int EDITOR_LEVEL;
  public static int ADMIN_LEVEL;
  public static int DENIED;
  public static int LIST_MATCH;
  public static int FULL_ACCESS;
  public static String ANONYMOUS_NAME;
  public static String ALL_WILDCARD;
  public static String NONE_WILDCARD;
  private String name;
  private String password;
  private String homePage;
  private int level;
  /**
   * Null means no list is stored, ALL_WILDCARD grants every name, and anything else is a
   * normalized "|a|b|" list that is matched by substring.
   */
  private String readAccess;
  private String writeAccess;
  private String eMail;
  private String phone;
  private boolean notify;

  static {
    KEY_SEPARATOR = ":";
    ADMIN_NAME = "Administrator";
    NO_ACCESS = 0;
    GUEST_LEVEL = 1;
    EDITOR_LEVEL = 2;
    ADMIN_LEVEL = 3;
    DENIED = 0;
    LIST_MATCH = 1;
    FULL_ACCESS = 2;
    ANONYMOUS_NAME = "Anonymous Guest";
    ALL_WILDCARD = "all";
    NONE_WILDCARD = "none";
  }

  public UserEntry() {
    name = "";
    password = "";
    homePage = "";
    level = NO_ACCESS;
    readAccess = null;
    writeAccess = null;
    eMail = "";
    phone = "";
    notify = false;
  }

  public UserEntry(IniFile store, String section) {
    name = "";
    password = "";
    homePage = "";
    level = NO_ACCESS;
    readAccess = null;
    writeAccess = null;
    eMail = "";
    phone = "";
    notify = false;
    // The section name carries a one-character prefix, as written by saveTo, so ":alice" gives the
    // name "alice".
    name = section.substring(1, section.length());
    password = store.getValue(section, "pwd", "");
    // The level must be set before the two lists, because setReadAccess and setWriteAccess discard
    // any list the level does not allow; a stored empty list becomes "||".
    setLevel(store.getInt(section, "lvl", 0));
    setReadAccess(store.getValue(section, "r", ""));
    setWriteAccess(store.getValue(section, "w", ""));
    eMail = store.getValue(section, "eMail", "");
    phone = store.getValue(section, "phone", "");
    notify = store.getBoolean(section, "notify", false);
  }

  public UserEntry(UserEntry other) {
    name = "";
    password = "";
    homePage = "";
    level = NO_ACCESS;
    readAccess = null;
    writeAccess = null;
    eMail = "";
    phone = "";
    notify = false;
    copyFrom(other);
  }

  /**
   * Copies all nine fields, duplicating the strings; a null list stays null, while the other
   * string fields of the source must be non-null or new String throws.
   */
  public void copyFrom(UserEntry other) {
    name = new String(other.name);
    password = new String(other.password);
    level = other.level;
    homePage = new String(other.homePage);
    if(other.readAccess == null) readAccess = null;
    else readAccess = new String(other.readAccess);
    if(other.writeAccess == null) writeAccess = null;
    else writeAccess = new String(other.writeAccess);
    eMail = new String(other.eMail);
    phone = new String(other.phone);
    notify = other.notify;
  }

  public void saveTo(IniFile store) {
    // Lists are written only when the level-filtered getters return them, so an admin or no-access
    // user gets no r key and a guest gets no w key; notify is saved only together with a non-empty
    // e-mail.
    String section = KEY_SEPARATOR + getName();
    String readValue = getReadAccess();
    String writeValue = getWriteAccess();
    if(readValue != null) store.putValue(section, "r", readValue);
    if(writeValue != null) store.putValue(section, "w", writeValue);
    store.putValue(section, "pwd", getPassword());
    store.setInt(section, "lvl", getLevel());
    if(eMail.length() > 0) {
      store.putValue(section, "eMail", eMail);
      store.setBoolean(section, "notify", notify);
    }
    if(phone.length() > 0) store.putValue(section, "phone", phone);
  }

  public static UserEntry anonymous() {
    UserEntry entry = new UserEntry();
    entry.name = ANONYMOUS_NAME;
    entry.level = GUEST_LEVEL;
    entry.readAccess = ALL_WILDCARD;
    return entry;
  }

  public static UserEntry create(String name, String password) {
    UserEntry entry = new UserEntry();
    entry.name = name;
    entry.password = password;
    entry.level = GUEST_LEVEL;
    entry.readAccess = ALL_WILDCARD;
    return entry;
  }

  public static UserEntry admin() {
    UserEntry entry = new UserEntry();
    entry.name = ADMIN_NAME;
    entry.level = ADMIN_LEVEL;
    return entry;
  }

  /**
   * A value matches when its normalized form appears inside the list: with readAccess
   * "|docs|news|", the value "news" becomes "|news|" and is found, while "" becomes "||", which a
   * non-empty list does not contain.
   */
  private boolean matchesRead(String value) {
    if(readAccess == null) return false;
    if(readAccess.length() == 0) return false;
    if(readAccess.compareTo(ALL_WILDCARD) == 0) return true;
    if(readAccess.indexOf(normalizeList(value)) != -1) return true;
    return false;
  }

  /**
   * Same rule as matchesRead, applied to the write list.
   */
  private boolean matchesWrite(String value) {
    if(writeAccess == null) return false;
    if(writeAccess.length() == 0) return false;
    if(writeAccess.compareTo(ALL_WILDCARD) == 0) return true;
    if(writeAccess.indexOf(normalizeList(value)) != -1) return true;
    return false;
  }

  private String getReadAccess() {
    if((level == ADMIN_LEVEL) | (level == NO_ACCESS)) return null;
    if(readAccess == null) return null;
    return new String(readAccess);
  }

  /**
   * Trims and lower-cases the value, then skips names already granted and users who already read
   * everything; otherwise it appends, so "|docs|" plus "news" gives "|docs|news", normalized to
   * "|docs|news|", and an empty "||" list is replaced by the new item alone.
   */
  public void addReadAccess(String value) {
    value = value.trim().toLowerCase();
    if(matchesRead(value)) return;
    if(readsEverything()) return;
    if(readAccess == null) readAccess = normalizeList(value);
    else if(readAccess.equalsIgnoreCase("||")) readAccess = normalizeList(value);
    else readAccess = normalizeList(readAccess + value);
  }

  public void removeReadAccess(String value) {
    value = value.trim().toLowerCase();
    if(!matchesRead(value)) return;
    if(readsEverything()) return;
    value = normalizeList(value);
    int index = readAccess.indexOf(value);
    if(index == -1) return;
    // Cutting one character short keeps the bar that closed the removed item as the opening bar of
    // the rest: removing "|a|" (index 0, length 3) from "|a|b|" keeps substring(2), "|b|", and
    // removing "|b|" gives "|a" + "|" = "|a|".
    readAccess = readAccess.substring(0, index) + readAccess.substring((index + value.length()) - 1);
    readAccess = normalizeList(readAccess);
  }

  /**
   * Ignores the value for admin and no-access users; "all" is kept as the wildcard and any other
   * text is normalized, so "" becomes "||".
   */
  public void setReadAccess(String value) {
    if((level == ADMIN_LEVEL) | (level == NO_ACCESS)) readAccess = null;
    else if(value.compareTo(ALL_WILDCARD) == 0) readAccess = ALL_WILDCARD;
    else readAccess = new String(normalizeList(value));
  }

  private String getWriteAccess() {
    // Guests, admins and no-access users report no write list, so saveTo omits the w key for them.
    if((level == ADMIN_LEVEL) | (level == NO_ACCESS) | (level == GUEST_LEVEL)) return null;
    if(writeAccess == null) return null;
    return new String(writeAccess);
  }

  public void setWriteAccess(String value) {
    if((level == ADMIN_LEVEL) | (level == GUEST_LEVEL) | (level == NO_ACCESS)) writeAccess = null;
    else if(value.compareTo(ALL_WILDCARD) == 0) writeAccess = ALL_WILDCARD;
    else writeAccess = new String(normalizeList(value));
  }

  /**
   * Admins always read everything; an editor or guest does so when their list is null or exactly
   * "all"; a no-access user never does.
   */
  public boolean readsEverything() {
    if(level == ADMIN_LEVEL) return true;
    if(level == EDITOR_LEVEL) {
      if(readAccess == null) return true;
    }
    else if(level == GUEST_LEVEL) {
      if(readAccess == null) return true;
    }
    else if(level == NO_ACCESS) return false;
    return readAccess.compareTo(ALL_WILDCARD) == 0;
  }

  /**
   * Admins always write everything; an editor does so when the write list is null or exactly
   * "all"; guests and no-access users never do.
   */
  public boolean writesEverything() {
    if(level == ADMIN_LEVEL) return true;
    if(level == EDITOR_LEVEL) {
      if(writeAccess == null) return true;
    }
    else if(level == GUEST_LEVEL) return false;
    else if(level == NO_ACCESS) return false;
    if(writeAccess.compareTo(ALL_WILDCARD) == 0) return true;
    else return false;
  }

  public boolean isAnonymous() {
    if(name.compareTo(ANONYMOUS_NAME) == 0) return true;
    else return false;
  }

  public boolean isAdmin() {
    // Needs both the admin level and the admin name, compared ignoring case; isAdminLevel checks
    // the level alone.
    if(level == ADMIN_LEVEL) if(name.compareToIgnoreCase(ADMIN_NAME) == 0) return true;
    return false;
  }

  // Access lists are stored as "|item1|item2|"; an empty list is "||".
  private String normalizeList(String value) {
    // Lower-cases the value and adds any missing outer bars: "docs" becomes "|docs|", "" becomes
    // "||", and a lone "|" is mapped to "||" by the last check.
    value = value.toLowerCase();
    if(value.length() == 0) value = "||";
    if(!value.startsWith("|")) value = '|' + value;
    if(!value.endsWith("|")) value = value + '|';
    if(value.equalsIgnoreCase("|")) value = "||";
    return value;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getPassword() {
    return password;
  }

  public void setHomePage(String homePage) {
    this.homePage = homePage;
  }

  public String getHomePage() {
    return homePage;
  }

  public void setEMail(String eMail) {
    this.eMail = eMail;
  }

  public String getEMail() {
    return eMail;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public String getPhone() {
    return phone;
  }

  public boolean isNotify() {
    return notify;
  }

  public void setNotify(boolean notify) {
    this.notify = notify;
  }

  public int getLevel() {
    return level;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public String levelName() {
    if(level == GUEST_LEVEL) return "Guest";
    if(level == EDITOR_LEVEL) return "Editor";
    if(level == ADMIN_LEVEL) return "Administrator";
    return "No Access";
  }

  public int accessFor(String value) {
    value = value.toLowerCase();
    // Stripping the zip and synced-file extensions makes a zipped or synced copy of an item match
    // the same list entry as the item itself.
    value = FileUtil.removeExtension(value, Zipper.zipExtension);
    value = FileUtil.removeExtension(value, SyncedFile.EXTENSION);
    // Admins get FULL_ACCESS without any list; an editor gets FULL_ACCESS from a write-list match
    // and LIST_MATCH from a read-list match; a guest can get only LIST_MATCH; every other level
    // gets DENIED.
    if(level == ADMIN_LEVEL) return FULL_ACCESS;
    if(level == EDITOR_LEVEL) {
      if(matchesWrite(value)) return FULL_ACCESS;
      if(matchesRead(value)) return LIST_MATCH;
      else return DENIED;
    }
    if(level == GUEST_LEVEL) {
      if(matchesRead(value)) return LIST_MATCH;
      else return DENIED;
    }
    if(level == NO_ACCESS) return DENIED;
    else return DENIED;
  }

  public boolean sameName(UserEntry other) {
    if(other == null) return false;
    return nameEquals(other.getName());
  }

  public boolean nameEquals(String value) {
    if(name.compareToIgnoreCase(value) == 0) return true;
    else return false;
  }

  public boolean sameUser(UserEntry other) {
    if(other == null) return false;
    // Names are compared ignoring case and passwords exactly; a null other gives false.
    if(sameName(other)) if(password.equals(other.getPassword())) return true;
    return false;
  }

  public boolean isAdminLevel() {
    if(getLevel() == ADMIN_LEVEL) return true;
    else return false;
  }

}
