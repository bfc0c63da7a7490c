/*
 * Collects a performing group's name, city, country and size, and on Continue sends a group
 * registration message through the session's email sender. setContext must run first to store the
 * session in context2 and prefill the city. onShow must run before Continue, because it loads the
 * activation key settings that the install lines read, and it also starts a blink timer that
 * onHide stops. Each key release in either text field, and each item event from the size choice,
 * reruns validateForm, which enables Continue only when the name, city and size are all given.
 * After sending, the panel sets the stored "Skip" registration flag and fires a PanelState change
 * of "completed".
 */
package ipas.purchase;

import app.auth.errors.LicenseSettings;
import app.ui.ActionButton;
import app.ui.InfoTextArea;
import app.util.CountryTable;
import app.util.LicenseKey;
import app.util.SwingUtils;

import ipas.AppConstants;
import ipas.dialogs.IniSettings;
import ipas.licensing.AnalyzerSession;
import ipas.core.Preferences;
import ipas.licensing.LicenseChecker;
import ipas.licensing.EmailSender;
import ipas.licensing.SkinDecorator;
import ipas.plugins.PptManager;
import ipas.ui.MailResult;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;

/**
 * Displays fields to collect PPT:GRP group information.
 */
public class GroupRegistrationPanel extends BasePanel {
	/**
	 * The session this panel reads from. It is set by setContext from the host, separately from
	 * the context inherited from BasePanel.
	 */
	private AnalyzerSession context2;
	/**
	 * Backs the country choice directly, so the combo's selected index is also a row index into
	 * this table when the country code is read.
	 */
	private CountryTable countries;
	/**
	 * Activation key settings, reloaded on each onShow. Both the registration text and the message
	 * caption read their code, so onShow must come before Continue.
	 */
	private LicenseKey settings;
    private BorderLayout mainLayout = new BorderLayout();
    private JPanel formPanel = new JPanel(); 
    private JPanel contentPanel = new JPanel();
    private JPanel groupPanel = new JPanel();
    private JLabel groupNameLabel = new JLabel();
    private JTextField groupNameField = new JTextField();
    private ui.layout.FormLayout formLayout = new ui.layout.FormLayout();
    private ui.layout.AlignedLayout contentLayout = new ui.layout.AlignedLayout();
    private JPanel sizePanel = new JPanel();
    private JLabel cityLabel = new JLabel();
    private JTextField cityField = new JTextField();
    private JPanel surveyPanel = new JPanel();
    private ActionButton continueButton = new ActionButton();
    private JPanel sizeWrapper = new JPanel(); 
    private JLabel sizeLabel = new JLabel();
    private JComboBox countryCombo = new JComboBox();
    private JPanel surveyWrapper = new JPanel();
    private Border surveyBorder = BorderFactory.createEmptyBorder(0, 0, 20, 0);
    private Border continueBorder = BorderFactory.createEmptyBorder(20, 0, 0, 0);
    private JPanel continueWrapper = new JPanel();
    private JPanel surveyBox = new JPanel();
    private InfoTextArea surveyText = new InfoTextArea();
    private ui.layout.AlignedLayout groupLayout = new ui.layout.AlignedLayout();
    private ui.layout.AlignedLayout sizeLayout = new ui.layout.AlignedLayout();
    private ui.layout.AlignedLayout surveyLayout = new ui.layout.AlignedLayout();
    private JPanel cityRow = new JPanel();
    private GridLayout cityLayout = new GridLayout();
    private JComboBox sizeCombo = new JComboBox();
    private BorderLayout sizeBoxLayout = new BorderLayout();
    private Border sizeBorder = BorderFactory.createEmptyBorder(5, 0, 0, 0);
   
    /** Timer that blinks the continue button to draw attention to the task at hand. */
    private Timer blinkTimer = new Timer(500, new ActionListener() {
    	public void actionPerformed(ActionEvent event) {
    		// Compares against the Color.black instance by reference. Any other starting colour
    		// first becomes black, then the button alternates black and red on each tick.
    		if (continueButton.getForeground() == Color.black) {
    			continueButton.setForeground(Color.red);
    			
    		} else {
    			continueButton.setForeground(Color.black);    			
    		}
    	}
    });

