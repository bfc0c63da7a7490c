/*
 * Lets the user pick a fingering text file by walking directories in a list, starting from the
 * application's fingerings directory. Navigation changes currentDirectory and then calls
 * populateList, which refills the list and the read-only directory field. Selecting,
 * double-clicking or typing fills the file-name field and enables Load; onLoad then goes up a
 * level, enters a directory, or accepts an existing file. After the modal dialog hides, the caller
 * checks isLoaded and reads getFullPath, getDirectory or getFileName, which are built from the two
 * text fields. A native file dialog can also be opened through Browse to jump elsewhere.
 */
package ipas.fingering;

import app.util.FileUtil;
import app.util.SwingUtils;
import ipas.AppConstants;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

////////////////////////////////////////////////////////////////////////
//
// FingeringFileDialog
//
// To use a file dialog for fingerings

public class FingeringFileDialog extends JDialog
{
	private JPanel contentPanel = new JPanel();
	private ui.layout.ContainerLayout contentLayout = new ui.layout.ContainerLayout();
    private JScrollPane scrollPane = new JScrollPane();
    private JList fileList = new JList();
    private JButton cancelButton = new JButton();
    private JButton loadButton = new JButton();
	/**
	 * Parent for the native file dialog and message boxes; it is only set by the one-argument
	 * constructor, after initialize has run.
	 */
	Frame owner = null;
    JButton browseButton = new JButton();
    JTextField directoryField = new JTextField();
    JLabel directoryLabel = new JLabel();
    JLabel fileNameLabel = new JLabel();
    JTextField fileNameField = new JTextField();
	/**
	 * Set true only when onLoad accepts an existing file, and reset by Cancel, so callers can tell
	 * a load from a dismissal after the modal dialog returns.
	 */
	private boolean loaded = false;
    JButton goToButton = new JButton();
	private JPanel notePanel = new JPanel();
	private ui.layout.ContainerLayout notesLayout = new ui.layout.ContainerLayout();
    private JButton upButton = new JButton();
	/**
	 * Pseudo list entry shown first whenever the dialog is below the fingerings directory; onLoad
	 * recognises it by comparing the file-name field to this exact text.
	 */
	private String upEntry = "Go Up One Directory";
	/**
	 * File names are appended straight onto this path, so each navigation step adds File.separator
	 * to keep it a prefix.
	 */
	private String currentDirectory = AppConstants.fingeringsDir;

	////////////////////////////////////////////////////////////////////////
	//
	// FingeringFileDialog
	//
	// To operate the dialog with a given owner

