package ipas.vbook.wizard;

import app.ui.InfoTextArea;
import app.util.EntryList;
import ipas.licensing.AnalyzerSession;
import ipas.licensing.SkinDecorator;
import ipas.vbook.AppConfig;
import ipas.vbook.UserProfile;
import ipas.vbook.VBookCoordinator;
import ui.layout.AlignedLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The user setup wizard: shows one page at a time with Back, Next and Cancel, applies each page to the user's
 * profile and fires the property "WizardStatus" (completed, failed, cancelled or userDeleted) when it ends.
 */
public class WizardContext extends JPanel {
	// Shared wizard state, read by the pages
	AnalyzerSession appContext;
	VBookCoordinator coordinator;
	Frame frame;
	UserProfile userProfile = null;
	EntryList entryList;

	private boolean newUser = false;
	private boolean editing = false;
	private AppConfig.ConfigProduct product = null;
	private WizardPage current = null;
	private Vector history = new Vector();

	private UserPage userPage = new UserPage();
	private EmailServicePage emailServicePage = new EmailServicePage();
	private ServicePickPage servicePickPage = new ServicePickPage();
	private NewAccountPage newAccountPage = new NewAccountPage();
	private EmailSetupPage emailSetupPage = new EmailSetupPage();
	private ServerSettingsPage serverSettingsPage = new ServerSettingsPage();
	private ProductPage productPage = new ProductPage();
	private RegisterPage registerPage = new RegisterPage();
	private RemovePublicationsPage removePage = new RemovePublicationsPage();
	private DeleteSetupPage deletePage = new DeleteSetupPage();
	private MicCheckPanel micPage = new MicCheckPanel();
	private MwtPickPage mwtPage = new MwtPickPage();
	private ToolsPanel toolsPage = new ToolsPanel();
	private WizardPage[] pages = { userPage, emailServicePage, servicePickPage, newAccountPage, emailSetupPage,
		serverSettingsPage, productPage, registerPage, removePage, deletePage, micPage, mwtPage, toolsPage };

	private JLabel titleLabel = new JLabel();
	private JLabel stepLabel = new JLabel();
	private JPanel overlay = new JPanel( new BorderLayout() );
	private JPanel contentPanel = new JPanel( new BorderLayout() );
	private JPanel buttonBar = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
	private JButton backButton = new JButton( "< Back" );
	private JButton nextButton = new JButton( "Next >" );
	private JButton cancelButton = new JButton( "Cancel" );

