/*
 * Edits one UserEntry in a dialog: its name, password, level and per-file access for the files
 * passed in. loadFileRows copies each file's current access into parallel flag arrays. The inner
 * FileAccessTableModel shows and edits those arrays as check boxes. onLevelChanged widens or
 * narrows that table by changing columnCount and sets the two "all files" check boxes. On Okay the
 * new name is checked against the account store, and saveUser then writes the level and either
 * wildcards or pipe-separated name lists back into the same UserEntry object. Callers show the
 * dialog and then read isConfirmed to learn whether the entry was changed.
 */
package app.privolix;

import ui.layout.FormLayout;
import ui.layout.AlignedLayout;

import app.account.UserEntry;
import app.auth.errors.FtpTaskManager;
import app.auth.errors.RemoteFile;
import app.ui.CheckBoxField;
import app.ui.InfoTextArea;
import app.ui.TypingLabel;
import app.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;

public class UserPrivilegesDialog extends JDialog {
	
	private static final long serialVersionUID = 1L;
	
	private FtpTaskManager server;

	/**
	 * These four arrays run in parallel, with index i describing files[i]. loadFileRows fills
	 * them, the table model edits the two flag arrays, and saveUser reads them.
	 */
	private String fileNames[];
	private String fileLevels[];
	private boolean readOnlyFlags[];
	private boolean readWriteFlags[];

	/**
	 * The columns are ordered name, read-only, read/write. Lowering columnCount therefore hides
	 * read/write first and then read-only, so a count of 1 leaves only the file names.
	 */
	private int onlineFilesColumn = 0;
	private int readOnlyColumn = 1;
	private int readWriteColumn = 2;
	private int columnCount = 3;

	private String    originalName;
	/**
	 * Only onOkClicked sets this to true, after the name check passes and the entry has been
	 * saved.
	 */
	private boolean   confirmed             = false;
	private UserEntry user;
	private boolean   passwordChangeAllowed;
	private RemoteFile[] files;

	private JPanel          contentPanel         = new JPanel();
	private TypingLabel     nameLabel            = new TypingLabel();
	private JTextField      nameField            = new JTextField();
	private TypingLabel     levelLabel           = new TypingLabel();
	private JComboBox       levelCombo           = new JComboBox();
	private JScrollPane     scrollPane           = new JScrollPane();
	private JTable          fileTable            = new JTable();
	private FileAccessTableModel fileModel       = new FileAccessTableModel();
	private JButton         okButton             = new JButton();
	private TypingLabel     passwordLabel        = new TypingLabel();
	private JTextField      passwordField        = new JTextField();
	private CheckBoxField   readableCheckBox     = new CheckBoxField();
	private CheckBoxField   editableCheckBox     = new CheckBoxField();
	private JButton         cancelButton         = new JButton();
	private JPanel          southPanel           = new JPanel();
	private JPanel          buttonsPanel         = new JPanel();
	private JPanel          checkBoxPanel        = new JPanel();
	private AlignedLayout               checkBoxLayout       = new AlignedLayout();
	private BorderLayout    southLayout          = new BorderLayout();
	private JPanel          okCancelPanel        = new JPanel();
	private BorderLayout    centerLayout         = new BorderLayout();
	private JPanel          tablePanel           = new JPanel();
	private JPanel          topPanel             = new JPanel();
	private AlignedLayout               topLayout            = new AlignedLayout();
	private JPanel          nameRowPanel         = new JPanel();
	private JPanel          levelRowPanel        = new JPanel();
	private JPanel          passwordRowPanel     = new JPanel();
	private FormLayout             nameRowLayout        = new FormLayout();
	private FormLayout             levelRowLayout       = new FormLayout();
	private FormLayout             passwordRowLayout    = new FormLayout();
	private BorderLayout    contentLayout        = new BorderLayout();
	private JPanel          readableFill         = new JPanel();
	private JPanel          levelFill            = new JPanel();
	private JPanel          passwordFill         = new JPanel();
	private BorderLayout    tableLayout          = new BorderLayout();
	private Border          textBorder           = BorderFactory.createEmptyBorder(0, 10, 0, 10);
	private JPanel          infoPanel            = new JPanel();
	private InfoTextArea    infoText             = new InfoTextArea();
	private BorderLayout    infoLayout           = new BorderLayout();

