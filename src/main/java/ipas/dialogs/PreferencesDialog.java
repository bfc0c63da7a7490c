/*
 * Modal preferences dialog: a PreferencesPanel above a row of Save and Cancel buttons. Save asks
 * the panel to persist its settings before hiding; Cancel only hides. The panel is added by the
 * session constructor after the base layout, so the dialog is packed a second time and then
 * centred on its parent.
 */
package ipas.dialogs;

import app.ui.ActionButton;
import app.util.SwingUtils;
import ipas.gui.PreferencesPanel;
import ipas.licensing.AnalyzerSession;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;

public class PreferencesDialog extends JDialog
{
	private JPanel contentPanel = new JPanel();
	private BorderLayout contentLayout = new BorderLayout();
	private PreferencesPanel preferencesPanel;
	private JPanel buttonPanel = new JPanel();
	private ActionButton saveButton = new ActionButton();
	private ActionButton cancelButton = new ActionButton();
	
	public PreferencesDialog(Frame parent, String title, boolean modal)
	{
		super(parent, title, modal);
		try
		{
			initComponents();
			pack();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public PreferencesDialog()
	{
		this(null, "", false);
	}
	
	/**
	 * The panel needs the parent frame and the session, so it is built here, after the chained
	 * constructor has laid out the button row. The second pack takes the panel's size into
	 * account.
	 */
	public PreferencesDialog(Frame parent, AnalyzerSession app)
	{
		this(parent, "iPAS Preferences", true);
		this.preferencesPanel = new PreferencesPanel(parent, app);
		contentPanel.add(preferencesPanel, BorderLayout.CENTER);
		pack();
		SwingUtils.centerDialogOnFrame(parent, this);
	}
	
	private void initComponents() throws Exception
	{
		contentPanel.setLayout(contentLayout);
		saveButton.setPreferredSize(new Dimension(100, 30));
		saveButton.setText("Save");
		saveButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onSave(e);
			}
		});
		cancelButton.setPreferredSize(new Dimension(100, 30));
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onCancel(e);
			}
		});
		getContentPane().add(contentPanel);
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.add(saveButton, null);
		buttonPanel.add(cancelButton, null);
	}
	
	/**
	 * Hides without calling saveSettings.
	 */
	void onCancel(ActionEvent e)
	{
		this.setVisible(false);
	}
	
	/**
	 * preferencesPanel is set only by the session constructor, so Save needs a dialog made that
	 * way.
	 */
	void onSave(ActionEvent e)
	{
		preferencesPanel.saveSettings();
		setVisible(false);
	}
}