	public FingeringFileDialog(Frame parent, String title, boolean modal)
	{
		super(parent, title, modal);
		try
			{
				// Any exception from building the components is printed and swallowed, so the
				// dialog may still appear, partly built.
				initialize();
				pack();
				SwingUtils.centerDialog(this);
			}
		catch(Exception ex)
			{
				ex.printStackTrace();
			}
	}
	public FingeringFileDialog(Frame owner)
	{
		this(owner, "Load a Fingering File", true);
		this.owner = owner;
		// Listing happens only here, so a dialog made with the no-argument constructor starts with
		// an empty list.
		populateList();
	}
	public FingeringFileDialog()
	{
		this(null, "", false);
	}
    private void initialize() throws Exception
    {
        contentPanel.setLayout(contentLayout);
        cancelButton.setFocusPainted(false);
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onCancel(e);
            }
        });
        // Load stays disabled until a list entry is selected or a key is typed into the file-name
        // field.
        loadButton.setEnabled(false);
        loadButton.setFocusPainted(false);
        loadButton.setText("Load");
        loadButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onLoad(e);
            }
        });
        fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fileList.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                onListClicked(e);
            }
        });
        fileList.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                onSelectionChanged(e);
            }
        });
        browseButton.setFont(new java.awt.Font("Dialog", 0, 10));
		browseButton.setFocusPainted(false);
        browseButton.setText("Browse...");
        browseButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onBrowse(e);
            }
        });
        directoryLabel.setText("Fingerings in:");
        fileNameLabel.setText("File name:");
        // Read-only, so the directory can only change through the navigation buttons, Browse, or
        // by entering a directory with Load.
        directoryField.setEditable(false);
        goToButton.setFont(new java.awt.Font("Dialog", 0, 10));
        goToButton.setPreferredSize(new Dimension(200, 25));
		goToButton.setFocusPainted(false);
        goToButton.setText("Go To \"fingerings\" Directory");
        goToButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onGoToFingerings(e);
            }
        });
        fileNameField.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent e)
            {
                onKeyReleased(e);
            }
        });
        notePanel.setBorder(BorderFactory.createEtchedBorder());
        notePanel.setLayout(notesLayout);
        upButton.setFont(new java.awt.Font("Dialog", 0, 10));
		upButton.setFocusPainted(false);
        upButton.setText("Go Up One Directory");
        upButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onGoUpOneDirectory(e);
            }
        });
        getContentPane().add(contentPanel);
        contentPanel.add(directoryLabel, new ui.layout.GridConstraints(
				10, 10, -1, -1));
        contentPanel.add(directoryField, new ui.layout.GridConstraints(
				93, 8, 276, -1));
        contentPanel.add(scrollPane,
					new ui.layout.GridConstraints(10, 40, 222, 258));
        contentPanel.add(browseButton,
					new ui.layout.GridConstraints(373, 7, 76, 22));
        contentPanel.add(loadButton,
					new ui.layout.GridConstraints(373, 306, 80, -1));
        contentPanel.add(cancelButton,
					new ui.layout.GridConstraints(372, 275, 80, -1));
        contentPanel.add(fileNameLabel, new ui.layout.GridConstraints(
				10, 310, -1, -1));
        contentPanel.add(fileNameField, new ui.layout.GridConstraints(
				71, 309, 278, -1));
        scrollPane.getViewport().add(fileList, null);
		contentPanel.add(notePanel, new ui.layout.GridConstraints(
				243, 40, 207, 66));
        notePanel.add(upButton, new ui.layout.GridConstraints(12, 7, 180, 22));
        notePanel.add(goToButton, new ui.layout.GridConstraints(12, 33, 180, 22));
    }

	////////////////////////////////////////////////////////////////////////
	//
	// populateList
	//
	// Display a list of files in the file list

	private void populateList()
	{
		// Put the default directory in the directory field

			directoryField.setText(currentDirectory);

		// Get a list of all files in the directory

			String[] files = FileUtil.listFiles(currentDirectory);
			Vector list = new Vector();

		// Enable the upButton if we are in a sub-directory

			upButton.setEnabled(currentDirectory.compareToIgnoreCase(
					AppConstants.fingeringsDir) != 0);
			goToButton.setEnabled(upButton.isEnabled());
			if (upButton.isEnabled())
				list.addElement(upEntry);

		// Save only those with a txt extension, and directories

		    for (int i = 0; i < files.length; i++)
				{
					String file = files[i].toLowerCase();
					if (file.endsWith(".txt"))
						list.addElement(files[i]);
					// Builds the full path by plain concatenation, which relies on
					// currentDirectory ending with a separator.
					String path = currentDirectory + files[i];
					if (FileUtil.isDirectory(path))
						list.addElement(files[i]);
				}
			fileList.setListData(list);
	}

	////////////////////////////////////////////////////////////////////////
	//
	// chooseFileName
	//
	// Choose a file name

	private String chooseFileName()
	{
		FileDialog fd = new FileDialog(owner, "Load Fingering:",
				FileDialog.LOAD);
		FingeringFileFilter filter = new FingeringFileFilter();
		// The filter narrows what the native dialog shows, and it is checked again below because a
		// typed name can bypass it.
		fd.setFilenameFilter(filter);
		fd.setDirectory(currentDirectory);
		fd.setVisible(true);

		// Handle canceled operations

			String name = FileUtil.addExtension(fd.getFile(), ".txt");
			// A null name means nothing was chosen, so the current directory is left unchanged.
			if (name == null)
				return null;

		// Display an error message for an invalid name

			if (!filter.accept(null, name))
				{
			        JOptionPane.showMessageDialog(owner,
							filter.getErrorMessage ());
					return null;
				}
			// The directory is adopted only once the name passes the txt check.
			currentDirectory = fd.getDirectory();
			return name;
	}

	////////////////////////////////////////////////////////////////////////
	//
	// onSelectionChanged
	//
	// Respond to a select action from the file list

	void onSelectionChanged(ListSelectionEvent e)
	{
		// Selection gives a non-negative index; when the list is refilled and the selection
		// cleared, Load is disabled again but the file-name field keeps its text.
		loadButton.setEnabled(fileList.getSelectedIndex() > -1);
		if (loadButton.isEnabled())
			{
				String name = (String)fileList.getSelectedValue();
				fileNameField.setText(name);
			}
	}

	////////////////////////////////////////////////////////////////////////
	//
	// onBrowse
	//
	// Respond to a click in the browse button

    void onBrowse(ActionEvent e)
    {
		// On cancel or an invalid name the field is set from a null result; the list is still
		// refreshed for the possibly new directory.
		fileNameField.setText(chooseFileName());
		populateList();
		// Selecting the chosen name fires onSelectionChanged, which enables Load if the name is in
		// the list.
		fileList.setSelectedValue(fileNameField.getText(), true);
	}

	////////////////////////////////////////////////////////////////////////
	//
	// onCancel
	//
	// Respond to a click in the cancel button

    void onCancel(ActionEvent e)
    {
			loaded = false;
			setVisible(false);
    }

	////////////////////////////////////////////////////////////////////////
	//
	// onLoad
	//
	// Respond to a click in the load file button

    void onLoad(ActionEvent e)
    {
		// Uses the raw field text without adding .txt, so a typed or selected directory name is
		// tested as it stands.
		String path = directoryField.getText() + fileNameField.getText();
		// Checked first so the pseudo entry is never treated as a file or directory name.
		if (fileNameField.getText().compareTo(upEntry) == 0)
			{
				upButton.doClick();
			}
		else if (FileUtil.isDirectory(path))
			{
				// Entering a directory keeps the dialog open. For example "sub" under
				// "C:\fingerings\" becomes "C:\fingerings\sub\".
				currentDirectory = path + File.separator;
				populateList();
			}
		else if (FileUtil.exists(getFullPath()))
			{
				loaded = true;
				setVisible(false);
			}
		else
			{
				JOptionPane.showMessageDialog(owner,
						"The file [" + getFileName() + "] does not exist.",
						"Load File", JOptionPane.ERROR_MESSAGE);
			}
    }

	////////////////////////////////////////////////////////////////////////
	//
	// onGoToFingerings
	//
	// Respond to a click in the "Go To Fingerings" button

    void onGoToFingerings(ActionEvent e)
    {
		currentDirectory = AppConstants.fingeringsDir;
		populateList();
    }

	////////////////////////////////////////////////////////////////////////
	//
	// onListClicked
	//
	// Respond to a click in the file list

    void onListClicked(MouseEvent e)
    {
        if (e.getClickCount() == 2)
            {
				// The selection is synced explicitly before the double-click is turned into a Load
				// press; the event argument is not used.
				onSelectionChanged((ListSelectionEvent)null);
				if (loadButton.isEnabled())
					loadButton.doClick();
            }
    }

	////////////////////////////////////////////////////////////////////////
	//
	// onKeyReleased
	//
	// Respond to a key release event

    void onKeyReleased(KeyEvent e)
    {
        // Any key enables Load, even if the field ends up empty; onLoad is left to reject names
        // that do not exist.
        loadButton.setEnabled(true);
    }

	////////////////////////////////////////////////////////////////////////
	//
	// onGoUpOneDirectory
	//
	// Respond to a click in the go up one directory button

    void onGoUpOneDirectory(ActionEvent e)
    {
        String path = directoryField.getText();
		File temp = new File(path);
		// java.io.File drops the trailing separator, so "C:\fingerings\sub\" yields parent
		// "C:\fingerings". At a filesystem root the parent is null and nothing changes.
		String parent = temp.getParent();
		if (parent != null)
			{
				currentDirectory = parent + File.separator;
				populateList();
			}
    }

	////////////////////////////////////////////////////////////////////////
	//
	// isLoaded
	//
	// Returns loaded, which indicates if the user loaded a file or canceled

	public boolean isLoaded()
	{
		return loaded;
	}

	////////////////////////////////////////////////////////////////////////
	//
	// getFullPath
	//
	// Return the selected full path name

	public String getFullPath()
	{
		// Combines the two text fields, so it reflects whatever the dialog showed when it was
		// hidden, even after Cancel.
		return getDirectory() + getFileName(); 
	}
	
	////////////////////////////////////////////////////////////////////////
	//
	// getDirectory
	//
	// Return the selected directory

	public String getDirectory()
	{
		// Holds currentDirectory as set by the last populateList, including its trailing
		// separator.
		return directoryField.getText(); 
	}

	////////////////////////////////////////////////////////////////////////
	//
	// getFileName
	//
	// Return the selected file name

	public String getFileName()
	{
		// Adds the .txt extension to a typed name, so callers always receive a txt file name.
		return FileUtil.addExtension(fileNameField.getText(), ".txt");
	}

	////////////////////////////////////////////////////////////////////////
	//
	// FingeringFileFilter
	//
	// A filename filter for txt files

	class FingeringFileFilter implements FilenameFilter
	{
		public boolean accept (File dir, String file)
		{
			// The directory argument is ignored; only the name's extension decides, and a null
			// name is rejected.
			if (file == null)
				return false;
			return FileUtil.hasExtension(file, "txt");
		}
		public String getErrorMessage ()
		{
			return "The file must be a 'txt' file.";
		}
	}
}
