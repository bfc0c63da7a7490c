/*
 * Shows a list of script files, one entry per key in a folder, each with a label, a numeric id and
 * a block of detail text read from the file itself. load builds the entries and selects the first;
 * selecting an entry shows its text in the detail area and enables the Next button. Enter, a
 * double click or pressNext all click that button, so one set of action listeners handles every
 * way of moving on. The ignoreEvents flag is raised around programmatic selections and clicks, so
 * only user selections are logged to the session.
 */
package ipas.gui;

import ipas.AppConstants;
import ipas.command.TrackParams;
import ipas.command.ScriptStep;
import ipas.licensing.AnalyzerSession;
import ipas.licensing.SkinDecorator;

import app.gauge.ShadowLabel;
import app.gauge.SizedToggleButton;
import school.gradebook.LessonEntry;
import ui.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ScriptPanel extends JPanel {
	private boolean ignoreEvents = false;

	private AnalyzerSession clickRecorder;
	private DefaultListModel entries = new DefaultListModel();
	private JList list = new JList();
	private Border etchedBorder;
	private Border paddedBorder;
	private Border bevelBorder;
	private BorderLayout mainLayout = new BorderLayout();
	private JPanel centerPanel = new JPanel();
	private JPanel bottomPanel = new JPanel();
	private JPanel topPanel = new JPanel();
	private ShadowLabel headingLabel = new ShadowLabel();
	private BorderLayout bottomLayout = new BorderLayout();
	private JScrollPane listScroll = new JScrollPane();
	private JPanel detailPanel = new JPanel();
	private SizedToggleButton nextButton = new SizedToggleButton();
	private JTextArea detailText = new JTextArea();
	private BorderLayout detailLayout = new BorderLayout();
	private FormLayout formLayout = new FormLayout();

	/**
	 * Holds the data parsed from one script file. The path is folder and key joined with no
	 * separator added, so folder must already end with one. The file is opened and read three
	 * times, once per field.
	 */
	private class ScriptEntry {
		String key;
		long id;
		String label;
		String content;

		public ScriptEntry(String folder, String key) {
			this.key = key;
			id = readId(folder + key);
			label = readLabel(folder + key);
			content = readContent(folder + key);
		}

		/**
		 * The label is what the list and renderer display, so an entry with no script directive
		 * shows as blank.
		 */
		@Override
		public String toString() {
			return label;
		}
	}

	/**
	 * Reuses a single label for every cell and recolours it from the list's own selection colours.
	 */
	private class EntryRenderer extends JLabel implements ListCellRenderer {
		public Component getListCellRendererComponent(JList list, Object item,
				int index, boolean isSelected, boolean hasFocus) {
			setText(item.toString());
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			setEnabled(list.isEnabled());
			setFont(list.getFont());
			// JLabel is transparent by default, so without this the selection background would not
			// paint.
			setOpaque(true);
			return this;
		}
	}

	/**
	 * initComponents declares Exception; a failure is only printed, leaving a partly built panel.
	 */
	public ScriptPanel() {
		try {
			initComponents();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ScriptPanel(AnalyzerSession recorder, ScriptStep step) {
		this();
		this.clickRecorder = recorder;
		headingLabel.setText(step.getCaption());
		// The list is attached to entries here, so load only shows its items on a panel built
		// through this constructor.
		list.setModel(entries);
		list.setCellRenderer(new EntryRenderer());
	}

	private void initComponents() throws Exception {
		etchedBorder = BorderFactory.createCompoundBorder(BorderFactory
				.createEtchedBorder(new Color(3,3,3), Color.black), BorderFactory.createEmptyBorder(5, 5, 5, 5));
		paddedBorder = BorderFactory.createEmptyBorder(20, 20, 20, 20);
		// Bevel type 0 is a raised bevel; the empty border adds 10 pixels of padding inside it.
		bevelBorder = BorderFactory.createCompoundBorder(BorderFactory
				.createBevelBorder(0, Color.white, Color.white,
						new Color(99, 99, 99), new Color(142, 142, 142)), BorderFactory.createEmptyBorder(10, 10, 10, 10));

		setLayout(mainLayout);
		headingLabel.setText("Script Heading");
		// Style 0 is plain and 1 (used below) is bold.
		headingLabel.setFont(new java.awt.Font("Dialog", 0, 24));
		centerPanel.setLayout(formLayout);
		bottomPanel.setLayout(bottomLayout);
		bottomPanel.setBorder(paddedBorder);
		bottomPanel.setOpaque(false);
		bottomPanel.setPreferredSize(new Dimension(179, 170));
		list.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				onSelectionChanged(e);
			}
		});
		listScroll.getViewport().setBackground(Color.lightGray);
		listScroll.setBorder(BorderFactory.createRaisedBevelBorder());
		listScroll.setMaximumSize(new Dimension(500, 32767));
		listScroll.setOpaque(false);
		list.setBackground(Color.lightGray);
		list.setFont(new java.awt.Font("Dialog", 1, 12));
		list.setBorder(BorderFactory.createLoweredBevelBorder());
		list.setOpaque(false);
		list.addKeyListener(new java.awt.event.KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				onKeyPressed(e);
			}
		});
		list.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				onMouseClicked(e);
			}
		});
		topPanel.setOpaque(false);
		centerPanel.setBackground(Color.gray);
		centerPanel.setOpaque(false);
		setBackground(AppConstants.grayColor);
		// Next stays disabled until the first selection, because onSelectionChanged is what
		// enables it.
		nextButton.setEnabled(false);
		nextButton.setPreferredSize(new Dimension(110, 110));
		nextButton.setBorder(BorderFactory.createEtchedBorder());
		nextButton.setText("Next >");
		nextButton.setFont(new java.awt.Font("Dialog", 1, 12));
		detailText.setBackground(Color.darkGray);
		detailText.setFont(new java.awt.Font("Dialog", 0, 14));
		detailText.setForeground(Color.green);
		detailText.setBorder(etchedBorder);
		detailText.setPreferredSize(new Dimension(21, 21));
		detailText.setEditable(false);
		detailText.setLineWrap(true);
		detailText.setWrapStyleWord(true);
		detailPanel.setLayout(detailLayout);
		detailPanel.setBorder(bevelBorder);
		detailPanel.setPreferredSize(new Dimension(155, 130));
		formLayout.setAlignment(1);
		add(centerPanel, BorderLayout.CENTER);
		listScroll.getViewport().add(list, null);
		add(bottomPanel, BorderLayout.SOUTH);
		add(topPanel, BorderLayout.NORTH);
		topPanel.add(headingLabel, null);
		bottomPanel.add(detailPanel, BorderLayout.NORTH);
		detailPanel.add(nextButton, BorderLayout.EAST);
		detailPanel.add(detailText, BorderLayout.CENTER);
		centerPanel.add(listScroll, null);
	}

	private String getLabel(int index) {
		return (index < 0 | index >= entries.size() ? null
				: (ScriptEntry) entries.elementAt(index)).label;
	}

	private String getKey(int index) {
		return (index < 0 | index >= entries.size() ? null
				: (ScriptEntry) entries.elementAt(index)).key;
	}

	private long getId(int index) {
		return (index < 0 | index >= entries.size() ? null
				: (ScriptEntry) entries.elementAt(index)).id;
	}

	/**
	 * Returns null for an index outside the list, such as -1 when nothing is selected, which
	 * clears the detail text.
	 */
	private String getContent(int index) {
		return index < 0 | index >= entries.size() ? null
				: ((ScriptEntry) entries.elementAt(index)).content;
	}

	/**
	 * Returns the sub-value of the first line whose directive is named with the script tag, or
	 * null if no line matches or reading fails.
	 */
	private String readLabel(String fileName) {
		try {
			URL scriptURL = new URL("file:" + fileName);
			InputStream scriptStream = scriptURL.openStream();
			BufferedReader scriptReader = new BufferedReader(
					new InputStreamReader(scriptStream));

			// Find the script directive in file
			String line;
			TrackParams directive = null;
			while ((line = scriptReader.readLine()) != null) {
				directive = new TrackParams(null, line);
				if (directive.isNamed(ScriptStep.SCRIPT_TAG)) {
					scriptStream.close();
					return directive.getSub();
				}
			}
			scriptStream.close();
		}
		catch (Exception e) {
			// return null if reading fails
		}
		return null;
	}

	/**
	 * Gathers consecutive CONT lines, each followed by a newline. The text is returned as soon as
	 * a non-CONT line follows at least one CONT line, so lines before the run are skipped and any
	 * later runs are ignored.
	 */
	private String readContent(String fileName) {
		try {
			URL scriptURL = new URL("file:" + fileName);
			InputStream scriptStream = scriptURL.openStream();
			BufferedReader scriptReader = new BufferedReader(
					new InputStreamReader(scriptStream));

			// Collect the first run of CONT directives in file
			String line;
			TrackParams directive = null;
			StringBuffer lines = new StringBuffer();
			while ((line = scriptReader.readLine()) != null) {
				directive = new TrackParams(null, line);
				if (directive.isNamed("CONT")) {
					lines.append(directive.getSub());
					lines.append('\n');
				}
				else if (lines.length() > 0) {
					scriptStream.close();
					return lines.toString();
				}
			}
			scriptStream.close();
		}
		catch (Exception e) {
			// return null if reading fails
		}
		return null;
	}

	/**
	 * Only the first line is examined, and its ID value is passed to LessonEntry.parseId. An empty
	 * file or any failure gives -1.
	 */
	private long readId(String fileName) {
		try {
			URL scriptURL = new URL("file:" + fileName);
			InputStream scriptStream = scriptURL.openStream();
			BufferedReader scriptReader = new BufferedReader(
					new InputStreamReader(scriptStream));

			// look for id on first line
			String line = scriptReader.readLine();
			if (line != null) {
				TrackParams directive = new TrackParams(null, line);
				String valueStr = directive.getString("ID",
						(String) null);
				scriptStream.close();
				return LessonEntry.parseId(valueStr);
			}
			scriptStream.close();
		}
		catch (Exception e) {
			// return -1 if reading fails
		}
		return -1;
	}

	/**
	 * Runs for user and programmatic selections alike; the detail text and button always update,
	 * but the session is told only when the selection has settled and no programmatic change is
	 * under way.
	 */
	private void onSelectionChanged(ListSelectionEvent e) {
		detailText.setText(getContent(list.getSelectedIndex()));
		nextButton.setEnabled(true);
		if (!(e.getValueIsAdjusting() || ignoreEvents))
			clickRecorder.logMessage("MOUSE_CLICK");
	}

	/**
	 * Enter on the list behaves like pressing Next.
	 */
	private void onKeyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			nextButton.doClick();
		}
	}

	/**
	 * A double click picks the entry under the pointer on the first click, then presses Next on
	 * the second.
	 */
	private void onMouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2) {
			nextButton.doClick();
		}
	}

	/**
	 * Matches keys ignoring case and selects the first hit, scrolling it into view. A null key or
	 * no match falls back to the first entry; an empty list leaves the selection unchanged.
	 */
	private void findByKey(String key) {
		if (entries.size() == 0)
			return;
		if (key != null)
			for (int i = 0; i < entries.size(); i++) {
				if (getKey(i).equalsIgnoreCase(key)) {
					ScriptEntry entry = (ScriptEntry) entries.elementAt(i);
					list.setSelectedValue(entry, true);
					return;
				}
			}
		ScriptEntry entry = (ScriptEntry) entries.elementAt(0);
		list.setSelectedValue(entry, true);
	}

	/**
	 * Listeners hear every path to Next: the button, Enter, a double click and pressNext.
	 */
	public void addActionListener(ActionListener listener) {
		nextButton.addActionListener(listener);
	}

	/**
	 * Replaces all entries, reading each file as it is added. The initial selection of the first
	 * entry is made with logging suppressed, so it is not recorded as a click.
	 */
	public void load(String folder, String[] keys) {
		entries.removeAllElements();
		for (int i = 0; i < keys.length; i++) {
			Object item = new ScriptEntry(folder, keys[i]);
			entries.addElement(item);
		}
		ignoreEvents = true;
		if (!entries.isEmpty()) list.setSelectedValue(entries.elementAt(0), true);
		ignoreEvents = false;
	}

	public void focusList() {
		list.requestFocus();
	}

	/**
	 * The selection made here is not logged.
	 */
	public void selectByKey(String key) {
		ignoreEvents = true;
		findByKey(key);
		ignoreEvents = false;
	}

	/**
	 * Compares ids exactly; with no match it selects the first entry, and on an empty list it does
	 * nothing. For example, ids 7 and 9 with id 8 requested select the entry with id 7. The flag
	 * is cleared on both exits so later user clicks are logged again.
	 */
	public void selectById(long id) {
		if (entries.size() == 0)
			return;
		ignoreEvents = true;
		for (int i = 0; i < entries.size(); i++) {
			if (getId(i) == id) {
				list.setSelectedValue(entries.elementAt(i), true);
				ignoreEvents = false;
				return;
			}
		}
		list.setSelectedValue(entries.elementAt(0), true);
		ignoreEvents = false;
	}

	public String getSelectedKey() {
		int index = list.getSelectedIndex();
		return index == -1 ? null : getKey(index);
	}

	/**
	 * Returns -1 when nothing is selected, the same value readId gives an unreadable file.
	 */
	public long getSelectedId() {
		int index = list.getSelectedIndex();
		return index == -1 ? -1 : getId(index);
	}

	/**
	 * doClick runs the action listeners before returning, so any selection they change while the
	 * flag is raised is not logged.
	 */
	public void pressNext() {
		ignoreEvents = true;
		nextButton.doClick();
		ignoreEvents = false;
	}
	
	/**
	 * Only the heading colour follows the theme; the list and detail colours stay as set in
	 * initComponents.
	 */
	public void applyTheme(SkinDecorator theme) {
		headingLabel.setForeground(theme.stageFontColor);
	}
}
