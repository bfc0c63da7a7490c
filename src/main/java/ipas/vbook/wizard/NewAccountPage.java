package ipas.vbook.wizard;

import app.browser.BrowserLauncher;
import app.ui.InfoTextArea;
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * Allows a user to enter information after they have opted to create a new email account and used
 * the links to that site.
 * 
 */
public class NewAccountPage extends WizardPage {
	// Shared Wizard Context; Called Wizard for convienience
	private AnalyzerSession wizard;
	// email service whose site is opened in the browser
	private EmailServiceConfig account;
	// Launches the default browser on the local machine
	private BrowserLauncher browserLauncher = new BrowserLauncher( null );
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
	// Form panel row; retype email password entry
	private JPasswordField retypePasswordField = new JPasswordField();
	// Form panel row; retype email password label
	private JLabel retypePasswordLabel = new JLabel();
	// Form panel row; retype email password panel
	private JPanel retypePasswordRow = new JPanel();
	// Form panel row; retype email password layout manager
	private FormLayout retypePasswordRowLayout = new FormLayout();
	// Form panel row; email password panel
	private JPanel passwordRow = new JPanel();
	// Form panel row; email password label
	private JLabel passwordLabel = new JLabel();
	// Form panel row; email password entry field
	private JPasswordField passwordField = new JPasswordField();
	// Form panel row; email password layout manager
	private FormLayout passwordRowLayout = new FormLayout();
	// Form panel row; email address panel
	private JPanel emailRow = new JPanel();
	// Form panel row; email address label
	private JLabel emailLabel = new JLabel();
	// Form panel row; email address field
	private JTextField emailField = new JTextField();
	// Form panel row; email address layout manager
	private FormLayout emailRowLayout = new FormLayout();
	// Form panel row; retype email address panel
	private JPanel retypeEmailRow = new JPanel();
	// Form panel row; retype email address label
	private JLabel retypeEmailLabel = new JLabel();
	// Form panel row; retype email address field
	private JTextField retypeEmailField = new JTextField();
	// Form panel row; retype email address layout manager
	private FormLayout retypeEmailRowLayout = new FormLayout();

	// --------------------------- CLASS CONSTRUCTORS -----------------------------------

	public NewAccountPage() {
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
		// The page keeps 30 pixels of padding left and right, and the form is pushed a further 40
		// pixels right by indentBorder.
		setBorder( paddedBorder );
		setOpaque( false );
		setLayout( mainLayout );
		descriptionArea.setFont( new Font( "Dialog", Font.BOLD, 13 ) );
		descriptionArea.setEditable( false );
		descriptionArea.setForeground( Color.white );
		descriptionArea.setOpaque( false );
		descriptionArea.setText( "Your browser is opening a page to the service that you have " +
			"selected.\n\nOn that site you will setup a new account with the free service.\n\n" +
			"Once you have completed setting up your new account, enter your new email address " +
			"and password here." );
		descriptionArea.setLineWrap( true );
		descriptionArea.setWrapStyleWord( true );
		contentPanel.setLayout( contentLayout );
		formPanel.setLayout( formLayout );
		formPanel.setBorder( indentBorder );
		formPanel.setOpaque( false );
		retypePasswordLabel.setFont( new Font( "Tahoma", Font.BOLD, 13 ) );
		retypePasswordLabel.setForeground( Color.white );
		// All labels here are 190 pixels wide so the fields line up in one column.
		retypePasswordLabel.setPreferredSize( new Dimension( 190, 16 ) );
		retypePasswordLabel.setText( "Retype My Password: " );
		retypePasswordRow.setLayout( retypePasswordRowLayout );
		passwordLabel.setFont( new Font( "Tahoma", Font.BOLD, 13 ) );
		passwordLabel.setForeground( Color.white );
		passwordLabel.setPreferredSize( new Dimension( 190, 16 ) );
		passwordLabel.setText( "My Password: " );
		passwordRow.setLayout( passwordRowLayout );
		emailLabel.setFont( new Font( "Tahoma", Font.BOLD, 13 ) );
		emailLabel.setForeground( Color.white );
		emailLabel.setPreferredSize( new Dimension( 190, 16 ) );
		emailLabel.setText( "My Email Address: " );
		emailRow.setLayout( emailRowLayout );
		// Each key release re-checks all four fields, so Next follows the current text.
		emailField.addKeyListener( new KeyAdapter() {
			public void keyReleased( KeyEvent event ) {
				validateInput();
			}
		} );
		passwordField.addKeyListener( new KeyAdapter() {
			public void keyReleased( KeyEvent event ) {
				validateInput();
			}
		} );
		retypePasswordField.addKeyListener( new KeyAdapter() {
			public void keyReleased( KeyEvent event ) {
				validateInput();
			}
		} );
		retypeEmailField.addKeyListener( new KeyAdapter() {
			public void keyReleased( KeyEvent event ) {
				validateInput();
			}
		} );
		retypeEmailLabel.setFont( new Font( "Tahoma", Font.BOLD, 13 ) );
		retypeEmailLabel.setForeground( Color.white );
		retypeEmailLabel.setPreferredSize( new Dimension( 190, 16 ) );
		retypeEmailLabel.setText( "Retype My Email Address: " );
		retypeEmailRow.setLayout( retypeEmailRowLayout );
		contentPanel.setOpaque( false );
		emailRow.setOpaque( false );
		// Only the email row is given a fixed preferred size; the other rows take their size from
		// their FormLayout.
		emailRow.setPreferredSize( new Dimension( 190, 22 ) );
		retypeEmailRow.setOpaque( false );
		passwordRow.setOpaque( false );
		retypePasswordRow.setOpaque( false );
		add( contentPanel );
		add( formPanel );
		retypeEmailRow.add( retypeEmailLabel );
		retypeEmailRow.add( retypeEmailField );
		emailRow.add( emailLabel );
		emailRow.add( emailField );
		passwordRow.add( passwordLabel );
		retypePasswordRow.add( retypePasswordLabel );
		retypePasswordRow.add( retypePasswordField );
		contentPanel.add( descriptionArea, BorderLayout.CENTER );
		// The password field is added after its label, so the row still shows label then field.
		passwordRow.add( passwordField );
		formPanel.add( emailRow );
		formPanel.add( retypeEmailRow );
		formPanel.add( passwordRow );
		formPanel.add( retypePasswordRow );
	}

