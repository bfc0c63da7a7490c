/*
 * Shows a single-selection list of groups, filled either from the subfolders of a base folder or
 * from a supplied array of names, above a description area, a logo and a Next button. Selecting an
 * entry reads that group's group.txt for description text and a logo name, looks the logo up
 * through a chain of fallbacks and enables Next. Enter or a double click presses Next, whose
 * handlers the caller installs through addNextListener. The selectionNotify flag decides whether a
 * settled selection change is logged through the session host; selectGroup clears it during a
 * programmatic selection and sets it afterwards.
 */
package ipas.gui;

import ipas.AppConstants;
import ipas.command.ScriptStep;
import ipas.licensing.AnalyzerSession;
import ipas.licensing.SkinDecorator;

import app.gauge.ShadowLabel;
import app.gauge.SizedToggleButton;
import ui.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Displays a list of content folder choices (groups).
 * Entries whose name begins with + are shown without the part
 * up to the first dot.
 */
public class GroupChooserPanel extends JPanel {
  /**
   * When true, a settled selection change is reported to the host as a MOUSE_CLICK message;
   * programmatic selection runs with it false.
   */
  private boolean selectionNotify = false;
  private AnalyzerSession host;
  /**
   * Logo file name read from the LOGO line of the current group's group.txt; reset to null before
   * each read so one group's logo never carries over to the next.
   */
  private String logoName = null;    // associated image

  /**
   * Holds GroupItem entries; the list shows each through GroupItem.toString, while lookups and
   * getSelectedGroup use the raw name.
   */
  private DefaultListModel items = new DefaultListModel();
  /**
   * Group folders, group.txt files and logos are all looked up under basePath/group.
   */
  private String basePath = "";      // load content from here

  private BorderLayout mainLayout = new BorderLayout();
  private JPanel centerPanel = new JPanel();
  private JPanel southPanel = new JPanel();
  private JPanel headerPanel = new JPanel();
  private ShadowLabel headingLabel = new ShadowLabel();
  private BorderLayout listLayout = new BorderLayout();
  private JScrollPane listScroll = new JScrollPane();
  private JList groupList = new JList();
  private Border outerBorder;
  private Border padBorder;
  private JPanel buttonPanel = new JPanel();
  private JPanel imagePanel = new JPanel();
  private SizedToggleButton nextButton = new SizedToggleButton();
  private JTextArea descriptionArea = new JTextArea();
  private BorderLayout buttonLayout = new BorderLayout();
  private Border buttonBorder;
  private JLabel logoLabel = new JLabel();
  private BorderLayout imageLayout = new BorderLayout();
  private FormLayout centerLayout = new FormLayout();

