package ipas.vbook.wizard;

import ipas.licensing.SkinDecorator;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Page for the code (ISBN) of the publication to add; a sample picture shows where it is printed.
 */
public class ProductPage extends WizardPage {
	private JLabel sampleLabel = new JLabel();
	private JTextField codeField = new JTextField();

	public ProductPage() {
		WizardContext.layoutPage( this, "Enter the code (ISBN) of the publication you want to add, as it is printed on your book:" );
		codeField.setFont( new Font( "Monospaced", Font.BOLD, 18 ) );
		codeField.setPreferredSize( new Dimension( 250, 30 ) );
		add( sampleLabel );
		add( codeField );
	}

	public void handleEvent( SkinDecorator d ) {
	}

	public synchronized void onShow() {
		context.setTitle( "Add a Publication to My List" );
		sampleLabel.setIcon( new ImageIcon( context.coordinator.getInitTrigger().getIsbnSampleUrl() ) );
		codeField.requestFocus();
	}

	public synchronized void onHide() {
	}

	String getCode() {
		return codeField.getText().trim();
	}
}
