/*
 * Shows read-only details of one synced file. The three-argument constructor builds, packs and
 * centres the layout. The file-and-config constructor then fills the text fields, choosing the
 * online fields according to whether the file is offline. Every field is a non-editable text
 * field, and the upload history appears in a disabled list. Close only hides the dialog.
 */
package app.ui.dialog;

import app.account.ServerConfig;
import app.account.SyncedFile;
import app.ui.TypingLabel;
import app.util.SwingUtils;
import ui.layout.AlignedLayout;
import ui.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class FileInfoDialog extends JDialog {
	private static final long serialId = 1L;
	private JPanel contentPanel = new JPanel();
	private TypingLabel fileNameLabel = new TypingLabel();
	private TypingLabel descriptionLabel = new TypingLabel();
	private JButton closeButton = new JButton();
	private JTextField fileNameField = new JTextField();
	private JTextField descriptionField = new JTextField();
	private TypingLabel statusLabel = new TypingLabel();
	private JTextField statusField = new JTextField();
	private TypingLabel localVersionLabel = new TypingLabel();
	private JTextField localVersionField = new JTextField();
	private JScrollPane historyScroll = new JScrollPane();
	private TypingLabel uploadHistoryLabel = new TypingLabel();
	private TypingLabel onlineVersionLabel = new TypingLabel();
	private JTextField onlineVersionField = new JTextField();
	private TypingLabel checkedOutLabel = new TypingLabel();
	private JTextField checkedOutField = new JTextField();
	private JTextField lastUploadField = new JTextField();
	private TypingLabel lastUploadLabel = new TypingLabel();
	private TypingLabel titleLabel = new TypingLabel();
	private JList historyList = new JList();
	private JPanel southPanel = new JPanel();
	private JPanel buttonPanel = new JPanel();
	private BorderLayout southLayout = new BorderLayout();
	private JPanel northPanel = new JPanel();
	private JPanel fieldsPanel = new JPanel();
	private AlignedLayout northLayout = new AlignedLayout();
	private JPanel nameRowPanel = new JPanel();
	private JPanel versionRowPanel = new JPanel();
	private JPanel statusRowPanel = new JPanel();
	private FormLayout fieldsLayout = new FormLayout();
	private FormLayout nameRowLayout = new FormLayout();
	private FormLayout versionRowLayout = new FormLayout();
	private FormLayout statusRowLayout = new FormLayout();
	private JPanel infoPanel = new JPanel();
	private JPanel onlineRowPanel = new JPanel();
	private AlignedLayout infoLayout = new AlignedLayout();
	private JPanel uploadRowPanel = new JPanel();
	private JPanel checkedRowPanel = new JPanel();
	private JPanel historyPanel = new JPanel();
	private BorderLayout contentLayout = new BorderLayout();
	private FormLayout onlineRowLayout = new FormLayout();
	private FormLayout checkedRowLayout = new FormLayout();
	private FormLayout uploadRowLayout = new FormLayout();
	private JPanel extraPanel = new JPanel();
	private JPanel versionSpacer = new JPanel();
	private JPanel statusSpacer = new JPanel();
	private JPanel onlineSpacer = new JPanel();
	private JPanel checkedSpacer = new JPanel();
	private JPanel uploadSpacer = new JPanel();
	/**
	 * Etched frame with a white highlight and a grey shadow plus 10 px of inner padding; used
	 * around infoPanel.
	 */
	private Border etchedBorder = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.white, new Color(156, 156, 158)), BorderFactory.createEmptyBorder(10, 10, 10, 10));
	private BorderLayout historyLayout = new BorderLayout();
	private JPanel bodyPanel = new JPanel();
	private BorderLayout bodyLayout = new BorderLayout();
	/**
	 * 20 px margin around bodyPanel, which holds the framed info section.
	 */
	private Border bodyBorder = BorderFactory.createEmptyBorder(20, 20, 20, 20);
	private TypingLabel fileTypeLabel = new TypingLabel();
	private JTextField fileTypeField = new JTextField();

	/**
	 * pack sizes the window from the preferred sizes, such as bodyPanel's 615x260. closeButton is
	 * passed as both buttons to setDefaultAndEscapeButtons, so one button fills both roles.
	 * Exceptions are printed rather than thrown.
	 */
	public FileInfoDialog(Frame parent, String title, boolean modal) {
		super(parent, title, modal);
	
		try {
			initComponents();
			pack();
			SwingUtils.centerDialogOnFrame(parent, this);
			SwingUtils.setDefaultAndEscapeButtons(getRootPane(), closeButton, closeButton);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Gives a non-modal dialog with no parent, an empty title and blank fields.
	 */
	public FileInfoDialog() {
		this(null, "", false);
	}
	
	/**
	 * Calls the layout constructor first, so every field exists before any text is set.
	 */
	public FileInfoDialog(Frame parent, SyncedFile file, ServerConfig config) {
		this(parent, "File Information", true);
		
		fileNameField.setText(file.getOriginalName());
		descriptionField.setText(file.getDescription());
		// The type name comes from the config, looked up by the file's original name.
		fileTypeField.setText(config.getFileTypeName(file.getOriginalName()));
		// Shows remoteLength in decimal text through Long.toString.
		localVersionField.setText(Long.toString(file.remoteLength()));
		
		// An offline file shows OFFLINE with a blank online version and upload date; otherwise it
		// shows ONLINE with both filled.
		if (file.isOffline()) {
			statusField.setText("OFFLINE");
			onlineVersionField.setText("");
			lastUploadField.setText("");
		} else {
			statusField.setText("ONLINE");
			onlineVersionField.setText(Long.toString(file.getVersion()));
			lastUploadField.setText(file.getUploadDate());
		}

		// The history list is disabled, so it only displays these entries.
		historyList.setListData(file.getHistory());
	}

	/**
	 * Builds the widgets and nests the panels. Labels are 100 px wide and right-aligned (4 is
	 * SwingConstants.RIGHT) so their text ends next to the field.
	 */
	private void initComponents() throws Exception {
		contentPanel.setLayout(contentLayout);
		fileNameLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		fileNameLabel.setPreferredSize(new Dimension(100, 15));
		fileNameLabel.setHorizontalAlignment(4);
		fileNameLabel.setText("File Name: ");
		descriptionLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		descriptionLabel.setPreferredSize(new Dimension(100, 15));
		descriptionLabel.setHorizontalAlignment(4);
		descriptionLabel.setText("File Description: ");
		closeButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		closeButton.setFocusPainted(false);
		closeButton.setText("Close");
		closeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeDialog(e);
			}
		});
		statusLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		statusLabel.setPreferredSize(new Dimension(100, 15));
		statusLabel.setHorizontalAlignment(4);
		statusLabel.setText("Status: ");
		fileNameField.setEnabled(true);
		fileNameField.setFont(new Font("Dialog", Font.PLAIN, 11));
		// A height cap of Integer.MAX_VALUE limits only the width, here to 200 px.
		fileNameField.setMaximumSize(new Dimension(200, 2147483647));
		fileNameField.setPreferredSize(new Dimension(200, 20));
		// Enabled but not editable, so the text can still be selected and copied but not changed.
		fileNameField.setEditable(false);
		descriptionField.setEnabled(true);
		descriptionField.setFont(new Font("Dialog", Font.PLAIN, 11));
		descriptionField.setEditable(false);
		statusField.setEnabled(true);
		statusField.setFont(new Font("Dialog", Font.PLAIN, 11));
		statusField.setMaximumSize(new Dimension(100, 2147483647));
		statusField.setPreferredSize(new Dimension(100, 20));
		statusField.setEditable(false);
		localVersionLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		localVersionLabel.setPreferredSize(new Dimension(100, 15));
		localVersionLabel.setHorizontalAlignment(4);
		localVersionLabel.setText("Local Version: ");
		localVersionField.setEnabled(true);
		localVersionField.setFont(new Font("Dialog", Font.PLAIN, 11));
		localVersionField.setMaximumSize(new Dimension(100, 2147483647));
		localVersionField.setPreferredSize(new Dimension(100, 20));
		localVersionField.setEditable(false);
		uploadHistoryLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		uploadHistoryLabel.setHorizontalAlignment(4);
		uploadHistoryLabel.setText("Upload History: ");
		onlineVersionLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		onlineVersionLabel.setPreferredSize(new Dimension(100, 15));
		onlineVersionLabel.setHorizontalAlignment(4);
		onlineVersionLabel.setText("Online Version: ");
		onlineVersionField.setEnabled(true);
		onlineVersionField.setFont(new Font("Dialog", Font.PLAIN, 11));
		onlineVersionField.setMaximumSize(new Dimension(100, 2147483647));
		onlineVersionField.setPreferredSize(new Dimension(100, 20));
		onlineVersionField.setEditable(false);
		checkedOutLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		checkedOutLabel.setPreferredSize(new Dimension(100, 15));
		checkedOutLabel.setHorizontalAlignment(4);
		checkedOutLabel.setText("Checked Out To: ");
		checkedOutField.setEnabled(true);
		checkedOutField.setFont(new Font("Dialog", Font.PLAIN, 11));
		checkedOutField.setMaximumSize(new Dimension(200, 2147483647));
		checkedOutField.setPreferredSize(new Dimension(200, 20));
		checkedOutField.setEditable(false);
		lastUploadField.setEnabled(true);
		lastUploadField.setFont(new Font("Dialog", Font.PLAIN, 11));
		lastUploadField.setMaximumSize(new Dimension(200, 2147483647));
		lastUploadField.setPreferredSize(new Dimension(200, 20));
		lastUploadField.setEditable(false);
		lastUploadLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		lastUploadLabel.setPreferredSize(new Dimension(100, 15));
		lastUploadLabel.setHorizontalAlignment(4);
		lastUploadLabel.setText("Last Upload: ");
		titleLabel.setFont(new Font("Dialog", Font.BOLD, 12));
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		titleLabel.setText("Online File Information");
		// Not resizable, so the packed size stays as it is.
		setResizable(false);
		southPanel.setLayout(southLayout);
		northPanel.setBorder(null);
		northPanel.setLayout(northLayout);
		fieldsPanel.setLayout(fieldsLayout);
		nameRowPanel.setLayout(nameRowLayout);
		versionRowPanel.setLayout(versionRowLayout);
		statusRowPanel.setLayout(statusRowLayout);
		infoPanel.setBorder(etchedBorder);
		infoPanel.setLayout(infoLayout);
		onlineRowPanel.setLayout(onlineRowLayout);
		checkedRowPanel.setLayout(checkedRowLayout);
		uploadRowPanel.setLayout(uploadRowLayout);
		historyPanel.setLayout(historyLayout);
		// Preferred size of 541x90 gives the history area room inside the 615-wide body.
		historyPanel.setPreferredSize(new Dimension(541, 90));
		bodyPanel.setLayout(bodyLayout);
		bodyPanel.setBorder(bodyBorder);
		bodyPanel.setPreferredSize(new Dimension(615, 260));
		historyList.setEnabled(false);
		historyList.setFont(new Font("Dialog", Font.PLAIN, 11));
		historyList.setOpaque(false);
		historyScroll.setEnabled(false);
		historyScroll.setOpaque(false);
		fileTypeLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		// The leading spaces put a gap between the file name field and this label in the same row.
		fileTypeLabel.setText("    File Type: ");
		fileTypeField.setFont(new Font("Dialog", Font.PLAIN, 11));
		fileTypeField.setMaximumSize(new Dimension(150, 2147483647));
		fileTypeField.setPreferredSize(new Dimension(150, 20));
		fileTypeField.setEditable(false);
		fileTypeField.setText("");
		// Each info row panel gets a label, a field and then an empty spacer panel, in that order.
		uploadRowPanel.add(lastUploadLabel, null);
		uploadRowPanel.add(lastUploadField, null);
		uploadRowPanel.add(uploadSpacer, null);
		checkedRowPanel.add(checkedOutLabel, null);
		checkedRowPanel.add(checkedOutField, null);
		checkedRowPanel.add(checkedSpacer, null);
		onlineRowPanel.add(onlineVersionLabel, null);
		onlineRowPanel.add(onlineVersionField, null);
		onlineRowPanel.add(onlineSpacer, null);
		infoPanel.add(titleLabel, null);
		infoPanel.add(onlineRowPanel, null);
		infoPanel.add(uploadRowPanel, null);
		infoPanel.add(checkedRowPanel, null);
		infoPanel.add(historyPanel, null);
		southPanel.add(buttonPanel, BorderLayout.EAST);
		buttonPanel.add(closeButton, null);
		// Stacks the rows in order: file name and type, description, local version, status.
		northPanel.add(fieldsPanel, null);
		northPanel.add(nameRowPanel, null);
		northPanel.add(versionRowPanel, null);
		northPanel.add(statusRowPanel, null);
		statusRowPanel.add(statusLabel, null);
		statusRowPanel.add(statusField, null);
		statusRowPanel.add(statusSpacer, null);
		versionRowPanel.add(localVersionLabel, null);
		versionRowPanel.add(localVersionField, null);
		versionRowPanel.add(versionSpacer, null);
		nameRowPanel.add(descriptionLabel, null);
		nameRowPanel.add(descriptionField, null);
		fieldsPanel.add(fileNameLabel, null);
		fieldsPanel.add(fileNameField, null);
		fieldsPanel.add(fileTypeLabel, null);
		fieldsPanel.add(fileTypeField, null);
		fieldsPanel.add(extraPanel, null);
		// The close button sits south, the framed info body in the centre, and the field rows
		// north.
		contentPanel.add(southPanel, BorderLayout.SOUTH);
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		historyPanel.add(uploadHistoryLabel, BorderLayout.WEST);
		historyPanel.add(historyScroll, BorderLayout.CENTER);
		historyScroll.getViewport().add(historyList, null);
		bodyPanel.add(infoPanel, BorderLayout.CENTER);
		contentPanel.add(bodyPanel, BorderLayout.CENTER);
		contentPanel.add(northPanel, BorderLayout.NORTH);
	}

	/**
	 * Hides rather than disposes, so the dialog object remains usable after a modal call returns.
	 */
	void closeDialog(ActionEvent e) {
		setVisible(false);
	}
}
