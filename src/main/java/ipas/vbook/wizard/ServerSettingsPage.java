package ipas.vbook.wizard;

import app.ui.ServerPortField;
import app.util.EmailServiceConfig;
import ui.layout.AlignedLayout;
import ui.layout.FormLayout;
import ipas.licensing.AnalyzerSession;
import ipas.licensing.SkinDecorator;
import ipas.vbook.UserProfile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

import app.ui.InfoTextArea;

/**
 * Page for entering outgoing mail server settings of a custom email service.
 * 
 */
public class ServerSettingsPage extends WizardPage {
	// Shared Wizard Context; Called Wizard for convienience
	private AnalyzerSession wizard;
	// Wizard page user assistance description
	private InfoTextArea descriptionArea = new InfoTextArea();
	// Main page content panel
	private JPanel contentPanel = new JPanel();
	// Main page panel layout manager
	private AlignedLayout mainLayout = new AlignedLayout();
	// Content panel layout manager
	private BorderLayout contentLayout = new BorderLayout();
	// Main form panel
	private JPanel formPanel = new JPanel();
	// Main form panel layout manager
	private AlignedLayout formLayout = new AlignedLayout();
	// Main page content border
	private Border paddedBorder = BorderFactory.createEmptyBorder( 0, 30, 0, 30 );
	// Indentation border used for site service account setup panels
	private Border indentBorder = BorderFactory.createEmptyBorder( 0, 40, 0, 0 );
	// Form panel row; server port entry panel
	private JPanel serverPortRow = new JPanel();
	// Form panel row; server port entry label
	private JLabel serverPortLabel = new JLabel();
	// Form panel row; server port entry field
	private ServerPortField serverPortField = new ServerPortField();
	// Form panel row; server port entry layout manager
	private FormLayout serverPortRowLayout = new FormLayout();
	// Form panel row; server name entry panel
	private JPanel serverNameRow = new JPanel();
	// Form panel row; server name entry label
	private JLabel serverNameLabel = new JLabel();
	// Form panel row; server name entry field
	private JTextField serverNameField = new JTextField();
	// Form panel row; server name entry layout manager
	private FormLayout serverNameRowLayout = new FormLayout();
	// Form panel row; server authenticate check box
	private JCheckBox requiresAuthBox = new JCheckBox();
	// Form panel row; server SSL check box
	private JCheckBox requiresSslBox = new JCheckBox();

	// --------------------------- CLASS CONSTRUCTORS -----------------------------------

