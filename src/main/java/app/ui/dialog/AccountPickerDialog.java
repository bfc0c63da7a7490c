/*
 * Shows a dialog for choosing an account from one of two lists: a personal list loaded from the
 * session's settings and a commercial list built by the session. The two radio buttons swap which
 * list the one table model shows, and currentAccounts always points at that same list so that row
 * indexes match. Add and Remove change only the personal list and save it at once. Open, Cancel
 * and a double-click all end in finish, which records the outcome and then either hides the dialog
 * or, once setActionListener has installed a callback, hands the outcome to that callback instead.
 */
package app.ui.dialog;

import app.account.Account;
import app.account.UserList;
import app.auth.errors.FtpTaskManager;
import app.ui.RadioButton;
import app.ui.TypingLabel;
import app.util.FileUtil;
import app.util.SwingUtils;
import ui.layout.AlignedLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AccountPickerDialog extends JDialog {
	private static final long serialId = 1L;
	/**
	 * Outcome read by isPassed and showDialog; finish sets it true for Open or a double-click and
	 * false for Cancel.
	 */
	private boolean passed = false;
	/**
	 * Set only by a successful add or remove; Open and Cancel save the personal list again when it
	 * is true.
	 */
	private boolean accountsChanged = false;
	private UserList accounts = new UserList();
	private UserList commercialAccounts = new UserList();
	/**
	 * Refers to either accounts or commercialAccounts, whichever the table shows;
	 * getSelectedAccount indexes into it with the table's row number, so it must be switched
	 * together with the model.
	 */
	private UserList currentAccounts;
	private AccountTable accountTable = new AccountTable();
	private AccountTableModel tableModel;
	private Frame owner;
	private FtpTaskManager session;
	/**
	 * Null means finish hides the dialog; otherwise finish sends this listener an ActionEvent
	 * whose command is the status text and leaves visibility to it.
	 */
	private ActionListener callback = null;
	private JPanel contentPanel = new JPanel();
	private JButton cancelButton = new JButton();
	private JButton openButton = new JButton();
	private JScrollPane tableScroll = new JScrollPane();
	private JButton addButton = new JButton();
	private JButton removeButton = new JButton();
	private TypingLabel promptLabel = new TypingLabel();
	private RadioButton personalRadio = new RadioButton();
	private RadioButton commercialRadio = new RadioButton();
	private JPanel mainPanel = new JPanel();
	private BorderLayout mainLayout = new BorderLayout();
	private JPanel bottomPanel = new JPanel();
	private JPanel actionPanel = new JPanel();
	private BorderLayout bottomLayout = new BorderLayout();
	private JPanel radioPanel = new JPanel();
	private AlignedLayout radioLayout = new AlignedLayout();
	private JPanel accountButtonsPanel = new JPanel();
	private BorderLayout contentLayout = new BorderLayout();
	private AlignedLayout buttonsLayout = new AlignedLayout();
	private JPanel openCancelPanel = new JPanel();
	private BorderLayout actionLayout = new BorderLayout();
	private Border dialogBorder = BorderFactory.createEmptyBorder(10,10,10,10);
	/**
	 * Every 500 ms swaps the Open button's text colour between red and white; comparing by
	 * reference works because only the Color.red constant itself is ever assigned.
	 */
	private Timer blinkTimer = new Timer(500, new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (openButton.getForeground() == Color.red) {
				openButton.setForeground(Color.white);
			} else {
				openButton.setForeground(Color.red);
			}
		}
	});

	/**
	 * Fixes the size at 600x300, centres on the parent and passes Open and Cancel to
	 * setDefaultAndEscapeButtons; exceptions are printed rather than thrown, so the caller still
	 * gets a dialog object.
	 */
	public AccountPickerDialog(Frame parent, String title, boolean modal) {
		super(parent, title, modal);
	
		try {
			initComponents();
			setSize(new Dimension(600, 300));
			SwingUtils.centerDialogOnFrame(parent, this);
			SwingUtils.setDefaultAndEscapeButtons(getRootPane(), openButton, cancelButton);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public AccountPickerDialog() {
		this(null, "", false);
		
		try {
			initComponents();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The only constructor that sets session and tableModel, which the save, add and remove
	 * handlers use.
	 */
	public AccountPickerDialog(Frame owner, FtpTaskManager session) {
		this(owner, "Online Accounts", true);
		this.owner = owner;
		this.session = session;
		accounts = session.getSettings().loadAccounts();
		commercialAccounts = session.buildAccountList();
		currentAccounts = accounts;
		
		// The model starts on the personal list to match currentAccounts and the preselected
		// personal radio button.
		tableModel = new AccountTableModel(accounts);
		
		configureTable();
		
		// With zero saved personal accounts the dialog opens on the commercial list with no row
		// selected and Open disabled.
		if (currentAccounts.size() == 0) {
			showCommercialAccounts((ActionEvent)null);
			openButton.setEnabled(false);
		} else {
			// Selecting row 0 fires onSelectionChanged, which enables Open and works out whether
			// Remove may be enabled.
			accountTable.changeSelection(0, 0, false, false);
			openButton.setEnabled(true);
		}
	}

	private void initComponents() throws Exception {
		cancelButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		cancelButton.setPreferredSize(new Dimension(100, 23));
		cancelButton.setFocusPainted(false);
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onCancel(e);
			}
		});
		openButton.setFont(new Font("Dialog", Font.BOLD, 11));
		// Starts red so that the blink timer's first tick turns it white.
		openButton.setForeground(Color.red);
		openButton.setPreferredSize(new Dimension(100, 23));
		openButton.setFocusPainted(false);
		openButton.setText("Open");
		openButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOpen(e);
			}
		});
		accountTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent event) {
				onSelectionChanged(event);
			}
		});
		accountTable.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				onTableMouseClicked(e);
			}
		});
		contentPanel.setLayout(contentLayout);
		addButton.setFont(new Font("Dialog", Font.PLAIN, 10));
		addButton.setFocusPainted(false);
		addButton.setText("Add Account");
		addButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onAddAccount(e);
			}
		});
		// Stays disabled until onSelectionChanged finds a removable row in the personal view.
		removeButton.setEnabled(false);
		removeButton.setFont(new Font("Dialog", Font.PLAIN, 10));
		removeButton.setFocusPainted(false);
		removeButton.setText("Remove Account");
		removeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onRemoveAccount(e);
			}
		});
		promptLabel.setFont(new Font("Dialog", Font.BOLD, 12));
		promptLabel.setText("Select an account to access:");
		setResizable(true);
		personalRadio.setFont(new Font("Dialog", Font.BOLD, 11));
		personalRadio.setOpaque(false);
		personalRadio.setFocusPainted(false);
		// Preselected to agree with currentAccounts being the personal list at construction.
		personalRadio.setSelected(true);
		personalRadio.setText("Show My Personal Account List");
		personalRadio.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showPersonalAccounts(e);
			}
		});
		commercialRadio.setFont(new Font("Dialog", Font.BOLD, 11));
		commercialRadio.setOpaque(false);
		commercialRadio.setFocusPainted(false);
		commercialRadio.setText("Show Commercial Accounts");
		commercialRadio.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showCommercialAccounts(e);
			}
		});
		mainPanel.setLayout(mainLayout);
		mainPanel.setBorder(dialogBorder);
		mainPanel.setOpaque(false);
		bottomPanel.setLayout(bottomLayout);
		radioPanel.setLayout(radioLayout);
		radioPanel.setBorder(null);
		radioPanel.setOpaque(false);
		radioLayout.setHgap(0);
		radioLayout.setVgap(0);
		accountButtonsPanel.setBorder(null);
		accountButtonsPanel.setOpaque(false);
		accountButtonsPanel.setLayout(buttonsLayout);
		bottomPanel.setBorder(null);
		bottomPanel.setOpaque(false);
		actionPanel.setLayout(actionLayout);
		buttonsLayout.setAlignment(1);
		accountTable.setFont(new Font("Dialog", Font.BOLD, 12));
		contentPanel.setOpaque(false);
		actionPanel.setOpaque(false);
		openCancelPanel.setOpaque(false);
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		mainPanel.add(promptLabel, BorderLayout.NORTH);
		openCancelPanel.add(openButton, null);
		openCancelPanel.add(cancelButton, null);
		radioPanel.add(personalRadio, null);
		radioPanel.add(commercialRadio, null);
		accountButtonsPanel.add(addButton, null);
		accountButtonsPanel.add(removeButton, null);
		tableScroll.getViewport().add(accountTable, null);
		bottomPanel.add(actionPanel, BorderLayout.EAST);
		bottomPanel.add(radioPanel, BorderLayout.WEST);
		actionPanel.add(openCancelPanel, BorderLayout.SOUTH);
		contentPanel.add(accountButtonsPanel, BorderLayout.EAST);
		mainPanel.add(tableScroll, BorderLayout.CENTER);
		contentPanel.add(bottomPanel, BorderLayout.SOUTH);
		contentPanel.add(mainPanel, BorderLayout.CENTER);
	}
	
	/**
	 * Installs the model, puts the selection anchor and lead at row 0, and takes each column's
	 * preferred width from the model.
	 */
	private void configureTable() {
		accountTable.setModel(tableModel);

		ListSelectionModel dataSelModel = accountTable.getSelectionModel();
		dataSelModel.setAnchorSelectionIndex(0);
		dataSelModel.setLeadSelectionIndex(0);
		
		for (int i = 0; i < tableModel.getColumnCount(); i++) {
			accountTable.getColumnModel()
							.getColumn(i)
							.setPreferredWidth(tableModel.getColumnWidth(i));
		}
	}

	private void setBlinking(boolean on) {
		if (on) {
			blinkTimer.setRepeats(true);
			blinkTimer.start();
		} else {
			blinkTimer.stop();
			// Stopping resets the colour to black, so a later restart first turns it red.
			openButton.setForeground(Color.black);
		}
	}
	
	private void finish(boolean passed, String status) {
		this.passed = passed;
		setBlinking(false);

		if (callback != null) {
			callback.actionPerformed(new ActionEvent(this, 0, status));
		} else {
			setVisible(false);
		}
	}
	
	/**
	 * Saves the personal list only if add or remove changed it, then finishes with passed false.
	 */
	private void onCancel(ActionEvent e) {
		if (hasAccountsChanged()) {
			session.getSettings().saveAccounts(getAccounts());
		}
		
		finish(false, "AccountPicker Cancelled");
	}

	/**
	 * Same save as Cancel, but finishes with passed true.
	 */
	private void onOpen(ActionEvent e) {
		if (hasAccountsChanged()) {
			session.getSettings().saveAccounts(getAccounts());
		}
		
		finish(true, "AccountPicker Passed");
	}

	private void onSelectionChanged(ListSelectionEvent event) {
		// Ignores the intermediate events of a drag so that only the settled selection updates the
		// buttons.
		if (event.getValueIsAdjusting()) {
			return;
		}
	
		ListSelectionModel lsm = (ListSelectionModel) event.getSource();	
		int iRow = accountTable.getSelectedRow();
		
		openButton.setEnabled(iRow != -1);
	
		// Remove is only recomputed in the personal view; in the commercial view it keeps the
		// disabled state set by showCommercialAccounts.
		if ((iRow != -1) && personalRadio.isSelected()) {
			removeButton.setEnabled(isRemovable(iRow));
		}
		
		if (lsm.isSelectionEmpty()) {
			// no rows are selected
			return;
		}
	}

	private void onTableMouseClicked(MouseEvent e) {
		// A double-click on a selected row finishes with the same passed status and message that
		// Open uses.
		if (e.getClickCount() == 2) {
			if (accountTable.getSelectedRow() == -1) {
				return;
			}
			
			finish(true, "AccountPicker Passed");
		}
	}

	private void onAddAccount(ActionEvent e) {
		AddAccountDialog dlg = new AddAccountDialog(owner);
		
		dlg.setVisible(true);
		
		if (dlg.wasConfirmed()) {
			// Joins the two parts with a dot, for example "alpha" and "beta" give "alpha.beta".
			String uname = new StringBuilder().append(dlg.getNamePart())
											  .append('.')
											  .append(dlg.getDomainPart()).toString();
			accounts.addEntry(uname, "guest");
			session.getSettings().saveAccounts(accounts);
			// Tells the table that a row was inserted at the last index; with 3 entries after
			// adding, that is row 2.
			tableModel.fireTableRowsInserted(accounts.size()-1, accounts.size()-1);
			accountsChanged = true;
		} 
	}

	private void onRemoveAccount(ActionEvent e) {
		int r = JOptionPane.showConfirmDialog(owner,
											  new StringBuilder().append("Okay to remove account ")
											  					 .append(FileUtil.quoteName(getSelectedAccount().getSuffix()))
											  					 .append(" from your list?").toString(),
											  "Remove Account",
											  JOptionPane.YES_NO_OPTION);
		// OK_OPTION has the same value as YES_OPTION, so answering Yes removes the selected row
		// from the personal list.
		if (r == JOptionPane.OK_OPTION) {
			accounts.removeEntry(accountTable.getSelectedRow());
			session.getSettings().saveAccounts(accounts);
			tableModel.fireTableDataChanged();
			// Remove stays off until a new selection enables it again.
			removeButton.setEnabled(false);
			accountsChanged = true;
		}
	}

	/**
	 * In the personal view, entries whose isHome is true cannot be removed; in the commercial view
	 * every row counts as removable.
	 */
	private boolean isRemovable(int index) {
		if (commercialRadio.isSelected()) {
			return true;
		} else {
			return ! accounts.getEntry(index).isHome();
		}
	}
	
	private void showPersonalAccounts(ActionEvent e) {
		// Clearing first keeps an old row index from applying to the other list.
		accountTable.clearSelection();
		
		commercialRadio.setSelected(false);
		personalRadio.setSelected(true);
		currentAccounts = accounts;
		tableModel.setAccounts(accounts);
		addButton.setEnabled(true);
		removeButton.setEnabled(false);
		// Open waits for a new row to be picked; Add is allowed only in this personal view.
		openButton.setEnabled(false);
	}

	private void showCommercialAccounts(ActionEvent e) {
		accountTable.clearSelection();
		
		commercialRadio.setSelected(true);
		personalRadio.setSelected(false);
		currentAccounts = commercialAccounts;
		tableModel.setAccounts(commercialAccounts);
		addButton.setEnabled(false);
		removeButton.setEnabled(false);
		openButton.setEnabled(false);
	}
	
	public boolean isPassed() {
		return passed;
	}
	
	public Account getSelectedAccount() {
		// With no selection, row 0 of the list shown is used.
		int i = accountTable.getSelectedRow();
		if (i == -1) i = 0;
		return currentAccounts.getEntry(i);
	}
	
	public UserList getAccounts() {
		return accounts;
	}
	
	public boolean hasAccountsChanged() {
		return accountsChanged;
	}
	
	public JPanel getContentPanel() {
		return contentPanel;
	}
	
	/**
	 * Switches to callback mode: Cancel and the prompt are hidden, the Open font grows from 11 to
	 * 12 and Open starts blinking until finish stops it.
	 */
	public void setActionListener(ActionListener callback) {
		this.callback = callback;
		cancelButton.setVisible(false);
		promptLabel.setVisible(false);
		openButton.setFont(new Font("Dialog", Font.BOLD, 12));
		setBlinking(true);
	}

	/**
	 * For a modal dialog, setVisible blocks until finish hides it; the result is then read from
	 * passed.
	 */
	public boolean showDialog() {
		SwingUtils.setDefaultAndEscapeButtons(getRootPane(), openButton, cancelButton);
		setVisible(true);
		return isPassed();
	}
	
	/**
	 * Escape and Enter key events are passed to the parent container instead of being handled by
	 * JTable, so Enter does not move the selection to the next row.
	 */
	private class AccountTable extends JTable {
		private static final long serialId = 1L;
		
		public AccountTable() {
			super();
		}

		@Override
		protected void processKeyEvent(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				Container c = this.getParent();
				c.dispatchEvent(e);
				return;
			}
		
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				Container c = this.getParent();
				c.dispatchEvent(e);
				return;
			}
			
			super.processKeyEvent(e);
		}
	}
}
