package ipas.fingering;

import app.util.IniFile;
import app.util.SwingUtils;
import ipas.licensing.AnalyzerSession;
import ipas.pad.SongLibrary;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

///////////////////////////////////////////////////////////////////////////////
//
// FingeringChartDialog
//
// The "Fingering Charts" utility: loads a fingering file, shows the
// fingering of a note, and saves the file with its changed picture

public class FingeringChartDialog extends JDialog
{
	private Frame owner;
	private SongLibrary library;
	private Instrument2 chart = null;
	private String chartPath = null;
	private FingeringPanel display;
	JSpinner noteSpinner = new JSpinner(new SpinnerNumberModel(60, 0, 127, 1));
	JTextField pictureField = new JTextField(12);

	public FingeringChartDialog(Frame owner, AnalyzerSession session, SongLibrary library)
	{
		super(owner, "Fingering Charts", false);
		this.owner = owner;
		this.library = library;
		display = new FingeringPanel(session);
		JButton loadButton = new JButton("Load...");
		JButton saveButton = new JButton("Save...");
		JPanel controls = new JPanel();
		controls.add(new JLabel("Note:"));
		controls.add(noteSpinner);
		controls.add(new JLabel("Picture:"));
		controls.add(pictureField);
		controls.add(loadButton);
		controls.add(saveButton);
		getContentPane().add(display, BorderLayout.CENTER);
		getContentPane().add(controls, BorderLayout.SOUTH);
		noteSpinner.addChangeListener(e -> showNote());
		loadButton.addActionListener(e -> onLoad());
		saveButton.addActionListener(e -> onSave());
		pack();
		SwingUtils.centerDialog(this);
	}

	void load(String path)
	{
		chart = new Instrument2(library, path);
		chartPath = path;
		pictureField.setText(chart.getPicture());
		showNote();
	}

	void showNote()
	{
		display.setFingering(null);
		display.setFingering(chart == null ? null : chart.getNote((Integer)noteSpinner.getValue()));
	}

	void onLoad()
	{
		FingeringFileDialog dialog = new FingeringFileDialog(owner);
		dialog.setVisible(true);
		if (dialog.isLoaded())
			load(dialog.getFullPath());
	}

	void onSave()
	{
		if (chart == null)
			return;
		chart.setPicture(pictureField.getText());
		FingeringSaveDialog dialog = new FingeringSaveDialog(owner);
		dialog.setVisible(true);
		if (!dialog.isConfirmed())
			return;
		try
			{
				// the chart's own file, with its instrument name, written where the user chose
				IniFile file = new IniFile(chartPath);
				file.setFilePath(dialog.getFullPath());
				chart.save(file);
			}
		catch (Exception x)
			{
				JOptionPane.showMessageDialog(this, "Unable to save " + dialog.getFullPath() + ": " + x.getMessage());
			}
		showNote();
	}
}