	public WizardContext( VBookCoordinator coordinator ) {
		this.coordinator = coordinator;
		appContext = coordinator.getSettings();
		frame = appContext.getSkinDecorator().getFrame();
		entryList = coordinator.getEmailServices();
		buildUi();
		for( int i = 0; i < pages.length; i++ ) {
			try {
				pages[i].bindContext( this );
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	private void buildUi() {
		setLayout( new BorderLayout() );
		setPreferredSize( new Dimension( 700, 460 ) );
		setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
		titleLabel.setFont( new Font( "Tahoma", Font.BOLD, 22 ) );
		titleLabel.setForeground( Color.white );
		stepLabel.setForeground( Color.white );
		JPanel titlePanel = new JPanel( new BorderLayout() );
		titlePanel.setOpaque( false );
		titlePanel.add( titleLabel, BorderLayout.CENTER );
		titlePanel.add( stepLabel, BorderLayout.EAST );
		contentPanel.setOpaque( false );
		overlay.setOpaque( false );
		overlay.add( contentPanel, BorderLayout.CENTER );
		buttonBar.setOpaque( false );
		buttonBar.add( backButton );
		buttonBar.add( nextButton );
		buttonBar.add( cancelButton );
		backButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent event ) {
				showPage( ( WizardPage ) history.remove( history.size() - 1 ) );
			}
		} );
		nextButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent event ) {
				onNext();
			}
		} );
		cancelButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent event ) {
				onCancel();
			}
		} );
		add( titlePanel, BorderLayout.NORTH );
		add( overlay, BorderLayout.CENTER );
		add( buttonBar, BorderLayout.SOUTH );
	}

	private void showPage( WizardPage page ) {
		if( current != null ) {
			current.onHide();
		}
		current = page;
		contentPanel.removeAll();
		contentPanel.add( page, BorderLayout.CENTER );
		backButton.setEnabled( !history.isEmpty() );
		setNextEnabled( true );
		setProgress( history.size() + 1 );
		page.onShow();
		revalidate();
		repaint();
	}

	private void onNext() {
		WizardPage page = nextPage();
		if( page == current ) {
			return;
		}
		if( page == null ) {
			finish( "completed" );
			return;
		}
		history.add( current );
		showPage( page );
	}

	/**
	 * Applies the current page and returns the page that follows: the current one to stay, null at the end.
	 */
	private WizardPage nextPage() {
		if( current == userPage ) {
			if( !userPage.validateEntries() || !applyUser() ) {
				return current;
			}
			return userPage.isDeleteSelected() ? ( WizardPage ) deletePage : emailServicePage;
		}
		if( current == emailServicePage ) {
			emailServicePage.saveChoice( userProfile );
			if( emailServicePage.isNewEmailSelected() ) {
				return servicePickPage;
			}
			if( emailServicePage.isNoEmailSelected() ) {
				return lastPage();
			}
			emailSetupPage.loadDraft( userProfile );
			if( emailServicePage.isAdvancedSelected() ) {
				serverSettingsPage.loadSettings( userProfile );
				return serverSettingsPage;
			}
			return emailSetupPage;
		}
		if( current == servicePickPage ) {
			servicePickPage.saveSelection( userProfile );
			newAccountPage.setAccount( servicePickPage.getSelectedService() );
			return newAccountPage;
		}
		if( current == serverSettingsPage ) {
			serverSettingsPage.saveSettings( userProfile );
			return emailSetupPage;
		}
		if( current == newAccountPage || current == emailSetupPage ) {
			boolean newAccount = current == newAccountPage;
			if( !( newAccount ? newAccountPage.validateEntries() : emailSetupPage.validateEntries() ) ) {
				return current;
			}
			if( newAccount ) {
				newAccountPage.saveDraft( userProfile );
			} else {
				emailSetupPage.saveDraft( userProfile );
			}
			return lastPage();
		}
		if( current == productPage ) {
			return findProduct() ? registerPage : current;
		}
		if( current == registerPage ) {
			if( userProfile.updateProduct( productPage.getCode(), product ) == null ) {
				userProfile.addProduct( productPage.getCode(), product );
			}
			return null;
		}
		if( current == removePage ) {
			userProfile.removeProducts( removePage.getSelectedPublications() );
			return null;
		}
		if( current == deletePage ) {
			if( deletePage.confirmDelete() ) {
				finish( "userDeleted" );
			}
			return current;
		}
		if( current == micPage ) {
			micPage.useSelectedOrDefault();
		}
		if( current == mwtPage ) {
			mwtPage.saveChoice();
		}
		return null;
	}

	private WizardPage lastPage() {
		return editing && coordinator.hasLevelAtLeast( VBookCoordinator.LEVEL_PROGRAMMER ) ? toolsPage : null;
	}

	/**
	 * Names the new user, or renames the one being edited; a name already in use by another user is refused.
	 */
	private boolean applyUser() {
		String firstName = userPage.getFirstName();
		String lastName = userPage.getLastName();
		UserProfile other = coordinator.getMenuState().findProfile( firstName, lastName );
		if( other != null && ( newUser || other != userProfile ) ) {
			appContext.getDialogManager().showMessage( "Sign In Name...",
				"The name \"" + firstName + " " + lastName + "\" is already used.\n\nPlease enter another name." );
			return false;
		}
		try {
			if( newUser ) {
				userProfile = new UserProfile( coordinator.getInitTrigger().getSecureBaseUrl(), firstName, lastName );
			} else if( !userProfile.isNamed( firstName, lastName ) ) {
				userProfile.renameProfile( firstName, lastName );
			}
		} catch (IOException exception) {
			appContext.getDialogManager().showMessage( "Sign In Name...", exception.getMessage() );
			return false;
		}
		userPage.saveUser( userProfile );
		return true;
	}

	/**
	 * Looks up the entered code in the publisher's product list; disabled products are refused with their note.
	 */
	private boolean findProduct() {
		AppConfig catalog = coordinator.getProductCatalog();
		product = catalog.findConfigProduct( productPage.getCode() );
		if( !catalog.isProductsValid() || product == null ) {
			appContext.getDialogManager().showMessage( "Publication not found...",
				"There is no publication with the code \"" + productPage.getCode() + "\".\n\nPlease check the code and try again." );
			return false;
		}
		if( !product.isEnabled() ) {
			appContext.getDialogManager().showMessage( "Publication not available...", product.getDisabledMessage() );
			return false;
		}
		registerPage.setRegistrationData( userProfile, productPage.getCode(), product );
		return true;
	}

	private void finish( String status ) {
		if( status.equals( "completed" ) && userProfile != null && !userProfile.trySave( !newUser ) ) {
			status = "failed";
		}
		if( status.equals( "completed" ) && newUser ) {
			coordinator.setCurrentUser( userProfile );
		}
		firePropertyChange( "WizardStatus", null, status );
	}

	private void onCancel() {
		if( editing ) {
			// drop the changes made so far
			coordinator.getMenuState().reload();
			coordinator.setCurrentUser( coordinator.getMenuState().findProfile( userProfile.getFirstName(), userProfile.getLastName() ) );
		}
		firePropertyChange( "WizardStatus", null, "cancelled" );
	}

	public void setEnvironment( SkinDecorator decorator ) {
		setBackground( decorator.colorScheme );
		overlay.setBackground( decorator.colorScheme.darker() );
		for( int i = 0; i < pages.length; i++ ) {
			pages[i].handleEvent( decorator );
		}
	}

	public void startNewUser() {
		newUser = true;
		showPage( userPage );
	}

	public void editUserFlow( UserProfile profile ) {
		editing = true;
		userProfile = profile;
		userPage.loadUser( profile );
		emailServicePage.restoreChoice( profile );
		showPage( userPage );
	}

	public void addProductFlow( UserProfile profile ) {
		userProfile = profile;
		showPage( productPage );
	}

	public void removeProductFlow( UserProfile profile ) {
		userProfile = profile;
		removePage.loadPublications( profile );
		showPage( removePage );
	}

	public void runMicCheck() {
		showPage( micPage );
	}

	public void runPickMwt() {
		showPage( mwtPage );
	}

	public void close() {
		if( current != null ) {
			current.onHide();
		}
		current = null;
	}

	// ---------------------------- PAGE SERVICES --------------------------------------

	/**
	 * Lays out a page as the others: a column under a white description.
	 */
	static void layoutPage( JPanel page, String description ) {
		InfoTextArea descriptionArea = new InfoTextArea();
		page.setBorder( BorderFactory.createEmptyBorder( 0, 30, 0, 30 ) );
		page.setOpaque( false );
		page.setLayout( new AlignedLayout() );
		descriptionArea.setFont( new Font( "Dialog", Font.BOLD, 13 ) );
		descriptionArea.setForeground( Color.white );
		descriptionArea.setOpaque( false );
		descriptionArea.setEditable( false );
		descriptionArea.setLineWrap( true );
		descriptionArea.setWrapStyleWord( true );
		descriptionArea.setText( description );
		page.add( descriptionArea );
	}

	public void setTitle( String title ) {
		titleLabel.setText( title );
	}

	public void setNextEnabled( boolean enabled ) {
		nextButton.setEnabled( enabled );
	}

	public JPanel getButtonBar() {
		return buttonBar;
	}

	public void setButtonBar( JPanel bar ) {
		buttonBar = bar;
		add( bar, BorderLayout.SOUTH );
		revalidate();
	}

	public void refreshButtons() {
		buttonBar.revalidate();
		buttonBar.repaint();
	}

	public void clearStatus() {
		stepLabel.setText( "" );
	}

	public boolean isNewUser() {
		return newUser;
	}

	public int getProgress() {
		return history.size() + 1;
	}

	public void setProgress( int step ) {
		stepLabel.setText( "Step " + step );
	}

	public JPanel getContentPanel() {
		return contentPanel;
	}

	public void addOverlay( Component component ) {
		overlay.add( component, BorderLayout.CENTER );
	}

	public void setOverlayVisible( boolean visible ) {
		overlay.setOpaque( visible );
		overlay.repaint();
	}
}
