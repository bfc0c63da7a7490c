/*
 * Holds the user-interface text as pairs of members: a protected instance field with the default
 * English text, and a public static constant copied from it. When the class is initialized, one
 * instance is obtained through ResourceBundle.getBundle under a fixed base name, or built directly
 * if that fails. Every constant is then read from that instance, so callers such as ImagePanel use
 * the constants without doing any bundle lookup of their own. A separate reflective path,
 * lookupString, reads a static field whose name has a leading underscore from a class loaded by
 * the same fixed name.
 */
package app.ui.widgets;

import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.ResourceBundle;

/**
 * Extends ResourceBundle so that getBundle can return this type or a subclass of it. Because the
 * text fields are protected, a subclass can assign its own values, and those values are the ones
 * the constants pick up.
 */
public class UiStrings extends ResourceBundle 
{
  /**
   * Must stay the first static field. Static initializers run in textual order, and every constant
   * below reads DEFAULTS. If this line moved below them, DEFAULTS would still be null when those
   * reads run, and class initialization would fail with a NullPointerException.
   */
  private static final UiStrings DEFAULTS = loadDefaults(); 
	
  /**
   * Each text field is set when an instance is constructed, before any subclass constructor body
   * runs. The bundle instance and the fallback instance therefore both start with these English
   * texts, and a subclass assignment made afterwards wins.
   */
  protected String menuText    = "MenuText";
  /**
   * The value comes from an instance field rather than a literal, so this is not a compile-time
   * constant and is not inlined into other classes. It holds whatever DEFAULTS contained when this
   * class was initialized. Later changes to that instance's field are not reflected.
   */
  public static final String MENU_TEXT    = DEFAULTS.menuText;
  
  protected String first    = "First";
  public static final String FIRST    = DEFAULTS.first;
  
  protected String postRowChanges    = "Post Row Changes";
  public static final String POST_ROW_CHANGES    = DEFAULTS.postRowChanges;
  
  protected String hueLabel    = "Hue:";
  public static final String HUE_LABEL    = DEFAULTS.hueLabel;
  
  protected String italic    = "Italic";
  public static final String ITALIC    = DEFAULTS.italic;
  
  protected String help    = "Help";
  public static final String HELP    = DEFAULTS.help;
  
  /**
   * MessageFormat fills the {0} placeholder, and ImagePanel.applyImage passes the image name. For
   * example, a failed load of "logo.png" gives "Could not find file: logo.png".
   */
  protected String fileNotFoundMessage    = "Could not find file: {0}";
  public static final String FILE_NOT_FOUND_MESSAGE    = DEFAULTS.fileNotFoundMessage;
  
  protected String brightnessLabel    = "Brightness:";
  public static final String BRIGHTNESS_LABEL    = DEFAULTS.brightnessLabel;
  
  protected String delete    = "Delete";
  public static final String DELETE    = DEFAULTS.delete;
  
  protected String top    = "Top";
  public static final String TOP    = DEFAULTS.top;
  
  protected String save    = "Save";
  public static final String SAVE    = DEFAULTS.save;
  
  protected String controlShadow    = "ControlShadow";
  public static final String CONTROL_SHADOW    = DEFAULTS.controlShadow;
  
  protected String cancel    = "Cancel";
  public static final String CANCEL    = DEFAULTS.cancel;
  
  protected String toggleSortOrder    = "Toggle Sort Order";
  public static final String TOGGLE_SORT_ORDER    = DEFAULTS.toggleSortOrder;
  
  protected String yes    = "Yes";
  public static final String YES    = DEFAULTS.yes;
  
  protected String insert    = "Insert";
  public static final String INSERT    = DEFAULTS.insert;
  
  protected String highlight    = "Highlight";
  public static final String HIGHLIGHT    = DEFAULTS.highlight;
  
  protected String invalidButtons    = "Invalid button(s) {0}";
  public static final String INVALID_BUTTONS    = DEFAULTS.invalidButtons;
  
