package ipas.e.certificate;

import app.gauge.ShadowLabel;
import app.ui.ActionButton;
import app.util.IniFile;
import ipas.licensing.SkinDecorator;
import ipas.plugins.DrillStep;
import ui.layout.AlignedLayout;
import ui.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The Report Options card of the drill book: edits the [Printing] keys of the production options and tells the
 * listener "<name> accepted" (saved) or "<name> cancelled".
 */
public class OptionsPanel extends JPanel {
  // key, text, default: "true"/"false" make a check box; a fourth entry lists the choices of a combo box; else a text field
  private static final String[][] BOOK_OPTIONS = {
    {"DrillBookCover", "Print a cover page.", "true"},
    {"MergeDrills", "Print all of the drills of the production.", "true"},
    {"Labels", "Print each performers label.", "true"},
    {"SymbolsBlack", "Print all performers black.", "false"},
    {"Text", "Print text.", "true"},
    {"Overlay", "Overlay: no secondary set on the charts.", "false"},
    {"Secondary", "Secondary set:  ", "next", "next|previous"}};

  private ActionListener listener;
  private String name;
  private String[][] options;
  private JComponent[] fields;
  private IniFile settings;
  private ShadowLabel titleLabel = new ShadowLabel();

  public OptionsPanel(ActionListener callee) {
    this(callee, "BOOK_PRINT_OPTS", "Drill Book Options", BOOK_OPTIONS);
  }

  OptionsPanel(ActionListener callee, String name, String title, String[][] options) {
    listener = callee;
    this.name = name;
    this.options = options;
    fields = new JComponent[options.length];
    setOpaque(false);
    setLayout(new BorderLayout());
    titleLabel.setFont(new Font("Dialog", 0, 26));
    titleLabel.setText(title);
    JPanel box = new JPanel(new AlignedLayout());
    box.setBorder(BorderFactory.createRaisedBevelBorder());
    for (int i = 0; i < options.length; i++) {
      String[] o = options[i];
      if (o[2].equals("true") || o[2].equals("false")) {
        fields[i] = new JCheckBox(o[1]);
        box.add(fields[i]);
        continue;
      }
      fields[i] = o.length > 3 ? new JComboBox<String>(o[3].split("\\|")) : new JTextField(12);
      JPanel row = new JPanel(new FormLayout());
      row.add(new JLabel(o[1]));
      row.add(fields[i]);
      box.add(row);
    }
    for (JComponent field : fields) field.setFont(new Font("Dialog", 1, 12));
    JPanel buttonRow = new JPanel();
    buttonRow.setOpaque(false);
    buttonRow.add(button("Cancel", " cancelled"));
    buttonRow.add(button("Save", " accepted"));
    JPanel center = new JPanel(new AlignedLayout());
    ((AlignedLayout) center.getLayout()).setAlignment(1);
    center.setOpaque(false);
    JPanel holder = new JPanel();
    holder.setOpaque(false);
    holder.add(box);
    center.add(holder);
    center.add(buttonRow);
    JPanel north = new JPanel();
    north.setOpaque(false);
    north.add(titleLabel);
    add(north, BorderLayout.NORTH);
    add(center, BorderLayout.CENTER);
  }

  private ActionButton button(String text, final String outcome) {
    ActionButton b = new ActionButton(text);
    b.setFont(new Font("Dialog", 1, 12));
    b.setPreferredSize(new Dimension(120, 28));
    b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (outcome.endsWith("accepted")) saveSettings();
        listener.actionPerformed(new ActionEvent(OptionsPanel.this, 0, name + outcome));
      }
    });
    return b;
  }

  /** Shows the options of the production (or drill) of the step. */
  public void setProduction(DrillStep production) {
    settings = production.getProductionOptions();
    for (int i = 0; i < options.length; i++) {
      String value = settings.getValue("Printing", options[i][0], options[i][2]);
      if (fields[i] instanceof JCheckBox) ((JCheckBox) fields[i]).setSelected(settings.getBoolean("Printing", options[i][0], options[i][2].equals("true")));
      else if (fields[i] instanceof JComboBox) ((JComboBox) fields[i]).setSelectedItem(value);
      else ((JTextField) fields[i]).setText(value);
    }
  }

  private void saveSettings() {
    for (int i = 0; i < options.length; i++) {
      if (fields[i] instanceof JCheckBox) settings.setBoolean("Printing", options[i][0], ((JCheckBox) fields[i]).isSelected());
      else if (fields[i] instanceof JComboBox) settings.putValue("Printing", options[i][0], (String) ((JComboBox) fields[i]).getSelectedItem());
      else settings.putValue("Printing", options[i][0], ((JTextField) fields[i]).getText().trim());
    }
    settings.trySaveIfModified();
  }

  public void applyTheme(SkinDecorator skin) {
    titleLabel.setForeground(skin.stageFontColor);
  }
}