	/**
	 * This method validates the user input to make sure the required data is entered before enabling
	 * the navigaion [Next] button.
	 */
	private void validateInput() {
		// This only checks that all four fields are non-empty. Matching is checked in
		// validateEntries.
		if( emailField.getText().length() == 0 )
			context.setNextEnabled( false );
		else if( retypeEmailField.getText().length() == 0 )
			context.setNextEnabled( false );
		else if( passwordField.getPassword().length == 0 )
			context.setNextEnabled( false );
		else if( retypePasswordField.getPassword().length == 0 )
			context.setNextEnabled( false );
		else
			context.setNextEnabled( true );
	}

	/**
	 * This method is used to provide a quick way to determin if the two entered passwords are
	 * exactly the same.
	 */
	private boolean passwordsMatch() {
		return new String( passwordField.getPassword() ).equals( new String( retypePasswordField.getPassword() ) );
	}

	/**
	 * This method is used to provide a quick way to determin if the email and retyped email values
	 * match.
	 */
	private boolean emailsMatch() {
		// Contents are compared exactly and case-sensitively.
		return new String( emailField.getText() ).equals( new String( retypeEmailField.getText() ) );
	}

	public void handleEvent( SkinDecorator d ) {
	}

	/**
	 * This method is called when the page receives focus.
	 */
	public synchronized void onShow() {
		// wizard is assigned in bindContext, which must run before the page is shown.
		wizard.getHelpLinks().selectHelp( "WizardSetupNewService" );
		context.setTitle( "Setup a new FREE Email Service" );
		// Next is turned off, then re-enabled only if all four fields already hold text.
		context.setNextEnabled( false );
		context.setProgress( context.getProgress() );
		validateInput();
		emailField.requestFocus();
		// Launch the browser and goto the service site
		browserLauncher.openUrl( account.getSiteUrl() );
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
	 * Stores the entered email address and password in the user profile.
	 */
	void saveDraft( UserProfile userProfile ) {
		// Only the first entry of each pair is stored. The retype fields exist only for the match
		// checks.
		userProfile.setUserEmail( emailField.getText(), new String( passwordField.getPassword() ) );
	}

	/**
	 * This method is used to validate the users input before moving on to the next page.
	 */
	boolean validateEntries() {
		// verify internal consistency -- passwords match?
		if( !passwordsMatch() ) {
			// Unlike EmailSetupPage, the fields are left as typed after a mismatch, so the user
			// can correct them, and Next stays enabled.
			wizard.getDialogManager().showMessage( "Password Entry Error...", "Your password and the retyped password do not match.\n\n" +
				"Please try again." );
		}
		// verify internal consistency -- emails match?
		else if( !emailsMatch() ) {
			wizard.getDialogManager().showMessage( "Email Entry Error...", "Your email address and the retyped address do not match.\n\n" +
				"Please try again." );
		}
		// no conflicts
		else {
			return true;
		}
		return false;
	}

	/**
	 * This sets the service whose site URL is opened the next time the page is shown.
	 */
	void setAccount( EmailServiceConfig account ) {
		this.account = account;
	}
}