	//----------------------------------------------------------
	public UserPrivilegesDialog(Frame parent, String title, boolean modal)
	{
		super(parent, title, modal);
		try
		{
			initComponents();
			SwingUtils.centerDialogOnFrame(parent, this);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	//----------------------------------------------------------
	public UserPrivilegesDialog(Frame parent, UserEntry user, FtpTaskManager server, boolean nameEditable, boolean passwordChangeAllowed, RemoteFile[] files)
	{
		// The chained constructor builds the layout first. The user data is applied only after
		// that, so initComponents never touches user or files.
		this(parent, "Edit User Privileges", true);

		this.server = server;
		this.user = user;
		this.passwordChangeAllowed = passwordChangeAllowed;
		this.files = files;
		originalName = user.getName();

		nameField.setText(user.getName());
		passwordField.setText(user.getPassword());
		nameField.setEditable(nameEditable);
		// This must run before the combo gets items. Adding the first item selects it, which calls
		// onLevelChanged, and that rebuilds the table from fileNames and reads user.
		loadFileRows();

		levelCombo.addItem("NO ACCESS");
		levelCombo.addItem("GUEST");
		levelCombo.addItem("EDITOR");
		levelCombo.addItem("ADMINISTRATOR");
		// An administrator's level cannot be changed here, because the combo is disabled.
		if (user.getLevel() == UserEntry.ADMIN_LEVEL) levelCombo.setEnabled(false);

		// The combo index is treated as the level constant, so for non-administrators the item at
		// index ADMIN_LEVEL is dropped.
		if (user.getLevel() != UserEntry.ADMIN_LEVEL) levelCombo.removeItemAt(UserEntry.ADMIN_LEVEL);

		// EDITOR is offered only to a user who is already an editor, or when password changes are
		// allowed.
		if (user.getLevel() != UserEntry.EDITOR_LEVEL && !passwordChangeAllowed)
		{
			levelCombo.removeItem("EDITOR");
		}

		if (user.isAnonymous())
		{
			// For an anonymous user the password is blanked as well as hidden, so saveUser writes
			// an empty password.
			nameField.setEnabled(false);
			passwordField.setText("");
			passwordField.setVisible(false);
			passwordLabel.setVisible(false);
		}

		levelCombo.setSelectedIndex(user.getLevel());
		// This is called directly because setSelectedIndex fires no item event when the index is
		// already selected. Without it the table and check boxes would keep the state set by the
		// first addItem.
		onLevelChanged(null);
		confirmed = false;
	}

	//----------------------------------------------------------
	public UserPrivilegesDialog()
	{
		this(null, "", false);
	}

	//----------------------------------------------------------
	private void initComponents() throws Exception
	{
		// The labels share a width of 120 so the name, level and password fields line up in their
		// rows.
		setSize(new Dimension(375, 575));
		contentPanel.setLayout(contentLayout);

		nameLabel.setFont(new Font("Dialog", 0, 11));
		nameLabel.setPreferredSize(new Dimension(120, 15));
		nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		nameLabel.setText("User or Group Name: ");

		levelLabel.setFont(new Font("Dialog", 0, 11));
		levelLabel.setPreferredSize(new Dimension(120, 15));
		levelLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		levelLabel.setText("Level: ");

		okButton.setFont(new Font("Dialog", 0, 11));
		okButton.setText("Okay");
		okButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					onOkClicked(e);
				}
			});

		passwordLabel.setFont(new Font("Dialog", 0, 11));
		passwordLabel.setPreferredSize(new Dimension(120, 15));
		passwordLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		passwordLabel.setText("Password: ");