    /** Constructs panel with its user interface and choice lists. */
    public GroupRegistrationPanel() {
    	super();
    	
    	// If the country file fails to load, the exception is printed and the remaining steps,
    	// including every size choice, are skipped.
    	try {
    		buildUi();
    		countries = new CountryTable("lib/settings/ISO3166 Country Codes.txt");
    		countryCombo.setModel(new DefaultComboBoxModel(countries));
    		// Starts on the table's default row, so the country always has a value and is not
    		// checked by validateForm.
    		countryCombo.setSelectedIndex(countries.getDefaultIndex());
    		// The blank first entry is index 0, which validateForm treats as "not answered".
    		sizeCombo.addItem("");
    		sizeCombo.addItem("up to 100");
    		sizeCombo.addItem("100 to 200");
    		sizeCombo.addItem("200 to 300");
    		sizeCombo.addItem("300 to 400");
    		sizeCombo.addItem("over 400");
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    /** Constructs user interface. */
    private void buildUi() throws Exception {
        this.setLayout(mainLayout);
        this.setOpaque(false);
      
        contentPanel.setLayout(contentLayout);
        contentPanel.setOpaque(false);
        contentPanel.setMaximumSize(new Dimension(460, 32767));
        contentPanel.setMinimumSize(new Dimension(460, 272));
        contentPanel.setPreferredSize(new Dimension(460, 10));
        
        formPanel.setLayout(formLayout);
        formPanel.setOpaque(false);
        formPanel.setMaximumSize(new Dimension(440, 280));
        formPanel.setMinimumSize(new Dimension(440, 280));
        formPanel.setPreferredSize(new Dimension(440, 280));
        groupNameLabel.setFont(new java.awt.Font("Dialog", 1, 12));
        groupNameLabel.setHorizontalAlignment(SwingConstants.LEFT);
        groupNameLabel.setText("What is the name of your performing group (or school)?");
        groupNameField.setFont(new java.awt.Font("Dialog", 1, 12));
        groupNameField.setText("");
        // Validation runs on key release, after the field's text has changed, so the check sees
        // the new text.
        groupNameField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                validateForm();
            }
        });
        formLayout.setOrientation(1);
        cityLabel.setFont(new java.awt.Font("Dialog", 1, 12));
        cityLabel.setHorizontalAlignment(SwingConstants.LEFT);
        cityLabel.setText("What city and country is your performing group (or school) located?");
        cityField.setFont(new java.awt.Font("Dialog", 1, 12));
        cityField.setText("");
        cityField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                validateForm();
            }
        });
        contentLayout.setAlignment(1);
        contentLayout.setHgap(0);
        contentLayout.setVgap(10);
        
        groupPanel.setLayout(groupLayout);
        sizePanel.setLayout(sizeLayout);
        groupPanel.setOpaque(false);
        sizePanel.setOpaque(false);
        continueButton.setFont(new java.awt.Font("Dialog", 1, 14));
        continueButton.setPreferredSize(new Dimension(120, 30));
        continueButton.setText("Continue");
        continueButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onContinue(e);
            }
        });
        surveyPanel.setBorder(continueBorder);
        surveyPanel.setOpaque(false);
        sizeLabel.setFont(new java.awt.Font("Dialog", 1, 12));
        sizeLabel.setMinimumSize(new Dimension(150, 16));
        sizeLabel.setHorizontalAlignment(SwingConstants.LEFT);
        sizeLabel.setText("What is the approximate size of your performing group? ");
        sizeWrapper.setLayout(sizeBoxLayout);
        sizeWrapper.setBorder(sizeBorder);
        sizeWrapper.setOpaque(false);
        countryCombo.setFont(new java.awt.Font("Dialog", 1, 12));
        surveyWrapper.setBorder(surveyBorder);
        surveyWrapper.setOpaque(false);
        continueWrapper.setBorder(BorderFactory.createRaisedBevelBorder());
        surveyText.setFont(new java.awt.Font("Dialog", 1, 12));
        surveyText.setOpaque(false);
        surveyText.setEditable(false);
        surveyText.setText("To complete the activation, answer the following three survey questions and click \"Continue.\"");
        surveyText.setLineWrap(true);
        surveyText.setWrapStyleWord(true);
        surveyBox.setLayout(surveyLayout);
        surveyBox.setBorder(BorderFactory.createRaisedBevelBorder());
        surveyBox.setPreferredSize(new Dimension(400,50));
        // A GridLayout made with no arguments puts all components in one row of equal-width cells,
        // so the city field and country choice share the row evenly.
        cityRow.setLayout(cityLayout);
        sizeLayout.setHgap(0);
        groupLayout.setHgap(0);
        sizeCombo.setFont(new java.awt.Font("Dialog", 1, 12));
        // Item listeners fire for both the deselected and the selected entry, so one change can
        // run validateForm twice with the same result.
        sizeCombo.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                validateForm();
            }
        });

        add(formPanel, BorderLayout.CENTER);
        formPanel.add(contentPanel);
        contentPanel.add(surveyWrapper);
        surveyWrapper.add(surveyBox);
        contentPanel.add(groupPanel);
        contentPanel.add(sizePanel);
        contentPanel.add(sizeWrapper);
        contentPanel.add(surveyPanel);
        surveyPanel.add(continueWrapper);
        continueWrapper.add(continueButton);
        cityRow.add(cityField);
        cityRow.add(countryCombo);
        sizePanel.add(cityLabel);
        sizePanel.add(cityRow);
        groupPanel.add(groupNameLabel);
        groupPanel.add(groupNameField);
        surveyBox.add(surveyText, null);
        // The label takes its width at the west edge and the size choice fills the rest of the
        // row.
        sizeWrapper.add(sizeCombo, BorderLayout.CENTER);
        sizeWrapper.add(sizeLabel, BorderLayout.WEST);
    }

    	/**
    	 * Enable form if required form elements are filled.
    	 */
    private void validateForm() {
    	// All three conditions must hold, so the result is true only when both fields are
    	// non-empty and the size index is above 0. For example, name "Band", city "" and size "up
    	// to 100" give false. The text is not trimmed here, so a lone space counts as filled,
    	// although the report below trims it.
    	boolean enabled = groupNameField.getText().length() > 0 && true; 
    	enabled &= cityField.getText().length() > 0 && enabled;
    	enabled &= sizeCombo.getSelectedIndex() > 0 && enabled;
    	
    	continueButton.setEnabled(enabled);
    	
    }
    
    	/**
    	 * Returns single line of text formatted per key/value pair.
    	 * @param key descriptive label.
    	 * @param value response data associated with key.
    	 * @return multi-column key/value line of text.
    	 */
    private String formatLine(String key, String value) {
    	// For example, ("Group Size", "over 400") gives "Group Size: over 400" followed by the
    	// line separator. An empty value still leaves the ": " in place, as the "***" divider
    	// lines show.
    	StringBuffer line = new StringBuffer(key);
    	line.append(": ");
    	line.append(value);
    	line.append(AppConstants.lineSeparator);
    	
    	return line.toString();
    }
    
    /**
     * Returns choice from size combo box.
     * @return name associated with current selection.
     */
    private String getSelectedSize() {
    	return (String) sizeCombo.getSelectedItem();
    }

    	/**
    	 * Formats group and license information as key/value lines.
    	 * @return formatted body text.
    	 */
    private String buildRegistrationText() { 
    	// Settings and licence details come from context2, so setContext must have run.
    	Preferences properties = context2.getSettingsStore();
    	LicenseChecker licensing = context2.getTestReporter();
    
    	StringBuffer buffer = new StringBuffer();
    	// A title line and a "***" divider open the text. Further dividers separate the group
    	// answers, the install details and the PPT account block.
    	buffer.append(formatLine("PPT Group Registration", ""));
    	buffer.append(formatLine("***", ""));
    	
    	buffer.append(formatLine("Group Name", groupNameField.getText().trim()));
    	buffer.append(formatLine("Group City", cityField.getText().trim()));
    	// Looks up the code column at the combo's index, which matches the table row because the
    	// combo model wraps the same table.
    	buffer.append(formatLine("Group Country", countries.getValue(CountryTable.COLUMN_CODE, countryCombo.getSelectedIndex())));
    	buffer.append(formatLine("Group Size", getSelectedSize()));
    	// Puts the stored FTP user beside the typed name to help match the two.
    	buffer.append(formatLine("Note", "Group name should be similar to " + properties.getFtpUser()));
    	
    	buffer.append(formatLine("***", ""));
    	buffer.append(formatLine("Application", properties.getHelpUrl()));
    	buffer.append(formatLine("Product Code", licensing.getSerialPrefix()));
    	buffer.append(formatLine("VAR", licensing.getVariant()));
    	buffer.append(formatLine("SN", licensing.getFormattedSerial()));
       	buffer.append(formatLine("Installed", licensing.getInstallDate()));
    	buffer.append(formatLine("Expires", licensing.getExpiryText()));
    	buffer.append(formatLine("Version", AppConstants.versionCode));
    	// Only two platform values exist: any system that is not macOS is reported as "Windows",
    	// and the real name follows on the "OS" line.
    	if (SwingUtils.isMacOs()) {
        	buffer.append(formatLine("Platform", "Macintosh"));
        	
    	} else {
        	buffer.append(formatLine("Platform", "Windows"));
    	}
   
    	buffer.append(formatLine("OS", System.getProperty("os.name")));
    	// CD is "YES" exactly when the licence checker reports the LEVEL_1 security bit.
    	if (licensing.isSecurityBitSet(IniSettings.LEVEL_1)) {
    		buffer.append(formatLine("CD", "YES"));
    		
    	} else {
    		buffer.append(formatLine("CD", "NO"));
    	}
    	
    	buffer.append(formatLine("***", ""));
    	LicenseSettings grace = context2.getFtpCache().getAccountPrefs();
    	buffer.append(formatLine("PPT Expires", licensing.formatExpiry(3)));
    	buffer.append(formatLine("PPT School Account", properties.getStoredAccount()));
    	buffer.append(formatLine("PPT Group Name", properties.getFtpUser()));
    	// Reads the group usage for the key code loaded in onShow. A null settings field would
    	// fail here.
    	buffer.append(formatLine("PPT Group Install", grace.getGroupUsage(settings.getCode())));
    	// When the group's installs are used up, the text adds a warning and a note to hold the
    	// entry. Otherwise it reports "ok.".
    	if (grace.isGroupExhausted(settings.getCode())) {
    		buffer.append(formatLine("PPT Install Count", "MAXIMUM INSTALLS EXCEEDED!!!"));
    		buffer.append(formatLine("Note", "Set Status to HOLD for this PPT:GRP entry in this online account."));
    		
    	} else {
    		buffer.append(formatLine("PPT Install Count", "ok."));
    	}
		
		return buffer.toString();
    }

	/**
	 * Builds the group registration mail message.
	 * @return message carrying caption and registration text.
	 */
	public MailResult buildRegistrationMessage() {
	   	MailResult agent = new MailResult(MailResult.EMAIL);
	 	agent.setRecipient(PptManager.PPT_EMAIL);
	 	agent.setSubject(PptManager.PPT_EMAIL);
	  	
	   	LicenseSettings grace = context2.getFtpCache().getAccountPrefs();
    	// For example, a stored account "A1" gives "iPAS Group Registration (Account:A1)". The
    	// exhausted check below can append the install warning to it.
    	String caption = "iPAS Group Registration (Account:" +
    		context2.getSettingsStore().getStoredAccount() + ")";
  	   	if (grace.isGroupExhausted(settings.getCode())) {
    		caption += " MAXIMUM INSTALLS EXCEEDED!!!";
   	 	}
	   	agent.setBody(
	   			caption);
	   	agent.setSender(buildRegistrationText());
	   			
	   	return agent;
	}

    
    	/**
    	 * Transmits the group registration, sets the "Skip" flag and reports completion.
    	 * @param e event source.
    	 */
    private void onContinue(ActionEvent e) {
    	MailResult agent = buildRegistrationMessage();
    	// Passes the built message, a wait text and MODE_ALL to the email sender.
    	context2.getEmailSender().start(agent, "Please wait, transmitting your activation.", EmailSender.MODE_ALL);
    	
    	// Runs right after start returns. Nothing here reads a result from the sender.
    	context2.getSettingsStore().setRegistrationBoolean("Skip", true);
    	// The old value "" differs from "completed", so listeners always receive this event.
    	this.firePropertyChange("PanelState", "", "completed");
    }

	@Override
	public void applyTheme(SkinDecorator info) {}
	
    @Override
    public synchronized void onShow() {
    	// Reload key settings.
    	settings = context.getActivateContent();
    	// Continue starts disabled on every show, even when the fields are already filled. It
    	// becomes enabled again only after a key release or a size change.
    	continueButton.setEnabled(false);
    	blinkTimer.start();
    	// Focus goes to the group name, the first question.
    	groupNameField.requestFocus();
    }
    
    @Override
    public synchronized void onHide() {
    	// Stopping here leaves the button on whichever colour the last tick set.
    	blinkTimer.stop();
    }
    
    @Override
    public void setContext(ActivationPanel2 host) throws Exception {
    	// The superclass call runs first, and the session is then read from the same host.
    	super.setContext(host);
    	context2 = host.getHost();
    	
    	// Prefill the city from the stored registration value.
    	cityField.setText(context2.getSettingsStore().getRegistrationString(
    			"City", ""));
    }
}