  public GroupChooserPanel() {
    try {
      initComponents();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds the list from the subfolders of basePath and takes the heading from the step's title;
   * nothing is selected here, so Next stays disabled until the user picks an entry. Any exception
   * is printed and leaves the panel partly set up.
   */
  public GroupChooserPanel(AnalyzerSession host, ScriptStep choice, String basePath) {
    this.selectionNotify = false;
    try {
      initComponents();
      this.host = host;
      this.basePath = basePath;
      loadGroups(basePath);
      groupList.setModel(items);
      groupList.setCellRenderer(new GroupCellRenderer());
      headingLabel.setText(choice.getTitle());
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    this.selectionNotify = false;
  }

  /**
   * Builds the list from the given names instead of folders, with basePath left empty. The default
   * entry goes through selectGroup, which falls back to the first entry for an unknown name; with
   * a null defSelect the first entry is selected directly.
   */
  public GroupChooserPanel(AnalyzerSession host, String heading, String[] names, String defSelect) {
    this.selectionNotify = false;
    try {
      initComponents();
      this.host = host;

      groupList.setModel(items);
      groupList.setCellRenderer(new GroupCellRenderer());
      items.removeAllElements();
      for(int i=0; i<names.length; i++)
        items.addElement(new GroupItem(names[i]));

      if(defSelect != null)
        selectGroup(defSelect);
      else
        groupList.setSelectedIndex(0);

      headingLabel.setText(heading);
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    // Cleared again because selectGroup leaves the flag set, so the panel starts without logging.
    this.selectionNotify = false;
  }

  /**
   * Creates the borders and assembles the tree: heading in the north, scrolling list in the
   * center, and in the south a button panel with the logo at west, the description in the middle
   * and Next at east.
   */
  private void initComponents() throws Exception {
    outerBorder =  BorderFactory.createCompoundBorder(
        BorderFactory.createEtchedBorder(new Color(3, 3, 3),
        Color.black),BorderFactory.createEmptyBorder(10, 10, 10, 10));
    padBorder = BorderFactory.createEmptyBorder(20, 20, 20, 20);
    buttonBorder = BorderFactory.createCompoundBorder(BorderFactory.
        createBevelBorder(BevelBorder.RAISED, Color.white, Color.white,
                          new Color(99, 99, 99), new Color(142, 142, 142)),
        BorderFactory.createEmptyBorder(10, 10, 10, 10));
    this.setLayout(mainLayout);
    headingLabel.setText("Group Heading");
    headingLabel.setFont(new Font("Dialog", 0, 24));
    centerPanel.setLayout(centerLayout);
    southPanel.setLayout(listLayout);
    southPanel.setBorder(padBorder);
    southPanel.setOpaque(false);
    southPanel.setPreferredSize(new Dimension(179, 164));
    // Every selection change, including those made by the constructors and by selectGroup, runs
    // onSelectionChanged.
    groupList.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        onSelectionChanged(e);
      }
    });
    listScroll.setHorizontalScrollBarPolicy(
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    listScroll.setAutoscrolls(true);
    listScroll.setBorder(BorderFactory.createRaisedBevelBorder());
    listScroll.setMaximumSize(new Dimension(500, 32767));
    listScroll.setMinimumSize(new Dimension(500, 22));
    listScroll.setPreferredSize(new Dimension(25, 25));
    this.setBackground(AppConstants.grayColor);
    headerPanel.setOpaque(false);
    centerPanel.setOpaque(false);
    groupList.setBackground(Color.lightGray);
    groupList.setFont(new Font("Dialog", Font.BOLD, 12));
    groupList.setBorder(BorderFactory.createLoweredBevelBorder());
    groupList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    groupList.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        onMouseClicked(e);
      }
    });
    groupList.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        onKeyPressed(e);
      }
    });
    imagePanel.setBackground(Color.gray);
    imagePanel.setBorder(BorderFactory.createLoweredBevelBorder());
    imagePanel.setPreferredSize(new Dimension(100, 100));
    imagePanel.setLayout(imageLayout);
    // Only a selection change enables Next, so it stays off while nothing is selected.
    nextButton.setEnabled(false);
    nextButton.setPreferredSize(new Dimension(100, 100));
    nextButton.setBorder(BorderFactory.createEtchedBorder());
    nextButton.setText("Next >");
    nextButton.setFont(new Font("Dialog", Font.BOLD, 12));
    descriptionArea.setBackground(Color.darkGray);
    descriptionArea.setFont(new Font("Dialog", 0, 24));
    descriptionArea.setForeground(Color.green);
    descriptionArea.setBorder(outerBorder);
    descriptionArea.setPreferredSize(new Dimension(21, 21));
    descriptionArea.setEditable(false);
    descriptionArea.setLineWrap(true);
    descriptionArea.setWrapStyleWord(true);
    buttonPanel.setLayout(buttonLayout);
    buttonPanel.setBorder(buttonBorder);
    this.centerLayout.setAlignment(1);
    this.add(centerPanel, BorderLayout.CENTER);
    listScroll.getViewport().add(groupList, null);
    this.add(southPanel, BorderLayout.SOUTH);
    this.add(headerPanel, BorderLayout.NORTH);
    headerPanel.add(headingLabel, null);
    southPanel.add(buttonPanel, BorderLayout.CENTER);
    buttonPanel.add(imagePanel, BorderLayout.WEST);
    imagePanel.add(logoLabel, BorderLayout.CENTER);
    buttonPanel.add(nextButton, BorderLayout.EAST);
    buttonPanel.add(descriptionArea, BorderLayout.CENTER);
    centerPanel.add(listScroll, null);
  }

  /**
   * Replaces the list with the names of basePath's subfolders, skipping plain files and folders
   * named shared files or scripts in any letter case. When the folder can't be listed the list
   * stays empty; when it lists but no subfolder qualifies, a single scripts entry is added
   * instead.
   */
  private void loadGroups(String basePath) {
    File dataPath = new File(basePath);
    FilenameFilter filter = new FilenameFilter() {
      public boolean accept(File p, String name) {
        if (name.equalsIgnoreCase("shared files"))
          return false;
        else if (name.equalsIgnoreCase("scripts"))
          return false;
        else
          return (new File(p, name)).isDirectory();
      }
    };
    items.removeAllElements();
    String[] groups = dataPath.list(filter);
    if (groups != null) {
      if (groups.length != 0)
        for (int i = 0; i < groups.length; i++) {
          items.addElement(new GroupItem(groups[i]));
        }
      else {
        items.addElement(new GroupItem("scripts"));
      }
    }
  }

  /**
   * Reads basePath/group/group.txt line by line. A line starting with a dot adds its remainder
   * plus a newline to the description; a line whose upper-case form starts with LOGO sets logoName
   * to the trimmed text after the first '=', so 'Logo = intro.png' gives 'intro.png', and with no
   * '=' the whole line is kept. Success shows the text at 14 points.
   */
  private void loadDescription(String group) {
    logoName = null;
    try {
      String propertyFile = basePath + '/' + group+"/group.txt";

      URL fileURL = new URL("file:" + propertyFile);
      InputStream is = fileURL.openStream();
      BufferedReader reader = new BufferedReader(new InputStreamReader(is));
      String line;
      StringBuffer textArea = new StringBuffer();
      while((line = reader.readLine()) != null) {
         if(line.startsWith(".")) {
           textArea.append(line.substring(1));
           textArea.append('\n');
         }
         if (line.toUpperCase().startsWith("LOGO"))
           logoName = line.substring(line.indexOf('=')+1).trim();
      }
      is.close();
      descriptionArea.setText(textArea.toString());
      descriptionArea.setFont(new Font("Dialog", 0, 14));
    }
    catch(Exception e) {
      // Any failure, such as a missing group.txt, shows the selected entry's display label at 24
      // points instead.
      descriptionArea.setFont(new Font("Dialog", 0, 24));
      descriptionArea.setText(((GroupItem)groupList.getSelectedValue()).toString());
    }
  }

  /**
   * Returns null when the file is absent so updateLogo can try its next candidate.
   */
  private ImageIcon loadIcon(String fullFilename) {
    File imageFile = new File(fullFilename);
    if (imageFile.exists())
      return new ImageIcon(fullFilename);
    else
      return null;
  }

  /**
   * Tries each logo source in turn and keeps the first file that exists; when none is found the
   * icon is cleared and the image panel hidden.
   */
  private void updateLogo(String groupName, String logoName) {
    if (basePath == null)
      return;

    ImageIcon icon = null;

    // 1. stated in group.txt
    if (icon == null && logoName != null)
      icon = loadIcon(basePath+'/'+groupName+'/'+logoName);

    // 2. look for group folder /logo.jpg
    if (icon == null)
      icon = loadIcon(basePath+'/'+groupName+'/'+"/logo.jpg");

    // 3. concession to use /logo.gif too
    if (icon == null)
      icon = loadIcon(basePath+'/'+groupName+'/'+"/logo.gif");

    // 4. look for group/common files folder
    if (icon == null && groupName != null)
      icon = loadIcon(host.getPathConfig().getImage(groupName+".jpg"));

    if(icon != null) {
      logoLabel.setIcon(icon); imagePanel.setVisible(true);
    } else {
      logoLabel.setIcon(null); imagePanel.setVisible(false);
    }
  }

  /**
   * Reloads description and logo on every event, adjusting or not; loadDescription must run first
   * because it sets the logoName passed to updateLogo. Only a non-adjusting event is logged, and
   * only while selectionNotify is set.
   */
  private void onSelectionChanged(ListSelectionEvent e) {
    String group = ((GroupItem)groupList.getSelectedValue()).name;
    loadDescription(group);
    updateLogo(group, logoName);
    nextButton.setEnabled(true);
    if (!e.getValueIsAdjusting())
      if (selectionNotify)
        host.logMessage("MOUSE_CLICK");
  }

  /**
   * Enter in the list acts like pressing Next.
   */
  private void onKeyPressed(KeyEvent e) {
    if (e.getKeyCode() == KeyEvent.VK_ENTER)
        nextButton.doClick();
  }

  /**
   * The first click of a double click selects the entry, so Next then acts on it.
   */
  private void onMouseClicked(MouseEvent e) {
    if (e.getClickCount() == 2)
        nextButton.doClick();
  }

  /**
   * Sync skin theme
   * @param d SkinDecorator
   */
  public void applyTheme(SkinDecorator d) {
    headingLabel.setForeground(d.stageFontColor);
  }

  /**
   * Give keyboard focus to group list for quick navigation
   */
  public void focusList() {
    groupList.requestFocus();
  }

  /**
   * Matches the raw name, not the display label, ignoring case; returns null for a null name or
   * when nothing matches.
   */
  private GroupItem findItem(String name) {
    if (name == null) {
      return null;
    }
    GroupItem temp;
    for (int i = 0; i < items.size(); i++) {
      temp = (GroupItem) items.elementAt(i);
      if (temp.name.equalsIgnoreCase(name)) {
        return temp;
      }
    }
    return null;
  }

  /**
   * Select a group from list
   *
   * @param name String
   */
  public void selectGroup(String name) {
    // Off so this programmatic selection isn't logged, then on for the user's later changes.
    selectionNotify = false;
    GroupItem item = findItem(name);
    if (item == null) {
      groupList.setSelectedIndex(0); // choose first
    }
    else {
      // The true argument scrolls the list so the chosen entry is visible.
      groupList.setSelectedValue(item, true);
    }
    selectionNotify = true;
  }

  /**
   * @return String the unique id field of the selected list entry (not label).
   */
  public String getSelectedGroup() {
    // Returns the raw name, so an entry shown as Intro may come back as +01.Intro.
    GroupItem g = (GroupItem)groupList.getSelectedValue();
    return g.name;
  }

  public int getSelectedIndex() {
    return groupList.getSelectedIndex();
  }

  /**
   * Install handler called when the Next button is pressed
   * @param l ActionListener
   */
  public void addNextListener(ActionListener l) {
    nextButton.addActionListener(l);
  }

  /**
   * doClick runs the Next handlers before it returns, so they see logging on; it is switched off
   * afterwards.
   */
  public void pressNext() {
    selectionNotify = true;
    nextButton.doClick();
    selectionNotify = false;
  }

  /**
   * @return name of first group in list, as string
   */
  public String getFirstGroup() {
    // firstElement throws on an empty model, so the list must hold at least one group.
    GroupItem g = (GroupItem)items.firstElement();
    return g.name;
  }

  /**
   * @return number of group options
   */
  public int getGroupCount() {
    return items.size();
  }

  /**
   * One list entry; name is the folder or supplied name, and toString gives the label the list
   * shows.
   */
  private class GroupItem {
    String name;

    public GroupItem(String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      // For a name starting with '+', everything up to and including the first dot is dropped:
      // '+02.Rhythm' shows as 'Rhythm'. With no dot, indexOf gives -1 and the whole name, plus
      // sign included, is shown.
      if (name.startsWith("+")) {
        int p = name.indexOf('.');
        return name.substring(p+1);
      }
      else
        return name;
    }
  }

  /**
   * A single label reused for every cell, recolored on each call from the list's normal or
   * selection colors.
   */
  private class GroupCellRenderer
      extends JLabel implements ListCellRenderer {

    /**
     * Return a component that has been configured to display the specified
     * value, using the list's colors and font.
     *
     * @param list The JList we're painting.
     * @param value The value returned by list.getModel().getElementAt(index).
     * @param index The cells index.
     * @param isSelected True if the specified cell was selected.
     * @param cellHasFocus True if the specified cell has the focus.
     * @return A component whose paint() method will render the specified value.
     */
    public Component getListCellRendererComponent(JList list, Object value,
        int index, boolean isSelected, boolean cellHasFocus) {
      setText(value.toString());
      if (isSelected) {
        setBackground(list.getSelectionBackground());
        setForeground(list.getSelectionForeground());
      }
      else {
        setBackground(list.getBackground());
        setForeground(list.getForeground());
      }
      setEnabled(list.isEnabled());
      setFont(list.getFont());
      // Opaque so the background color set above is actually painted.
      setOpaque(true);
      return this;
    }
  }
}