		levelCombo.addItemListener(new java.awt.event.ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					onLevelChanged(e);
				}
			});

		readableCheckBox.setFont(new Font("Dialog", 0, 11));
		readableCheckBox.setFocusPainted(false);
		readableCheckBox.setText("Set all files readable.");
		// This box reacts to mouse clicks only, whereas the editable box uses an action listener.
		readableCheckBox.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					onReadableClicked(e);
				}
			});

		editableCheckBox.setFont(new Font("Dialog", 0, 11));
		editableCheckBox.setFocusPainted(false);
		editableCheckBox.setText("Set all files editable.");
		editableCheckBox.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					onEditableClicked(e);
				}
			});

		cancelButton.setFont(new Font("Dialog", 0, 11));
		cancelButton.setActionCommand("btnCancel");
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					onCancelClicked(e);
				}
			});

		checkBoxPanel.setLayout(checkBoxLayout);
		checkBoxLayout.setHgap(0);
		checkBoxLayout.setVgap(0);
		southPanel.setLayout(southLayout);
		buttonsPanel.setLayout(centerLayout);
		topPanel.setLayout(topLayout);
		nameRowPanel.setLayout(nameRowLayout);
		levelRowPanel.setLayout(levelRowLayout);
		passwordRowPanel.setLayout(passwordRowLayout);
		nameField.setMaximumSize(new Dimension(200, Integer.MAX_VALUE));
		nameField.setPreferredSize(new Dimension(200, 20));
		levelCombo.setMaximumSize(new Dimension(150, 32767));
		levelCombo.setPreferredSize(new Dimension(150, 19));
		passwordField.setMaximumSize(new Dimension(150, Integer.MAX_VALUE));
		passwordField.setPreferredSize(new Dimension(150, 20));
		tablePanel.setLayout(tableLayout);
		fileTable.setFont(new Font("Dialog", 0, 11));
		topPanel.setPreferredSize(new Dimension(295, 180));
		tablePanel.setBorder(textBorder);

		infoText.setFont(new Font("Dialog", 0, 11));
		infoText.setOpaque(false);
		infoText.setEditable(false);
		infoText.setMargin(new Insets(0, 10, 0, 10));
		// The "..all files" boxes map to a wildcard in readOnlyList and readWriteList, which is
		// why they also cover files put online later.
		infoText.setText("Set the access privilege you want this User (or Group) to have for each file that is currently online.  You can also use the \"..all files\" check box below to set the access privilege for all files (including any files yet to be put online).  If you change the password, you will need to notify the User (or Group) of the new password or they will no longer be able to sign on.");
		infoText.setLineWrap(true);
		infoText.setWrapStyleWord(true);
		infoPanel.setLayout(infoLayout);

		checkBoxPanel.add(readableCheckBox);
		checkBoxPanel.add(editableCheckBox);
		okCancelPanel.add(okButton);
		okCancelPanel.add(cancelButton);
		nameRowPanel.add(nameLabel);
		nameRowPanel.add(nameField);
		nameRowPanel.add(readableFill);
		passwordRowPanel.add(passwordLabel);
		passwordRowPanel.add(passwordField);
		passwordRowPanel.add(passwordFill);
		levelRowPanel.add(levelLabel);
		levelRowPanel.add(levelCombo);
		levelRowPanel.add(levelFill);
		scrollPane.getViewport().add(fileTable, null);
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		buttonsPanel.add(okCancelPanel, BorderLayout.SOUTH);
		contentPanel.add(southPanel, BorderLayout.SOUTH);
		contentPanel.add(tablePanel, BorderLayout.CENTER);
		contentPanel.add(topPanel, BorderLayout.NORTH);
		infoPanel.add(infoText, BorderLayout.CENTER);
		topPanel.add(nameRowPanel);
		topPanel.add(levelRowPanel);
		topPanel.add(passwordRowPanel);
		topPanel.add(infoPanel);
		tablePanel.add(scrollPane, BorderLayout.CENTER);
		southPanel.add(checkBoxPanel, BorderLayout.WEST);
		southPanel.add(buttonsPanel, BorderLayout.EAST);

	}

	//----------------------------------------------------------
	private void loadFileRows()
	{
		// Each file contributes its sanitized name, which is used for lookups and saving, and its
		// original name, which is stored in fileLevels and shown in the table.
		int fileCount     = files.length;
		fileNames         = new String[fileCount];
		fileLevels        = new String[fileCount];
		readOnlyFlags     = new boolean[fileCount];
		readWriteFlags    = new boolean[fileCount];
		for (int i=0; i<fileCount; i++)
		{
			String name = files[i].getLocalDescriptor().getSanitizedName();
			String full = files[i].getLocalDescriptor().getOriginalName();

			fileNames[i] = name;
			fileLevels[i] = full;

			int access = user.accessFor(name);
			// A LIST_MATCH value becomes read-only and FULL_ACCESS becomes read/write. Any other
			// value leaves both flags false, so each row starts with at most one flag set.
			if (access == UserEntry.LIST_MATCH)
			{
				readOnlyFlags[i] = true;
				readWriteFlags[i] = false;
			}
			else if (access == UserEntry.FULL_ACCESS)
			{
				readOnlyFlags[i] = false;
				readWriteFlags[i] = true;
			}
			else
			{
				readOnlyFlags[i] = false;
				readWriteFlags[i] = false;
			}
		}

		// setModel rebuilds the table's columns from the model, so the widths have to be applied
		// again afterwards.
		fileTable.setModel(fileModel);

		setColumnWidths();
	}

	/**----------------------------------------------------------
	 * Define the column widths in the fileTable based on settings
	 * from the fileModel.
	 */
	private void setColumnWidths()
	{
		// This has to run again after every fireTableStructureChanged, because the table then
		// recreates its columns with default widths.
		int columns = fileModel.getColumnCount();
		for(int i=0; i<columns; i++)
			fileTable.getColumnModel().getColumn(i).setPreferredWidth(fileModel.getColumnWidth(i));
	}

	//----------------------------------------------------------
	private int selectedLevel()
	{
		// The level is chosen by the item text rather than the index, so it stays correct after
		// items have been removed. "NO ACCESS", and any other text, falls through to NO_ACCESS.
		String item = (String)levelCombo.getSelectedItem();
		if (item.compareTo("GUEST") == 0) 
			return UserEntry.GUEST_LEVEL;

		if (item.compareTo("EDITOR") == 0) 
			return UserEntry.EDITOR_LEVEL;

		if (item.compareTo("ADMINISTRATOR") == 0) 
			return UserEntry.ADMIN_LEVEL;

		return UserEntry.NO_ACCESS;
	}

	//----------------------------------------------------------
	private boolean isNameTaken(String name)
	{
		// The check ignores case against the name the dialog opened with. Renaming "Bob" to "bob"
		// is therefore never a clash, and only a different name is looked up in the account
		// settings store.
		if (name.compareToIgnoreCase(originalName) == 0)
			return false;

		// name is changed to another user's name
		return !(server.getAccountPrefs().getSettingsStore().findByKey(name) == null);
	}	

	//----------------------------------------------------------
	private boolean allReadOnly()
	{
		// With no files the loop never runs, so this returns true. allReadWrite behaves the same
		// way.
		for(int i=0; i<readOnlyFlags.length; i++)
		{
			if (!readOnlyFlags[i]) return false;
		}
		return true;
	}

	//----------------------------------------------------------
	private boolean allReadWrite()
	{
		for(int i=0; i<readWriteFlags.length; i++)
		{
			if (!readWriteFlags[i]) return false;
		}
		return true;
	}

	//----------------------------------------------------------
	private String readOnlyList()
	{
		// A checked box overrides the per-file flags with the wildcard. Otherwise each flagged
		// sanitized name is followed by '|': flags set on a and c out of a, b, c give "a|c|", and
		// no flags give an empty string.
		if (readableCheckBox.isSelected()) return UserEntry.ALL_WILDCARD;

		StringBuffer listBuf = new StringBuffer();
		for (int i=0; i<fileNames.length; i++)
		{
			if (readOnlyFlags[i])
			{
				listBuf.append(fileNames[i]);
				listBuf.append('|');
			}
		}
		return listBuf.toString();
	}

	//----------------------------------------------------------
	private String readWriteList()
	{
		if (editableCheckBox.isSelected()) return UserEntry.ALL_WILDCARD;

		StringBuffer listBuf = new StringBuffer();
		for (int i=0; i<fileNames.length; i++)
		{
			if (readWriteFlags[i])
			{
				listBuf.append(fileNames[i]);
				listBuf.append('|');
			}
		}
		return listBuf.toString();
	}

	//----------------------------------------------------------
	private void saveUser()
	{
		// The UserEntry passed in is changed in place. Only Okay reaches this method, so Cancel
		// leaves the entry as it was.
		user.setName(nameField.getText());
		user.setPassword(passwordField.getText());
		user.setLevel(selectedLevel());

		if (user.getLevel() == UserEntry.ADMIN_LEVEL)
		{
			user.setReadAccess(UserEntry.ALL_WILDCARD);
			user.setWriteAccess(UserEntry.ALL_WILDCARD);
			return;
		}
		
		if (user.getLevel() == UserEntry.EDITOR_LEVEL)
		{
			// Because a row's two flags are exclusive, a read/write file goes into the write list
			// only and is never in both lists.
			user.setReadAccess(readOnlyList());
			user.setWriteAccess(readWriteList());
			return;
		}

		if (user.getLevel() == UserEntry.GUEST_LEVEL)
		{
			// A guest's read list is built from the read-only flags alone, so files marked
			// read/write earlier get no access when saved at this level.
			user.setReadAccess(readOnlyList());
			user.setWriteAccess(UserEntry.NONE_WILDCARD);
			return;
		}

		// no access
		user.setReadAccess(UserEntry.NONE_WILDCARD);
		user.setWriteAccess(UserEntry.NONE_WILDCARD);
	}

	//----------------------------------------------------------
	void onLevelChanged(ItemEvent itemEvent)
	{
		// itemEvent can be null, because the constructor calls this method directly. Each branch
		// tests the current combo index, so the extra call for a deselect event is harmless.
		// NO_ACCESS shows only the file names and clears and disables both boxes.
		if (levelCombo.getSelectedIndex() == UserEntry.NO_ACCESS)
		{
			columnCount = 1;

			readableCheckBox.setSelected(false);
			editableCheckBox.setSelected(false);
			readableCheckBox.setEnabled(false);
			editableCheckBox.setEnabled(false);

			fileModel.fireTableStructureChanged();
			setColumnWidths();
		}

		// The guest level shows 2 columns, file names and Read Only. The readable box is restored
		// from the entry's saved access, not from the current flags.
		if (levelCombo.getSelectedIndex() == UserEntry.GUEST_LEVEL)
		{
			columnCount = 2;

			readableCheckBox.setSelected(user.readsEverything());
			editableCheckBox.setSelected(false);
			readableCheckBox.setEnabled(true);
			editableCheckBox.setEnabled(false);

			fileModel.fireTableStructureChanged();
			setColumnWidths();
		}

		if (levelCombo.getSelectedIndex() == UserEntry.EDITOR_LEVEL)
		{
			// The editor level shows all 3 columns and lets both "all files" boxes be used.
			columnCount = 3;

			readableCheckBox.setSelected(user.readsEverything());
			editableCheckBox.setSelected(user.writesEverything());
			readableCheckBox.setEnabled(true);
			editableCheckBox.setEnabled(true);

			fileModel.fireTableStructureChanged();
			setColumnWidths();
		}

		if (levelCombo.getSelectedIndex() == UserEntry.ADMIN_LEVEL)
		{
			// The administrator level shows only the file names. Both boxes are forced on and
			// disabled, which matches the wildcards saveUser writes for this level.
			columnCount = 1;

			readableCheckBox.setSelected(true);
			editableCheckBox.setSelected(true);
			readableCheckBox.setEnabled(false);
			editableCheckBox.setEnabled(false);

			fileModel.fireTableStructureChanged();
			setColumnWidths();
		}
	}

	//----------------------------------------------------------
	void onOkClicked(ActionEvent actionEvent)
	{
		String newName = nameField.getText();
		// On a clash the dialog stays open and nothing is saved.
		if (isNameTaken(newName))
		{
			JOptionPane.showMessageDialog(this, 
				new StringBuilder("User name [")
				.append(newName)
				.append("] is already used. You must pick a different name.")
				.toString());
			return;
		}

		saveUser();

		confirmed = true;
		setVisible(false);
	}

	//----------------------------------------------------------
	void onCancelClicked(ActionEvent actionEvent)
	{
		confirmed = false;
		setVisible(false);
	}

	//----------------------------------------------------------
	void onReadableClicked(MouseEvent mouseEvent)
	{
		// Checking the box makes every file read-only and clears read/write and the editable box,
		// so the two "all" states never hold together. Unchecking it leaves the flags as they are.
		if (readableCheckBox.isSelected())
		{
			for (int i=0; i<readOnlyFlags.length; i++)
				readOnlyFlags[i] = true;

			for (int i=0; i<readWriteFlags.length; i++)
				readWriteFlags[i] = false;

			editableCheckBox.setSelected(false);
		}

		// The flags are changed directly, so the table must be told to repaint them.
		fileModel.fireTableDataChanged();
	}

	//----------------------------------------------------------
	void onEditableClicked(ActionEvent actionEvent)
	{
		// This mirrors onReadableClicked: every file becomes read/write and the readable box is
		// cleared.
		if (editableCheckBox.isSelected())
		{
			for (int i=0; i<readWriteFlags.length; i++)
				readWriteFlags[i] = true;

			for (int i=0; i<readOnlyFlags.length; i++)
				readOnlyFlags[i] = false;

			readableCheckBox.setSelected(false);
		}

		fileModel.fireTableDataChanged();
	}

	//----------------------------------------------------------
	public boolean isConfirmed()
	{
		// The value is false after Cancel or when the window is closed without Okay.
		return confirmed;
	}

	//----------------------------------------------------------
	public boolean isPasswordChangeAllowed()
	{
		return passwordChangeAllowed;
	}

	//----------------------------------------------------------
	public class FileAccessTableModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 1L;
		
		//----------------------------------------------------------
		public int getRowCount()
		{
			return fileNames.length;
		}

		//----------------------------------------------------------
		public String getColumnName(int column)
		{
			if (column == onlineFilesColumn) return "Online Files";
			if (column == readOnlyColumn) return "Read Only";
			if (column == readWriteColumn) return "Read/Write";
			return "";
		}

		//----------------------------------------------------------
		public int getColumnCount()
		{
			return columnCount;
		}

		//----------------------------------------------------------
		public Class getColumnClass(int column)
		{
			// The Boolean columns make the table draw and edit check boxes, and those edits arrive
			// in setValueAt below.
			if (column == onlineFilesColumn)  return String.class;
			if (column == readOnlyColumn)     return Boolean.class;
			if (column == readWriteColumn)    return Boolean.class;
			return null;
		}

		//----------------------------------------------------------
		public boolean isCellEditable(int row, int column)
		{
			// Editing depends on the combo's selected index compared with UserEntry constants. The
			// name column is never editable, and any case not matched falls through to false.
			if (column == onlineFilesColumn)  return false;

			int level = levelCombo.getSelectedIndex();
			if (column == readOnlyColumn)
			{
				if (level == UserEntry.DENIED) return false;
				if (level == UserEntry.LIST_MATCH) return true;
				if (level == UserEntry.FULL_ACCESS) return true;
				if (level == UserEntry.ADMIN_LEVEL) return true;
			}

			if (column == readWriteColumn)
			{
				if (level == UserEntry.DENIED) return false;
				if (level == UserEntry.LIST_MATCH) return false;
				if (level == UserEntry.FULL_ACCESS) return true;
				if (level == UserEntry.ADMIN_LEVEL) return true;
			}

			return false;

		}

		//----------------------------------------------------------
		public int getColumnWidth(int column)
		{
			if (column == onlineFilesColumn)  return 150;
			return 60;
		}

		//----------------------------------------------------------
		public Object getValueAt(int row, int column)
		{
			if (column == onlineFilesColumn)
				return fileLevels[row];

			if (column == readOnlyColumn)
				return new Boolean(readOnlyFlags[row]);

			if (column == readWriteColumn)
				return new Boolean(readWriteFlags[row]);

			return null;
		}

		//----------------------------------------------------------
		public void setValueAt(Object value, int row, int column)
		{
			// Setting one flag clears the other flag on the same row, keeping a row from being
			// both read-only and read/write.
			if (column == readOnlyColumn)
			{
				readOnlyFlags[row] = ((Boolean)value).booleanValue();
				if (readOnlyFlags[row]) readWriteFlags[row] = false;
			}

			if (column == readWriteColumn)
			{
				readWriteFlags[row] = ((Boolean)value).booleanValue();
				if (readWriteFlags[row]) readOnlyFlags[row] = false;
			}

			// Once any row differs, the matching "all files" box is cleared. For example, with
			// "editable" checked, unticking read/write on one file clears that box, so saveUser
			// writes an explicit list instead of the wildcard.
			if (!allReadOnly())
				readableCheckBox.setSelected(false);

			if (!allReadWrite())
				editableCheckBox.setSelected(false);
		}
	}
}
