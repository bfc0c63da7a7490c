/*
 * Developer tools page. Buttons set or clear directives on named sections of two settings INI
 * files, another button writes a tag file that holds an expiry time, and a checkbox toggles the
 * SlowInternet test flag in the settings store. Each file action opens its file by name, changes
 * it and calls trySaveIfModified, and no state is kept between clicks. onShow reads the flag back
 * into the checkbox each time the page appears, and bindContext must run first to set host.
 */
package ipas.vbook.wizard;

import app.util.IniFile;

import ipas.AppConstants;
import ipas.licensing.AnalyzerSession;
import ipas.licensing.SkinDecorator;

import ui.layout.AlignedLayout;
import ui.layout.FormLayout;

import app.ui.InfoTextArea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class ToolsPanel extends WizardPage
{
  private AnalyzerSession host;
  private InfoTextArea infoText = new InfoTextArea();
  private JPanel infoPanel = new JPanel();
  private AlignedLayout infoPanelLayout = new AlignedLayout();
  private BorderLayout infoLayout = new BorderLayout();
  private Border textBorder = BorderFactory.createEmptyBorder(0, 30, 0, 30);
  private JPanel publisherPanel = new JPanel();
  private JLabel publisherLabel = new JLabel();
  private JButton encryptPublisherButton = new JButton();
  private JButton decryptPublisherButton = new JButton();
  private JPanel publisherSpacer = new JPanel();
  private FormLayout publisherLayout = new FormLayout();
  private Border publisherBorder = BorderFactory.createCompoundBorder(
  BorderFactory.createLineBorder(Color.black, 2),
  BorderFactory.createEmptyBorder(5, 5, 5, 5));
  private JPanel appPanel = new JPanel();
  private JLabel appLabel = new JLabel();
  private JButton encryptAppButton = new JButton();
  private JButton decryptAppButton = new JButton();
  private JPanel appSpacer = new JPanel();
  private FormLayout appLayout = new FormLayout();
  private Border appBorder = BorderFactory.createCompoundBorder(
  BorderFactory.createLineBorder(Color.black, 2),
  BorderFactory.createEmptyBorder(5, 5, 5, 5));
  private JPanel tagPanel = new JPanel();
  private JButton makeTagButton = new JButton();
  private JLabel expiryLabel = new JLabel();
  private JTextField expiryField = new JTextField();
  private JPanel tagSpacer = new JPanel();
  private Border tagBorder = BorderFactory.createCompoundBorder(
  BorderFactory.createLineBorder(SystemColor.controlText, 2),
  BorderFactory.createEmptyBorder(5, 5, 5, 5));
  private FormLayout tagLayout = new FormLayout();
  private JPanel slowPanel = new JPanel();
  private JCheckBox slowCheckBox = new JCheckBox();
  private AlignedLayout slowLayout = new AlignedLayout();

  /**
   * Layout errors are printed rather than thrown, so the page is still created.
   */
  public ToolsPanel()
  {
    try
    {
      this.buildLayout();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Stacks five panels on the page. Each of the publisher, app and tag rows holds its controls
   * followed by an empty spacer panel.
   */
  private void buildLayout() throws Exception
  {
    this.setBorder(textBorder);

    this.setOpaque(false);
    this.setLayout(infoPanelLayout);
    this.infoText.setFont(new java.awt.Font("Dialog", 1, 13));
    this.infoText.setForeground(Color.white);
    this.infoText.setEditable(false);
    this.infoText.setOpaque(false);

    this.infoText.setLineWrap(true);
    this.infoText.setWrapStyleWord(true);
    this.infoPanel.setLayout(infoLayout);
    this.infoPanel.setOpaque(false);

    this.publisherLabel.setText("Secure publisher.settings.ini  ");
    this.encryptPublisherButton.setFocusPainted(false);
    this.encryptPublisherButton.setText("Encrypt");
    this.encryptPublisherButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        encryptPublisherSettings(e);
      }
    });
    this.decryptPublisherButton.setFocusPainted(false);
    this.decryptPublisherButton.setText("Decrypt");
    this.decryptPublisherButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        decryptPublisherSettings(e);
      }
    });
    this.publisherPanel.setLayout(publisherLayout);
    this.publisherSpacer.setBorder(null);
    this.publisherPanel.setBorder(publisherBorder);
    this.appLabel.setText("Secure Application settings.ini ");
    this.encryptAppButton.setText("Encrypt");
    this.encryptAppButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        encryptAppSettings(e);
      }
    });
    this.decryptAppButton.setText("Decrypt");
    this.decryptAppButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        decryptAppSettings(e);
      }
    });
    this.appPanel.setLayout(appLayout);
    this.appPanel.setBorder(appBorder);
    this.infoPanelLayout.setVgap(0);
    this.makeTagButton.setText("  Make a New WEB Designer Tag File  ");
    this.makeTagButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        makeWebDesignerTag(e);
      }
    });
    this.expiryLabel.setText("   Expires in (days) ");
    this.tagPanel.setBorder(tagBorder);
    this.tagPanel.setLayout(tagLayout);
    // The width is fixed at 50 pixels while the height may grow; the default is 90 days.
    this.expiryField.setMaximumSize(new Dimension(50, Integer.MAX_VALUE));
    this.expiryField.setPreferredSize(new Dimension(50, 22));
    this.expiryField.setText("90");
    this.slowCheckBox.setFocusPainted(false);
    this.slowCheckBox.setText("Simulate slow internet connection");
    this.slowCheckBox.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        onSlowInternetChanged(e);
      }
    });
    this.slowPanel.setLayout(slowLayout);
    this.slowPanel.setBorder(BorderFactory.createLineBorder(Color.black));
    this.add(this.infoPanel);
    this.add(this.publisherPanel);
    this.add(this.appPanel);
    this.appPanel.add(this.appLabel);
    this.appPanel.add(this.encryptAppButton);
    this.appPanel.add(this.decryptAppButton);
    this.appPanel.add(this.appSpacer);

    this.add(this.tagPanel);
    this.add(this.slowPanel);
    this.slowPanel.add(this.slowCheckBox);
    this.tagPanel.add(this.makeTagButton);
    this.tagPanel.add(this.expiryLabel);
    this.tagPanel.add(this.expiryField);
    this.tagPanel.add(this.tagSpacer);

    this.publisherPanel.add(this.publisherLabel);
    this.publisherPanel.add(this.encryptPublisherButton);
    this.publisherPanel.add(this.decryptPublisherButton);
    this.publisherPanel.add(this.publisherSpacer);
    this.infoPanel.add(this.infoText, BorderLayout.CENTER);
  }

  /**
   * Sets the directive to true on the Products and Security sections of publisher.settings.ini,
   * then calls trySaveIfModified. The decrypt handler below does the same with false.
   */
  private void encryptPublisherSettings(ActionEvent e)
  {
    IniFile ini = new IniFile("publisher.settings.ini");
    ini.addDirective("Products", true);
    ini.addDirective("Security", true);
    ini.trySaveIfModified();
  }

  private void decryptPublisherSettings(ActionEvent e)
  {
    IniFile ini = new IniFile("publisher.settings.ini");
    ini.addDirective("Products", false);
    ini.addDirective("Security", false);
    ini.trySaveIfModified();
  }

  /**
   * The same pattern on settings.ini, for the VBook and Licensing sections.
   */
  private void encryptAppSettings(ActionEvent e)
  {
    IniFile ini = new IniFile("settings.ini");
    ini.addDirective("VBook", true);
    ini.addDirective("Licensing", true);
    ini.trySaveIfModified();
  }

  private void decryptAppSettings(ActionEvent e)
  {
    IniFile ini = new IniFile("settings.ini");
    ini.addDirective("VBook", false);
    ini.addDirective("Licensing", false);
    ini.trySaveIfModified();
  }

  private void makeWebDesignerTag(ActionEvent e)
  {
    // parseInt throws NumberFormatException on text that is not a number, and nothing here catches
    // it, so no file is written. A negative count gives an expiry in the past.
    int days = Integer.parseInt(this.expiryField.getText());
    IniFile tag = new IniFile("webDesignerLevel.tag");
    // Key1 is the current time in milliseconds since the epoch plus days times dayMillis, so 90
    // days adds 90 times that constant.
    long a = System.currentTimeMillis() +  AppConstants.dayMillis * days;
    // Key2 is a check value derived from the expiry time in Key1
    long b = a * 3L;
    tag.setLong("Tag", "Key1", a);
    tag.setLong("Tag", "Key2", b);
    // The Tag section gets the same directive the settings buttons set to true.
    tag.addDirective("Tag", true);
    tag.trySaveIfModified();
  }

  private void onSlowInternetChanged(ActionEvent e)
  {
    // Writes the checkbox state straight to the store on every click.
    this.host.getSettingsStore().setTestFlag("SlowInternet", this.slowCheckBox.isSelected());
  }

  @Override
  public void handleEvent(SkinDecorator skin)
  {
  }
  
  @Override
  public synchronized void onShow()
  {
    context.setTitle("Programmer's Tools");
    // Hides the overlay, adds the content panel as an overlay, then reloads the checkbox from the
    // stored SlowInternet flag.
    context.setOverlayVisible(false);
    context.addOverlay(context.getContentPanel());
    this.slowCheckBox.setSelected(this.host.getSettingsStore().isTestFlagSet("SlowInternet"));
  }

  @Override
  public synchronized void onHide()
  {
  }

  @Override
  public void bindContext(WizardContext jobContext) throws Exception
  {
    super.bindContext(jobContext);
    // onShow and onSlowInternetChanged read host, so this must run before either of them.
    this.host = jobContext.appContext;
  }
}
