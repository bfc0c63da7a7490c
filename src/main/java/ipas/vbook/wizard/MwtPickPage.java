package ipas.vbook.wizard;

import ipas.licensing.MwtLauncher;
import ipas.licensing.SkinDecorator;

import java.awt.Dimension;

import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Page to choose which of the installed Music Writer Touch programs is used.
 */
public class MwtPickPage extends WizardPage {
	private JList installList = new JList();
	private MwtLauncher.AppInstall[] installs = new MwtLauncher.AppInstall[0];

	public MwtPickPage() {
		WizardContext.layoutPage( this, "More than one Music Writer Touch program is installed on this computer. Choose the one to use:" );
		JScrollPane scroll = new JScrollPane( installList );
		scroll.setPreferredSize( new Dimension( 400, 150 ) );
		add( scroll );
	}

	public void handleEvent( SkinDecorator d ) {
	}

	public synchronized void onShow() {
		context.setTitle( "Pick a Music Writer" );
		installs = context.appContext.getMwtLauncher().getInstalls();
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
		context.appContext.getSettingsStore().setPrefString( "MWTAppName", context.appContext.getMwtLauncher().getAppName() );
		context.appContext.getSettingsStore().savePreferences();
	}
}