  /**
   * A two-argument pattern: formatting with "Name" and 3 gives "Name (row 3)". MessageFormat
   * formats numbers with grouping, so in an English locale row 1500 appears as "1,500".
   */
  protected String rowLabelPattern    = "{0} (row {1})";
  public static final String ROW_LABEL_PATTERN    = DEFAULTS.rowLabelPattern;
  
  protected String last    = "Last";
  public static final String LAST    = DEFAULTS.last;
  
  protected String ditto    = "Ditto";
  public static final String DITTO    = DEFAULTS.ditto;
  
  protected String inactiveCaptionText    = "InactiveCaptionText";
  public static final String INACTIVE_CAPTION_TEXT    = DEFAULTS.inactiveCaptionText;
  
  protected String info    = "Info";
  public static final String INFO    = DEFAULTS.info;
  
  /**
   * This text has no placeholder. MessageFormat reads a single apostrophe as a quote mark, so
   * passing this text through it would drop the apostrophe.
   */
  protected String readOnlyMessage    = "Component's readOnly property is set.";
  public static final String READ_ONLY_MESSAGE    = DEFAULTS.readOnlyMessage;
  
  protected String black    = "Black";
  public static final String BLACK    = DEFAULTS.black;
  
  protected String vStretch    = "VStretch";
  public static final String V_STRETCH    = DEFAULTS.vStretch;
  
  protected String activeCaption    = "ActiveCaption";
  public static final String ACTIVE_CAPTION    = DEFAULTS.activeCaption;
  
  protected String textText    = "TextText";
  public static final String TEXT_TEXT    = DEFAULTS.textText;
  
  protected String inactiveText    = "InactiveText";
  public static final String INACTIVE_TEXT    = DEFAULTS.inactiveText;
  
  protected String alphabetSample    = "aAbBcCdDeEfFgGhH";
  public static final String ALPHABET_SAMPLE    = DEFAULTS.alphabetSample;
  
  protected String saturationLabel    = "Saturation:";
  public static final String SATURATION_LABEL    = DEFAULTS.saturationLabel;
  
  protected String controlText    = "ControlText";
  public static final String CONTROL_TEXT    = DEFAULTS.controlText;
  
  /**
   * Formatting with 2 and 10 gives "Record 2 of 10". The arguments are used in placeholder order,
   * so current comes before total.
   */
  protected String recordPattern    = "Record {0} of {1}";
  public static final String RECORD_PATTERN    = DEFAULTS.recordPattern;
  
  protected String letterI    = "i";
  public static final String LETTER_I    = DEFAULTS.letterI;
  
  protected String deleteColumn    = "Delete Column";
  public static final String DELETE_COLUMN    = DEFAULTS.deleteColumn;
  
  protected String details    = "Details";
  public static final String DETAILS    = DEFAULTS.details;
  
  protected String ok    = "OK";
  /**
   * Unlike its neighbours, this constant's name is not the field name in upper case. Its text
   * comes from the ok field.
   */
  public static final String OK_TEXT    = DEFAULTS.ok;
  
  protected String deleteRow    = "Delete Row";
  public static final String DELETE_ROW    = DEFAULTS.deleteRow;
  
  protected String fontEllipsis    = "Font...";
  public static final String FONT_ELLIPSIS    = DEFAULTS.fontEllipsis;
  
  protected String lightGray    = "LightGray";
  public static final String LIGHT_GRAY    = DEFAULTS.lightGray;
  
  protected String white    = "White";
  public static final String WHITE    = DEFAULTS.white;
  
  protected String backgroundEllipsis    = "Background...";
  public static final String BACKGROUND_ELLIPSIS    = DEFAULTS.backgroundEllipsis;
  
  protected String controlHighlight    = "ControlHighlight";
  public static final String CONTROL_HIGHLIGHT    = DEFAULTS.controlHighlight;
  
  protected String yellow    = "Yellow";
  public static final String YELLOW    = DEFAULTS.yellow;
  
  protected String selectBackgroundColor    = "Select background color";
  public static final String SELECT_BACKGROUND_COLOR    = DEFAULTS.selectBackgroundColor;
  
