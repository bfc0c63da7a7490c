/*
 * An editor for the thumbnail-print options kept in the "Printing" section of an IniFile, shown as
 * the "options" card of ThumbnailPanel. setSettings stores the file and copies its values into the
 * checkboxes, radios and the 4–12 spinner. Save writes every control back, then saves the file.
 * Both Save and Cancel report to the listener passed to the constructor with an ActionEvent whose
 * command ends in "succeeded" or "cancelled". setSettings must run before Save, because
 * saveSettings writes through the stored settings.
 */
package ipas.e.certificate;

import app.gauge.ShadowLabel;
import app.gauge.SpinnerField;
import app.ui.ActionButton;
import app.util.IniFile;
import ipas.licensing.SkinDecorator;
import ui.layout.AlignedLayout;
import ui.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ThumbnailOptionsPanel extends JPanel {
  /**
   * Null until setSettings; loadSettings and saveSettings both read and write it directly.
   */
  private IniFile settings;
  /**
   * Assigned only after initComponents returns; onCancel and onSave both forward their result
   * event to it.
   */
  private ActionListener listener;
  private JPanel checkboxPanel = new JPanel();
  private JCheckBox blackCheck = new JCheckBox();
  private JCheckBox labelsCheck = new JCheckBox();
  private JCheckBox textCheck = new JCheckBox();
  private JRadioButton previousRadio = new JRadioButton();
  private JRadioButton nextRadio = new JRadioButton();
  private JCheckBox viewpointCheck = new JCheckBox();
  private JCheckBox overlayCheck = new JCheckBox();
  private JPanel radioPanel = new JPanel();
  private JPanel thumbsPanel = new JPanel();
  private AlignedLayout checkboxLayout = new AlignedLayout();
  private FormLayout radioLayout = new FormLayout();
  private JLabel thumbsLabel = new JLabel();
  private FormLayout thumbsLayout = new FormLayout();
  private JPanel centerPanel = new JPanel();
  private JPanel northPanel = new JPanel();
  private ShadowLabel titleLabel = new ShadowLabel();
  private JPanel optionsHolder = new JPanel();
  private AlignedLayout centerLayout = new AlignedLayout();
  private JPanel spinnerPanel = new JPanel();
  private JPanel buttonRow = new JPanel();
  private ActionButton cancelButton = new ActionButton();
  private ActionButton saveButton = new ActionButton();
  private BorderLayout mainLayout = new BorderLayout();
  private ButtonGroup radioGroup = new ButtonGroup();
  private SpinnerField thumbsSpinner = new SpinnerField();

  /**
   * Only builds the widgets; the controls show their built-in defaults until setSettings loads
   * real values.
   */
  public ThumbnailOptionsPanel(ActionListener callee) {
    try {
      initComponents();
      listener = callee;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void initComponents() throws Exception {
    setOpaque(false);
    setSize(new Dimension(630, 533));
    setLayout(mainLayout);
    checkboxPanel.setLayout(checkboxLayout);
    // These selected states are placeholders; loadSettings overwrites each of them from the file.
    blackCheck.setSelected(true);
    blackCheck.setText("Print all performers black.");
    blackCheck.setFocusPainted(false);
    blackCheck.setFont(new Font("Dialog", 1, 12));
    labelsCheck.setSelected(true);
    labelsCheck.setText("Print each performers label.");
    labelsCheck.setFocusPainted(false);
    labelsCheck.setFont(new Font("Dialog", 1, 12));
    textCheck.setSelected(true);
    textCheck.setText("Print text.");
    textCheck.setFocusPainted(false);
    textCheck.setFont(new Font("Dialog", 1, 12));
    previousRadio.setText("Use Previous");
    previousRadio.setFocusPainted(false);
    previousRadio.setFont(new Font("Dialog", 1, 12));
    nextRadio.setText("Use Next");
    nextRadio.setFocusPainted(false);
    nextRadio.setFont(new Font("Dialog", 1, 12));
    checkboxPanel.setBorder(BorderFactory.createRaisedBevelBorder());
    checkboxPanel.setMaximumSize(new Dimension(798, 120));
    viewpointCheck.setFont(new Font("Dialog", 1, 12));
    viewpointCheck.setFocusPainted(false);
    viewpointCheck.setText("Performer viewpoint (reverse view).");
    overlayCheck.setFont(new Font("Dialog", 1, 12));
    overlayCheck.setFocusPainted(false);
    overlayCheck.setText("Include Overlay Set: ");
    radioPanel.setLayout(radioLayout);
    thumbsLabel.setFont(new Font("Dialog", 1, 12));
    thumbsLabel.setText("Thumbnails Per Page:  ");
    thumbsPanel.setLayout(thumbsLayout);
    titleLabel.setFont(new Font("Dialog", 0, 26));
    titleLabel.setText("Thumbnail Report Options");
    centerPanel.setLayout(centerLayout);
    centerLayout.setAlignment(1);
    northPanel.setOpaque(false);
    centerPanel.setOpaque(false);
    optionsHolder.setOpaque(false);
    cancelButton.setFont(new Font("Dialog", 1, 12));
    cancelButton.setText("Cancel");
    cancelButton.setPreferredSize(new Dimension(120, 28));
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onCancel(e);
      }
      });
    saveButton.setFont(new Font("Dialog", 1, 12));
    saveButton.setText("Save");
    saveButton.setPreferredSize(new Dimension(120, 28));
    saveButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onSave(e);
      }
      });
    buttonRow.setOpaque(false);
    // The spinner allows 4 to 12 thumbnails per page and starts at 4, the same default that
    // ThumbnailPanel uses when it reads ThumbsPerPage.
    thumbsSpinner.setMaximum(12L);
    thumbsSpinner.setMaximumSize(new Dimension(40, 32767));
    thumbsSpinner.setMinimum(4L);
    thumbsSpinner.setPreferredSize(new Dimension(40, 20));
    thumbsSpinner.setValue(4L);
    checkboxPanel.add(blackCheck);
    checkboxPanel.add(labelsCheck);
    checkboxPanel.add(viewpointCheck);
    checkboxPanel.add(textCheck);
    checkboxPanel.add(radioPanel);
    thumbsPanel.add(thumbsLabel);
    thumbsPanel.add(thumbsSpinner);
    thumbsPanel.add(spinnerPanel);
    centerPanel.add(optionsHolder);
    optionsHolder.add(checkboxPanel);
    centerPanel.add(buttonRow);
    buttonRow.add(cancelButton);
    buttonRow.add(saveButton);
    radioPanel.add(overlayCheck);
    radioPanel.add(previousRadio);
    radioPanel.add(nextRadio);
    checkboxPanel.add(thumbsPanel);
    northPanel.add(titleLabel);
    add(centerPanel, BorderLayout.CENTER);
    add(northPanel, BorderLayout.NORTH);
    // The group lets only one of Previous and Next be selected at a time; the overlay checkbox
    // stays independent of them.
    radioGroup.add(previousRadio);
    radioGroup.add(nextRadio);
  }

  /**
   * The defaults here (black off, labels on, text on, director view, next, overlay off, 4 per
   * page) are the same ones ThumbnailPanel passes when it reads these keys to print, so an empty
   * file gives matching results in both places.
   */
  private void loadSettings() {
    blackCheck.setSelected(settings.getBoolean("Printing", "SymbolsBlack", false));
    labelsCheck.setSelected(settings.getBoolean("Printing", "Labels", true));
    textCheck.setSelected(settings.getBoolean("Printing", "Text", true));
    // The comparison is exact and case-sensitive, so any stored value other than "director", such
    // as "performer" or "Director", checks the box.
    viewpointCheck.setSelected(!settings.getValue("Printing", "Viewpoint", "director").equals("director"));
    final String which = settings.getValue("Printing", "Secondary", "next");
    // The match ignores case, so "NEXT" selects Next. If the value is neither word, neither call
    // selects a radio, and a later save writes "previous" because Next is not selected.
    nextRadio.setSelected(which.equalsIgnoreCase("next"));
    previousRadio.setSelected(which.equalsIgnoreCase("previous"));
    overlayCheck.setSelected(settings.getBoolean("Printing", "Overlay", false));
    thumbsSpinner.setValue(settings.getInt("Printing", "ThumbsPerPage", 4));
  }

  /**
   * Each value is written unconditionally, including ones the user never touched. This puts the
   * file in the form ThumbnailPanel reads: the viewpoint as "performer" or "director", and the
   * secondary set as "next" or "previous".
   */
  private void saveSettings() {
    settings.setBoolean("Printing", "Overlay", overlayCheck.isSelected());
    if (nextRadio.isSelected())
      settings.putValue("Printing", "Secondary", "next");
    else
      settings.putValue("Printing", "Secondary", "previous");
    settings.setBoolean("Printing", "SymbolsBlack", blackCheck.isSelected());
    settings.setBoolean("Printing", "Labels", labelsCheck.isSelected());
    settings.setBoolean("Printing", "Text", textCheck.isSelected());
    // The spinner value is cast to int so that setInt can store it.
    settings.setInt("Printing", "ThumbsPerPage", (int)thumbsSpinner.getValue());
    if (viewpointCheck.isSelected())
      settings.putValue("Printing", "Viewpoint", "performer");
    else
      settings.putValue("Printing", "Viewpoint", "director");
    try {
      // An IOException is printed and not rethrown, so onSave still sends the succeeded event
      // after a failed write.
      settings.saveIfModified();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Edits are not undone here; they are discarded because ThumbnailPanel calls setSettings again,
   * and so reloads from the file, each time it shows this panel.
   */
  private void onCancel(ActionEvent event) {
    listener.actionPerformed(new ActionEvent(this, 0, "THUMB_PRINT_OPTS cancelled"));
  }

  /**
   * The settings are saved before the listener is told, so the print card sees the new values as
   * soon as it comes back.
   */
  private void onSave(ActionEvent event) {
    saveSettings();
    listener.actionPerformed(new ActionEvent(this, 0, "THUMB_PRINT_OPTS succeeded"));
  }

  /**
   * This is the only way to load values into the controls; it replaces the file each time and
   * refreshes every control from it.
   */
  public void setSettings(IniFile ini) {
    settings = ini;
    loadSettings();
  }

  /**
   * Only the title colour follows the skin; the other controls keep their default look.
   */
  public void applyTheme(SkinDecorator skin) {
    final Color stageFontColor = skin.stageFontColor;
    titleLabel.setForeground(stageFontColor);
  }
}
