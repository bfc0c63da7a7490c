/*
 * Builds a panel for printing a performance assessment, with a title bar, a read-only performance
 * title, a free-text note, a graph option, and Cancel and Print buttons. The constructor reads a
 * base file name and title from the session's stats and hands the title bar to the skin decorator.
 * Print builds a LessonPanel from that base name, the note and the optional graph. It wraps the
 * panel in a paged printer with headers and footers and opens the session report printer's
 * preview. Outside code learns of either button through addPrintListener.
 */
package ipas.gui;

import app.util.ReportPrinter;

import com.wildcrest.j2printerworks.J2PanelPrinter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import app.gauge.ShadowLabel;
import app.gauge.SizedToggleButton;
import ui.layout.AlignedLayout;
import ui.layout.FormLayout;

import ipas.licensing.AnalyzerSession;
import ipas.licensing.SkinDecorator;
import ipas.ui.LessonPanel;
import ipas.ui.NoteStateSource;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class AppContext extends JPanel {
	private AnalyzerSession app;
	private Frame parentFrame;
	private JPanel northPanel = new JPanel();
	private BorderLayout mainLayout = new BorderLayout();
	
	private ShadowLabel titleBar = new ShadowLabel();
	private JPanel southPanel = new JPanel();
	private JPanel centerPanel = new JPanel();
	private JPanel buttonPanel = new JPanel();
	
	private BorderLayout southLayout = new BorderLayout();
	private SizedToggleButton printButton = new SizedToggleButton();
	private SizedToggleButton cancelButton = new SizedToggleButton();
	private AlignedLayout alignLayout = new AlignedLayout();
	private JPanel notePanel = new JPanel();
	private JLabel noteLabel = new JLabel();
	private JTextArea noteArea = new JTextArea();
	private BorderLayout noteLayout = new BorderLayout();
	private JPanel optionsPanel = new JPanel();
	private JLabel optionsLabel = new JLabel();
	private BorderLayout optionsLayout = new BorderLayout();
	private JPanel optionsBox = new JPanel();
	private JCheckBox includeGraphBox = new JCheckBox();
	private AlignedLayout optionsBoxLayout = new AlignedLayout();
	private Border emptyBorder;
	private Border etchedBorder;

	
	private String fileName;
	private JPanel performancePanel = new JPanel();
	private JLabel performanceLabel = new JLabel();
	private FormLayout performanceLayout = new FormLayout();
	private JTextField titleField = new JTextField();

	/**
	 * Any failure, including a null session, is caught and printed, and the panel is still
	 * returned. loadStrings must follow the app assignment because it reads the session stats.
	 */
	public AppContext(Frame owner, AnalyzerSession app) {
		try {
			initComponents();
			
			this.app = app;
			this.parentFrame = owner;

			loadStrings();
			attach(app.getSkinDecorator());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void initComponents() throws Exception {
		// Create the necessary borders.

		emptyBorder = BorderFactory.createEmptyBorder(0, 0, 0, 20);
		// An etched outline with a 4-pixel inner pad, used only on noteArea. emptyBorder adds 20
		// pixels on the right of centerPanel.
		etchedBorder = BorderFactory.createCompoundBorder(
			BorderFactory.createEtchedBorder(Color.white, 
				new Color(178, 178, 178)), 
			BorderFactory.createEmptyBorder(4, 4, 4, 4));
		
		setLayout(mainLayout);
		southPanel.setLayout(southLayout);
		printButton.setBorderPainted(false);
		printButton.setPreferredSize(new Dimension(100, 50));
		printButton.setText("Print");
		printButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onPrintAction(e);
			}
		});
		cancelButton.setBorderPainted(false);
		cancelButton.setPreferredSize(new Dimension(100, 50));
		cancelButton.setText("Cancel");
		titleBar.setText("Print a Performance Assessment");
		centerPanel.setLayout(alignLayout);
		noteLabel.setPreferredSize(new Dimension(80, 17));
		noteLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		noteLabel.setText("Note:  ");
		noteLabel.setVerticalAlignment(SwingConstants.TOP);
		noteArea.setBorder(etchedBorder);
		noteArea.setPreferredSize(new Dimension(59, 60));
		noteArea.setToolTipText("");
		notePanel.setLayout(noteLayout);
		optionsLabel.setPreferredSize(new Dimension(80, 17));
		optionsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		optionsLabel.setText("Options:  ");
		optionsPanel.setLayout(optionsLayout);
		optionsBox.setBackground(Color.white);
		optionsBox.setBorder(BorderFactory.createLoweredBevelBorder());
		optionsBox.setLayout(optionsBoxLayout);
		includeGraphBox.setOpaque(false);
		includeGraphBox.setFocusPainted(false);
		// Checked by default. buildPrinter reads the box only at print time.
		includeGraphBox.setSelected(true);
		includeGraphBox.setText("Include My Graph");
		alignLayout.setAlignment(1);
		centerPanel.setBorder(emptyBorder);
		centerPanel.setOpaque(false);
		setOpaque(false);
		northPanel.setOpaque(false);
		southPanel.setOpaque(false);
		buttonPanel.setOpaque(false);
		notePanel.setOpaque(false);
		optionsPanel.setOpaque(false);
		performanceLabel.setPreferredSize(new Dimension(80, 17));
		performanceLabel.setText("Performance:  ");
		performancePanel.setLayout(performanceLayout);
		performancePanel.setOpaque(false);
		// Not editable here, because loadStrings fills it from the session stats.
		titleField.setEditable(false);
		add(northPanel, BorderLayout.NORTH);
		northPanel.add(titleBar, null);
		add(southPanel, BorderLayout.SOUTH);
		southPanel.add(buttonPanel, BorderLayout.EAST);
		buttonPanel.add(cancelButton, null);
		buttonPanel.add(printButton, null);
		add(centerPanel, BorderLayout.CENTER);
		centerPanel.add(performancePanel, null);
		performancePanel.add(performanceLabel, null);
		performancePanel.add(titleField, null);
		centerPanel.add(notePanel, null);
		notePanel.add(noteLabel, BorderLayout.WEST);
		notePanel.add(noteArea, BorderLayout.CENTER);
		centerPanel.add(optionsPanel, null);
		optionsPanel.add(optionsLabel, BorderLayout.WEST);
		optionsPanel.add(optionsBox, BorderLayout.CENTER);
		optionsBox.add(includeGraphBox, null);
	}

	public void attach(SkinDecorator fonts) {
		fonts.applyStageFont(titleBar, 28);
	}

	public void setTitle(String value) {
		titleBar.setText(value);
	}

	/**
	 * The same listener goes on both Print and Cancel, so it must tell them apart by event source.
	 * Cancel has no other listener, so any reaction to it is left to listeners added here. The
	 * listener is also kept in actionListeners.
	 */
	public void addPrintListener(ActionListener listener) {
		printButton.addActionListener(listener);
		cancelButton.addActionListener(listener);
		actionListeners.addElement(listener);
	}

	/**
	 * Both values are read once, at construction. fileName is a base to which buildPrinter appends
	 * its suffixes.
	 */
	private void loadStrings() {
		fileName = app.getSessionStats().getString("Playlist Selection File");
		titleField.setText(app.getSessionStats().getString("Playlist Selection Title"));
	}

	private J2PanelPrinter buildPrinter() throws Exception {
		// What goes on each page?
		
		LessonPanel panel = new LessonPanel();
		// The suffix is appended with no dot added, so a stored base of "take1." gives "take1.dat"
		// here and "take1.png" for the graph.
		panel.showSession(NoteStateSource.fromFile(fileName+"dat"));
		
		if (includeGraphBox.isSelected())
			panel.setGraph(new ImageIcon(fileName+"png"));
		
		panel.setNotes(noteArea.getText());

		// Set the printing options
		
		J2PanelPrinter printer = new J2PanelPrinter();
		
		printer.setPanel(panel);
		printer.setOrientation(0);
		printer.setPageRule(1);
		printer.clearHeaders();
		printer.clearFooters();
		printer.setHeaderFont(new Font("Serif", Font.PLAIN, 14));
		printer.setLeftHeader(panel.getLesson());
		printer.setRightHeader(panel.getName());

		printer.setFooterFont(new Font("Serif", Font.PLAIN, 10));
		printer.setLeftFooter("iPAS Report");

		String date;

		// The pattern gives an abbreviated day name, abbreviated month and two-digit day, then a
		// 12-hour time with an AM/PM marker. It uses the default locale and time zone.
		date = new SimpleDateFormat("EEE, MMM dd 'at' hh:mm a").format(new Date(System.currentTimeMillis()));
		printer.setRightFooter("Printed " + date);
		
		return printer;
	}

	/**
	 * The job must be started before the pageable is added and the preview opened. Any exception,
	 * including one from buildPrinter, leads to a single broadcast message and no preview, and the
	 * exception itself is not logged.
	 */
	private void print() {
		try {
			ReportPrinter printer = app.getReportPrinter();
			
			printer.startJob("Performance Assessment");
			printer.addPageable(buildPrinter());
			printer.showPrintPreview(parentFrame);
		} catch (Exception ex) {
			app.broadcastText("Unable to print assessment report.");
		}
	}

	/**
	 * The Print button's own handler. It runs alongside any listener added through
	 * addPrintListener.
	 */
	void onPrintAction(ActionEvent event) {
		print();
	}

	/**
	 * This field is declared last, but it is still initialized before the constructor body runs,
	 * so addPrintListener can always append to it.
	 */
	private Vector	actionListeners = new Vector();
}
