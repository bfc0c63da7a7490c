package ipas.vbook.wizard;

import app.ui.InfoTextArea;
import ipas.licensing.MwtLauncher;
import ipas.licensing.SkinDecorator;
import ui.layout.AlignedLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Page to choose which of the installed Music Writer Touch programs is used.
 */
public class MwtPickPage extends WizardPage {
	private InfoTextArea descriptionArea = new InfoTextArea();
	private JList installList = new JList();
	private MwtLauncher.AppInstall[] installs = new MwtLauncher.AppInstall[0];

	public MwtPickPage() {
		setBorder( BorderFactory.createEmptyBorder( 0, 30, 0, 30 ) );
		setOpaque( false );
		setLayout( new AlignedLayout() );
		descriptionArea.setFont( new Font( "Dialog", Font.BOLD, 13 ) );
		descriptionArea.setForeground( Color.white );
		descriptionArea.setOpaque( false );
		descriptionArea.setEditable( false );
		descriptionArea.setLineWrap( true );
		descriptionArea.setWrapStyleWord( true );
		descriptionArea.setText( "More than one Music Writer Touch program is installed on this computer. Choose the one to use:" );
		JScrollPane scroll = new JScrollPane( installList );
		scroll.setPreferredSize( new Dimension( 400, 150 ) );
		add( descriptionArea );
		add( scroll );
	}

	public void handleEvent( SkinDecorator d ) {
	}

	public synchronized void onShow() {
		context.setTitle( "Pick a Music Writer" );
		installs = context.appContext.getMeasureTracker().getInstalls();
		String[] paths = new String[installs.length];
		for( int i = 0; i < installs.length; i++ ) {
			paths[i] = installs[i].getPath2();
		}
		installList.setListData( paths );
		installList.setSelectedIndex( 0 );
	}

	public synchronized void onHide() {
	}

	/**
	 * Stores the chosen program where MwtLauncher looks for it.
	 */
	void saveChoice() {
		int index = installList.getSelectedIndex();
		if( index < 0 ) {
			return;
		}
		context.appContext.getSettingsStore().setPrefString( "MWTAppPath", installs[index].getPath2() );
		context.appContext.getSettingsStore().setPrefString( "MWTAppName", context.appContext.getMeasureTracker().getAppName() );
		context.appContext.getSettingsStore().savePreferences();
	}
}