	public ServerSettingsPage() {
		// A failure while building the UI is only printed, so the page is still created and may
		// have an incomplete layout.
		super();
		try {
			buildUi();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	// ---------------------------- ROUTINE SECTION --------------------------------------

	private void buildUi() throws Exception {
		setBorder( paddedBorder );
		setOpaque( false );
		setLayout( mainLayout );
		descriptionArea.setFont( new Font( "Dialog", Font.BOLD, 13 ) );
		descriptionArea.setEditable( false );
		descriptionArea.setForeground( Color.white );
		descriptionArea.setOpaque( false );
		descriptionArea.setText( "Outgoing Mail Server Information:" );
		descriptionArea.setLineWrap( true );
		descriptionArea.setWrapStyleWord( true );
		contentPanel.setLayout( contentLayout );
		formPanel.setLayout( formLayout );
		formPanel.setBorder( indentBorder );
		formPanel.setOpaque( false );
		serverPortLabel.setFont( new Font( "Tahoma", Font.BOLD, 13 ) );
		serverPortLabel.setForeground( Color.white );
		// Both labels here are 175 pixels wide so the name and port fields line up.
		serverPortLabel.setPreferredSize( new Dimension( 175, 16 ) );
		serverPortLabel.setText( "Server Port: " );
		serverPortRow.setLayout( serverPortRowLayout );
		serverNameLabel.setFont( new Font( "Tahoma", Font.BOLD, 13 ) );
		serverNameLabel.setForeground( Color.white );
		serverNameLabel.setPreferredSize( new Dimension( 175, 16 ) );
		serverNameLabel.setText( "Server Name: " );
		serverNameRow.setLayout( serverNameRowLayout );
		serverNameField.addKeyListener( new KeyAdapter() {
			public void keyReleased( KeyEvent event ) {
				validateInput();
			}
		} );
		// The port field triggers the same check as the name field, so Next reacts to either one.
		serverPortField.addKeyListener( new KeyAdapter() {
			public void keyReleased( KeyEvent event ) {
				validateInput();
			}
		} );
		contentPanel.setOpaque( false );
		serverNameRow.setOpaque( false );
		serverPortRow.setFont( new Font( "Tahoma", Font.BOLD, 13 ) );
		serverPortRow.setOpaque( false );
		requiresAuthBox.setFont( new Font( "Tahoma", Font.BOLD, 13 ) );
		requiresAuthBox.setForeground( Color.white );
		requiresAuthBox.setOpaque( false );
		requiresAuthBox.setFocusPainted( false );
		requiresAuthBox.setText( "Requires Authentication" );
		requiresSslBox.setText( "Requires SSL" );
		requiresSslBox.setFont( new Font( "Tahoma", Font.BOLD, 13 ) );
		requiresSslBox.setForeground( Color.white );
		requiresSslBox.setOpaque( false );
		requiresSslBox.setFocusPainted( false );
		add( contentPanel );
		add( formPanel );
		serverNameRow.add( serverNameLabel );
		serverNameRow.add( serverNameField );
		serverPortRow.add( serverPortLabel );
		formPanel.add( serverNameRow );
		formPanel.add( serverPortRow );
		formPanel.add( requiresAuthBox );
		formPanel.add( requiresSslBox );
		contentPanel.add( descriptionArea, BorderLayout.CENTER );
		// The port field joins its row after the row is already in formPanel; the row still holds
		// label then field.
		serverPortRow.add( serverPortField );
	}

	/**
	 * This method validates the user input to make sure the required data is entered before enabling
	 * the navigaion [Next] button.
	 */
	private void validateInput() {
		// Only the server name and port text must be non-empty. The authentication and SSL boxes
		// are optional and never block Next.
		if( serverNameField.getText().length() == 0 ) {
			context.setNextEnabled( false );
		}
		else if( serverPortField.getText().length() == 0 ) {
			context.setNextEnabled( false );
		}
		else {
			context.setNextEnabled( true );
		}
	}

	public void handleEvent( SkinDecorator d ) {
	}

	/**
	 * This method is called when the page receives focus.
	 */
	public synchronized void onShow() {
		wizard.getHelpLinks().selectHelp( "WizardAdvancedEmail" );
		context.setTitle( "Advanced Email Setup" );
		// Next is turned off, then re-enabled only if both name and port already hold text.
		context.setNextEnabled( false );
		context.setProgress( context.getProgress() );
		validateInput();
		serverNameField.requestFocus();
	}

	/**
	 * This method is called when the page loses focus.
	 */
	public synchronized void onHide() {
	}

	public void bindContext( WizardContext context ) throws Exception {
		super.bindContext( context );
		wizard = context.appContext;
	}

	/**
	 * Save the server settings.
	 */
	void saveSettings( UserProfile userProfile ) {
		// A new config under the custom service name is built on every save, from the current
		// field and checkbox values.
		userProfile.setEmailService( new EmailServiceConfig( EmailServiceConfig.CUSTOM_SERVICE_NAME,
			serverNameField.getText(), serverPortField.getPort(), -1, requiresAuthBox.isSelected(), requiresSslBox.isSelected() ) );
	}

	/**
	 * Load the server settings.
	 */
	void loadSettings( UserProfile userProfile ) {
		// The profile must already hold a service, since it is dereferenced without a null check.
		EmailServiceConfig service = userProfile.getEmailService();
		// When the stored service is not custom, the fields keep whatever they held before, which
		// is empty on a fresh page.
		if( !service.isCustomService() ) {
			return;
		}
		serverNameField.setText( service.getServerHost() );
		serverPortField.setIntValue( service.getPort1() );
		requiresAuthBox.setSelected( service.isAuthentication() );
		requiresSslBox.setSelected( service.isSsl() );
	}
}
