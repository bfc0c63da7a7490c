package ipas.vbook.wizard;

import app.ui.InfoTextArea;
import app.util.EmailServiceConfig;
import app.util.EntryList;
import ui.layout.AlignedLayout;
import ipas.licensing.AnalyzerSession;
import ipas.licensing.SkinDecorator;
import ipas.vbook.UserProfile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;

/**
 * This wizard page directs the user to setup or select an email service.
 * 
 */
public class ServicePickPage extends WizardPage {
	// Shared Wizard Context; Called Wizard for convienience
	private AnalyzerSession wizard;
	// List of email service accounts
	private EntryList serviceDirectory;
	// Set of radio buttons to indicate a user service selection
	private Vector radioButtons = new Vector();
	// Wizard page user assistance description
	private InfoTextArea descriptionArea = new InfoTextArea();
	// Main page content panel
	private JPanel descriptionPanel = new JPanel();
	// Main page panel layout manager
	private AlignedLayout mainLayout = new AlignedLayout();
	// Content panel layout manager
	private BorderLayout contentLayout = new BorderLayout();
	// List of email services panel
	private JPanel serviceListPanel = new JPanel();
	// Collection of radio buttons; radio button group
	private ButtonGroup serviceGroup = new ButtonGroup();
	// Main page content border
	private Border paddedBorder = BorderFactory.createEmptyBorder( 0, 30, 0, 30 );
	// Indentation border used for site service account setup panels
	private Border indentBorder = BorderFactory.createEmptyBorder( 0, 40, 0, 0 );
	// Email selection panel
	private JPanel listContainer = new JPanel();
	// Email service grid layout
	private GridLayout serviceGridLayout = new GridLayout();
	// Main content panel layout manager
	private BorderLayout listContainerLayout = new BorderLayout();
	// Radio button state change event listener
	private ActionListener selectionListener = new ActionListener() {
		// Every click on a service button re-evaluates whether Next may be enabled.
		public void actionPerformed( ActionEvent event ) {
			updateNavigation();
		}
	};

	// --------------------------- CLASS CONSTRUCTORS -----------------------------------

	public ServicePickPage() {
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
		descriptionArea.setForeground( Color.white );
		descriptionArea.setOpaque( false );
		descriptionArea.setEditable( false );
		descriptionArea.setText( "Select from one of the following FREE email services:" );
		descriptionArea.setLineWrap( true );
		descriptionArea.setWrapStyleWord( true );
		descriptionPanel.setLayout( contentLayout );
		serviceListPanel.setLayout( serviceGridLayout );
		serviceListPanel.setBorder( indentBorder );
		serviceListPanel.setOpaque( false );
		descriptionPanel.setOpaque( false );
		listContainer.setLayout( listContainerLayout );
		// The grid has 10 rows and no fixed column count, so columns grow as needed. For example,
		// 12 services give 2 columns, and 4 services give one column with 6 empty cells.
		serviceGridLayout.setRows( 10 );
		listContainer.setOpaque( false );
		add( descriptionPanel );
		descriptionPanel.add( descriptionArea, BorderLayout.CENTER );
		add( listContainer );
		listContainer.add( serviceListPanel, BorderLayout.CENTER );
	}

	/**
	 * This method fills in the available email services to the user in the form of radio buttons
	 * where only those services which are site linked are included in the list.
	 */
	private void populateServices() {
		JRadioButton selection;
		EmailServiceConfig service;
		// The directory is read through a cursor, so it is rewound to list every entry from the
		// start.
		serviceDirectory.rewind();
		// populate services
		while( serviceDirectory.hasNext() ) {
			service = serviceDirectory.nextEntry();
			// Only services with a site URL get a button, because the new-account page opens that
			// URL.
			if( service.hasSiteUrl() ) {
				// The button label is the service name, and getSelectedService looks the service
				// up by that label. Names therefore identify the entry.
				selection = new JRadioButton( service.getServiceName() );
				selection.setFocusPainted( false );
				selection.setOpaque( false );
				selection.setForeground( Color.white );
				selection.setFont( new Font( "Tahoma", Font.BOLD, 13 ) );
				selection.addActionListener( selectionListener );
				radioButtons.add( selection );
				serviceListPanel.add( selection );
				serviceGroup.add( selection );
			}
		}
	}

	/**
	 * This method returns true if the user has selected a service for setup.
	 */
	private boolean hasSelection() {
		if( getSelectedService() != null ) {
			return true;
		}
		return false;
	}

	/**
	 * This method enables the navigation [Next] button once the user has selected a service.
	 * <p>
	 * This method should be called to validate the users selection(s) changes.
	 */
	private void updateNavigation() {
		// Next is only ever enabled here, never disabled. onShow disables it first, and a button
		// in a ButtonGroup cannot be deselected by the user, so once on it stays correct.
		if( hasSelection() ) {
			context.setNextEnabled( true );
		}
	}

	public void handleEvent( SkinDecorator d ) {
	}

	/**
	 * This method is called when the page receives focus.
	 */
	public synchronized void onShow() {
		wizard.getHelpLinks().selectHelp( "WizardPickNewService" );
		context.setTitle( "Choose a New Free Email Service" );
		context.setNextEnabled( false );
		context.setProgress( context.getProgress() );
		updateNavigation();
	}

	/**
	 * This method is called when the page loses focus.
	 */
	public synchronized void onHide() {
	}

	public void bindContext( WizardContext context ) throws Exception {
		super.bindContext( context );
		// fetch shared services
		wizard = context.appContext;
		// The buttons are built once from the directory at bind time, so the directory must be
		// filled before this call. Later changes to it are not shown.
		serviceDirectory = context.entryList;
		// create service options
		populateServices();
	}

	/**
	 * This method returns a reference to the presently selected email service account by the user, or
	 * null if nothing is selected.
	 */
	EmailServiceConfig getSelectedService() {
		JRadioButton selection;
		for( int i = 0; i < radioButtons.size(); i++ ) {
			selection = ( JRadioButton ) radioButtons.elementAt( i );
			if( selection.isSelected() ) {
				// The entry is found again by its displayed name, not by a stored reference.
				return serviceDirectory.findEntry( selection.getText() );
			}
		}
		return null;
	}

	/**
	 * Stores the selected email service, if any, in the user profile.
	 */
	void saveSelection( UserProfile userProfile ) {
		EmailServiceConfig service = getSelectedService();
		// When nothing is selected, the profile keeps the service it already had.
		if( service != null ) {
			userProfile.setEmailService( service );
		}
	}
}