  protected String framePropertyMessage    = "Frame property must be set before showing dialog.";
  public static final String FRAME_PROPERTY_MESSAGE    = DEFAULTS.framePropertyMessage;
  
  protected String previous    = "Previous";
  public static final String PREVIOUS    = DEFAULTS.previous;
  
  protected String cyan    = "Cyan";
  public static final String CYAN    = DEFAULTS.cyan;
  
  protected String window    = "Window";
  public static final String WINDOW    = DEFAULTS.window;
  
  protected String customLabel    = "<custom>";
  public static final String CUSTOM_LABEL    = DEFAULTS.customLabel;
  
  protected String bottom    = "Bottom";
  public static final String BOTTOM    = DEFAULTS.bottom;
  
  protected String selectedColorLabel    = "Selected color:";
  public static final String SELECTED_COLOR_LABEL    = DEFAULTS.selectedColorLabel;
  
  protected String letterB    = "b";
  public static final String LETTER_B    = DEFAULTS.letterB;
  
  protected String menu    = "Menu";
  public static final String MENU    = DEFAULTS.menu;
  
  protected String windowText    = "WindowText";
  public static final String WINDOW_TEXT    = DEFAULTS.windowText;
  
  protected String no    = "No";
  public static final String NO    = DEFAULTS.no;
  
  protected String bold    = "Bold";
  public static final String BOLD    = DEFAULTS.bold;
  
  protected String gray    = "Gray";
  public static final String GRAY    = DEFAULTS.gray;
  
  protected String activeCaptionText    = "ActiveCaptionText";
  public static final String ACTIVE_CAPTION_TEXT    = DEFAULTS.activeCaptionText;
  
  protected String captionEllipsis    = "Caption...";
  public static final String CAPTION_ELLIPSIS    = DEFAULTS.captionEllipsis;
  
  protected String inactiveCaptionBorder    = "InactiveCaptionBorder";
  public static final String INACTIVE_CAPTION_BORDER    = DEFAULTS.inactiveCaptionBorder;
  
  protected String selectFont    = "Select font";
  public static final String SELECT_FONT    = DEFAULTS.selectFont;
  
  protected String text    = "Text";
  public static final String TEXT    = DEFAULTS.text;
  
  protected String alignment    = "Alignment";
  public static final String ALIGNMENT    = DEFAULTS.alignment;
  
  protected String blueLabel    = "Blue:";
  public static final String BLUE_LABEL    = DEFAULTS.blueLabel;
  
  protected String insertColumn    = "Insert Column";
  public static final String INSERT_COLUMN    = DEFAULTS.insertColumn;
  
  protected String invalidButtonType    = "Invalid button type : {0}";
  public static final String INVALID_BUTTON_TYPE    = DEFAULTS.invalidButtonType;
  
  protected String dataEntryIncomplete    = "Data entry incomplete";
  public static final String DATA_ENTRY_INCOMPLETE    = DEFAULTS.dataEntryIncomplete;
  
  protected String highlightText    = "HighlightText";
  public static final String HIGHLIGHT_TEXT    = DEFAULTS.highlightText;
  
  protected String apply    = "Apply";
  public static final String APPLY    = DEFAULTS.apply;
  
  /**
   * The leading and trailing spaces are part of the value and reach the caller unchanged.
   */
  protected String customColorSettings    = " Custom color settings: ";
  public static final String CUSTOM_COLOR_SETTINGS    = DEFAULTS.customColorSettings;
  
  protected String blue    = "Blue";
  public static final String BLUE    = DEFAULTS.blue;
  
  protected String insertRow    = "Insert Row";
  public static final String INSERT_ROW    = DEFAULTS.insertRow;
  
  protected String userName    = "User Name";
  public static final String USER_NAME    = DEFAULTS.userName;
  
  protected String darkGray    = "DarkGray";
  public static final String DARK_GRAY    = DEFAULTS.darkGray;
  
