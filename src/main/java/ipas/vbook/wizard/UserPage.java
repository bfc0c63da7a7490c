package ipas.vbook.wizard;

import ipas.licensing.SkinDecorator;
import ipas.vbook.UserProfile;
import ui.layout.FormLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Page for the user's "Sign In" name, password and teacher's email address.
 */
public class UserPage extends WizardPage {
	private JTextField firstNameField = new JTextField();
	private JTextField lastNameField = new JTextField();
	private JPasswordField passwordField = new JPasswordField();
	private JPasswordField retypePasswordField = new JPasswordField();
	private JTextField teacherEmailField = new JTextField();
	private JCheckBox deleteBox = new JCheckBox( "Delete My Setup and My Files" );

	public UserPage() {
		WizardContext.layoutPage( this, "Enter your first and last name; this is your \"Sign In\" name. A password is optional.\n\n" +
			"Your work is emailed to your teacher at the address below." );
		add( row( "First Name: ", firstNameField ) );
		add( row( "Last Name: ", lastNameField ) );
		add( row( "My Password: ", passwordField ) );
		add( row( "Retype My Password: ", retypePasswordField ) );
		add( row( "Teacher's Email Address: ", teacherEmailField ) );
		deleteBox.setFont( new Font( "Tahoma", Font.BOLD, 13 ) );
		deleteBox.setForeground( Color.white );
		deleteBox.setOpaque( false );
		deleteBox.setVisible( false );
		add( deleteBox );
	}

	private JPanel row( String text, JComponent field ) {
		JPanel row = new JPanel( new FormLayout() );
		JLabel label = new JLabel( text );
		label.setFont( new Font( "Tahoma", Font.BOLD, 13 ) );
		label.setForeground( Color.white );
		label.setPreferredSize( new Dimension( 200, 22 ) );
		field.setPreferredSize( new Dimension( 250, 22 ) );
		row.setOpaque( false );
		row.add( label );
		row.add( field );
		return row;
	}

	public void handleEvent( SkinDecorator d ) {
	}

	public synchronized void onShow() {
		context.setTitle( context.isNewUser() ? "New User Setup" : "Change My Setup" );
		firstNameField.requestFocus();
	}

	public synchronized void onHide() {
	}

	String getFirstName() {
		return firstNameField.getText().trim();
	}

	String getLastName() {
		return lastNameField.getText().trim();
	}

	boolean isDeleteSelected() {
		return deleteBox.isSelected();
	}

	/**
	 * A sign in name needs a first and a last name; the password must be typed twice alike.
	 */
	boolean validateEntries() {
		if( getFirstName().length() == 0 || getLastName().length() == 0 ) {
			context.appContext.getDialogManager().showMessage( "Sign In Name...",
				"Please enter both your first and your last name." );
			return false;
		}
		if( !new String( passwordField.getPassword() ).equals( new String( retypePasswordField.getPassword() ) ) ) {
			context.appContext.getDialogManager().showMessage( "Password Entry Error...",
				"Your password and the retyped password do not match.\n\nPlease try again." );
			return false;
		}
		return true;
	}

	void saveUser( UserProfile userProfile ) {
		userProfile.setPassword( new String( passwordField.getPassword() ) );
		userProfile.setTeacherEmail( teacherEmailField.getText().trim() );
	}

	void loadUser( UserProfile userProfile ) {
		firstNameField.setText( userProfile.getFirstName() );
		lastNameField.setText( userProfile.getLastName() );
		passwordField.setText( userProfile.getPassword() );
		retypePasswordField.setText( userProfile.getPassword() );
		teacherEmailField.setText( userProfile.getTeacherEmail() );
		deleteBox.setVisible( true );
	}
}
