package ipas.plugins;

import ipas.AppConstants;
import ipas.licensing.AnalyzerSession;
import ipas.core.Preferences;
import ipas.licensing.LicenseChecker;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.Border;

public class AboutPanel extends JPanel
{
	AnalyzerSession app;
	Preferences pluginRegistry;
	
	BorderLayout outerLayout = new BorderLayout();
	JTextArea infoArea = new JTextArea();
	JPanel innerPanel = new JPanel();
	BorderLayout innerLayout = new BorderLayout();
	
	Border innerBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);

	public AboutPanel()
	{
		try
		{
			initComponents();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	//--------------------------------------------------------------------------------
	
	public AboutPanel(AnalyzerSession app)
	{
		// Chaining to this() builds the components first, so updateInfoText has an area to write
		// into. app and pluginRegistry must be set before that call because it reads both.
		this();
		this.app = app;
		this.pluginRegistry = app.getSettingsStore();
		updateInfoText();
	}
	
	//--------------------------------------------------------------------------------
	
	private void initComponents() throws Exception
	{
		this.setLayout(outerLayout);
		infoArea.setBorder(null);
		infoArea.setOpaque(false);
		infoArea.setEditable(false);
		infoArea.setText("<about info here>");
		innerPanel.setLayout(innerLayout);
		innerPanel.setBorder(innerBorder);
		innerPanel.setOpaque(false);
		add(innerPanel, BorderLayout.CENTER);
		innerPanel.add(infoArea, BorderLayout.CENTER);
	}
	
	private void updateInfoText()
	{
		LicenseChecker tr = app.getTestReporter();
		StringBuffer s = new StringBuffer();
		s.append(PptManager.PRODUCT_NAME + '\n');
		s.append("Version:  " + PptManager.VERSION_TEXT + '\n');
		
		// format plugins
		
		String[] plugins = pluginRegistry.getEnabledPlugIns();
		
		// With no enabled plugins the heading is skipped. Otherwise entries are numbered from 1,
		// so two plugins print "    1) ..." and "    2) ...". A name containing "3D" also gets an
		// indented line showing tr.formatExpiry(3), but only while the licence checker reports
		// active.
		if (plugins.length > 0)
		{
			s.append("Software Plugins:\n");
			
			for (int i = 0; i < plugins.length; i++)
			{
				String plugin = plugins[i];
				
				if (plugin.indexOf("3D") != -1 && tr.isActive())
				{
					plugin += "\n       (Operates thru " + tr.formatExpiry(3) + ")";
				}
				
				s.append("    " + (i + 1) + ") " + plugin + "\n");
			}
		}
		
		s.append("\n");
		
		s.append("Serial Number:  " + tr.getFormattedSerial() + '\n');
		
		// The licensee line appears only when the checker holds a name.
		if (tr.hasName())
		{
			s.append("Licensee:  " + tr.getName() + '\n');
		}
		
		// If a system property is absent, getProperty returns null and the concatenation shows
		// "null".
		s.append("Operating System:  " + System.getProperty("os.name") + "\n");
		s.append("Java:  " + System.getProperty("java.vendor") + "   (Version:  " + System.getProperty("java.version") + ")\n\n");
		
		s.append("Support:  " + AppConstants.vendorSite + "\n\n");
		
		s.append(AppConstants.copyrightNotice);
		
		infoArea.setText(s.toString());
	}
}