  protected String cancelRowChanges    = "Cancel Row Changes";
  public static final String CANCEL_ROW_CHANGES    = DEFAULTS.cancelRowChanges;
  
  protected String scrollbar    = "Scrollbar";
  public static final String SCROLLBAR    = DEFAULTS.scrollbar;
  
  protected String redLabel    = "Red:";
  public static final String RED_LABEL    = DEFAULTS.redLabel;
  
  protected String controlDkShadow    = "ControlDkShadow";
  public static final String CONTROL_DK_SHADOW    = DEFAULTS.controlDkShadow;
  
  protected String post    = "Post";
  public static final String POST    = DEFAULTS.post;
  
  protected String standardColorsLabel    = "Standard colors:";
  public static final String STANDARD_COLORS_LABEL    = DEFAULTS.standardColorsLabel;
  
  protected String middle    = "Middle";
  public static final String MIDDLE    = DEFAULTS.middle;
  
  protected String center    = "Center";
  public static final String CENTER    = DEFAULTS.center;
  
  protected String greenLabel    = "Green:";
  public static final String GREEN_LABEL    = DEFAULTS.greenLabel;
  
  protected String size    = "Size";
  public static final String SIZE    = DEFAULTS.size;
  
  protected String infoText    = "InfoText";
  public static final String INFO_TEXT    = DEFAULTS.infoText;
  
  protected String orange    = "Orange";
  public static final String ORANGE    = DEFAULTS.orange;
  
  protected String inactiveCaption    = "InactiveCaption";
  public static final String INACTIVE_CAPTION    = DEFAULTS.inactiveCaption;
  
  /**
   * Has the same default as cancel but is a separate field, so a subclass can give the two
   * different texts. The same holds for next and nextLabel.
   */
  protected String cancelLabel    = "Cancel";
  public static final String CANCEL_LABEL    = DEFAULTS.cancelLabel;
  
  protected String pink    = "Pink";
  public static final String PINK    = DEFAULTS.pink;
  
  protected String green    = "Green";
  public static final String GREEN    = DEFAULTS.green;
  
  protected String activeCaptionBorder    = "ActiveCaptionBorder";
  public static final String ACTIVE_CAPTION_BORDER    = DEFAULTS.activeCaptionBorder;
  
  protected String done    = "Done";
  public static final String DONE    = DEFAULTS.done;
  
  protected String password    = "Password";
  public static final String PASSWORD    = DEFAULTS.password;
  
  protected String foregroundEllipsis    = "Foreground...";
  public static final String FOREGROUND_ELLIPSIS    = DEFAULTS.foregroundEllipsis;
  
  protected String selectForegroundColor    = "Select foreground color";
  public static final String SELECT_FOREGROUND_COLOR    = DEFAULTS.selectForegroundColor;
  
  protected String itemsPropertyMessage    = "Cannot set items property when control is bound to a DataSet.  You must clear the DataSet property first.";
  public static final String ITEMS_PROPERTY_MESSAGE    = DEFAULTS.itemsPropertyMessage;
  
  protected String hStretch    = "HStretch";
  public static final String H_STRETCH    = DEFAULTS.hStretch;
  
  protected String prior    = "Prior";
  public static final String PRIOR    = DEFAULTS.prior;
  
  protected String enterColumnCaption    = "Enter column caption";
  public static final String ENTER_COLUMN_CAPTION    = DEFAULTS.enterColumnCaption;
  
  protected String controlLtHighlight    = "ControlLtHighlight";
  public static final String CONTROL_LT_HIGHLIGHT    = DEFAULTS.controlLtHighlight;
  
  protected String columnPattern    = "Column {0}";
  public static final String COLUMN_PATTERN    = DEFAULTS.columnPattern;
  
  protected String desktop    = "Desktop";
  public static final String DESKTOP    = DEFAULTS.desktop;
  
  protected String next    = "Next";
  public static final String NEXT    = DEFAULTS.next;
  
  protected String left    = "Left";
  public static final String LEFT    = DEFAULTS.left;
  
  protected String nextLabel    = "Next";
  public static final String NEXT_LABEL    = DEFAULTS.nextLabel;
  
  protected String right    = "Right";
  public static final String RIGHT    = DEFAULTS.right;
  
  protected String magenta    = "Magenta";
  public static final String MAGENTA    = DEFAULTS.magenta;
  
  protected String red    = "Red";
  public static final String RED    = DEFAULTS.red;
  
  protected String emptyDatasetMessage    = "(empty dataset) Use <Insert> to insert new row.";
  public static final String EMPTY_DATASET_MESSAGE    = DEFAULTS.emptyDatasetMessage;
  
  protected String control    = "Control";
  public static final String CONTROL    = DEFAULTS.control;
  
  protected String windowBorder    = "WindowBorder";
  public static final String WINDOW_BORDER    = DEFAULTS.windowBorder;
  
  protected String modelPropertyMessage    = "Cannot set model property to the component itself.";
  public static final String MODEL_PROPERTY_MESSAGE    = DEFAULTS.modelPropertyMessage;
  
  protected String refresh    = "Refresh";
  public static final String REFRESH    = DEFAULTS.refresh;
  

  
  /**
   * Returns null for every key, so getString or getObject on this bundle finds nothing here. The
   * lookup then falls to the parent bundle, and ResourceBundle throws MissingResourceException if
   * no parent has the key. The texts are reached through the fields and constants instead.
   */
  protected Object handleGetObject(String key) { return null; }
  /**
   * Offers no keys to ResourceBundle's key enumeration, which matches handleGetObject answering no
   * key.
   */
  public Enumeration getKeys() { return null; }
  
  /**
   * ResourceBundle.getBundle needs a public no-argument constructor to instantiate a class-based
   * bundle. loadDefaults also calls this constructor for its fallback.
   */
  public UiStrings() { }
  
  private static UiStrings loadDefaults() 
  {
    // getBundle searches the fixed base name for the default locale. A MissingResourceException
    // (nothing found) or a ClassCastException (the result is not a UiStrings, such as a
    // properties-backed bundle) is caught here. In those cases the plain instance with the English
    // defaults is used, so these failures do not stop class initialization.
    try 
      { return (UiStrings)getBundle("a.a.c.c.a"); }
    catch (Exception e) 
      { return new UiStrings(); }
  }
  
  // Reads the static field "_" + key of the resource class by reflection
  public static String lookupString(String key) 
  {
    // Any Exception raised inside turns into a null result. That covers a missing field
    // (NoSuchFieldException), an inaccessible private field (IllegalAccessException), an instance
    // field read with a null target (NullPointerException) and a non-String value
    // (ClassCastException).
    try {
      // The class is loaded on the first call and cached in resClass. If loading fails, loadClass
      // throws NoClassDefFoundError, an Error that the catch below does not handle. That error
      // reaches the caller, resClass stays null, and the next call tries the load again.
      Class cls = (resClass != null ? resClass : (resClass = loadClass("a.a.c.c.a")));
      // The key gets a leading underscore: key "ok" reads field "_ok". A null key is concatenated
      // as text, so the lookup is for "_null". getDeclaredField sees only fields declared on that
      // exact class, not inherited ones.
      Field f = cls.getDeclaredField("_"+key);
      // Passing null as the target works only for static fields. An instance field fails here and
      // yields null through the catch.
      return (String)f.get(null);
    } catch (Exception e) { return null; } 
  }
  
  /**
   * Not synchronized, so two threads making the first call at once may both call loadClass. Each
   * stores the Class that Class.forName returns for the same name and loader.
   */
  static Class resClass;
  static Class loadClass(String name) 
  {
    // Class.forName uses this class's loader and initializes the loaded class. A
    // ClassNotFoundException is rethrown as NoClassDefFoundError carrying only its message; the
    // original exception is not attached as the cause.
    try { return Class.forName(name); } 
    catch (ClassNotFoundException e) 
      { throw new NoClassDefFoundError(e.getMessage()); }
  }

}
