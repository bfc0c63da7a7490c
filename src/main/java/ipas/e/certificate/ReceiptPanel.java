/*
 * Lays out a printable proof-of-purchase receipt on a white background and prints it through the
 * session's report printer. The constructor builds the components with placeholder text, stamps
 * today's date in the full date style and keeps the session's printer. Callers then fill in the
 * purchase with showDetails, setNoteText and setHeaderText, and call printReceipt, which hands
 * this panel to the printer as a page and opens a print preview. Construction errors are printed
 * and swallowed.
 */
package ipas.e.certificate;

import app.util.ReportPrinter;
import ipas.licensing.AnalyzerSession;
import ui.layout.AlignedLayout;

import com.wildcrest.j2printerworks.J2PanelPrinter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class ReceiptPanel extends JPanel
{
	/**
	 * Taken from the session in the constructor and used only by printReceipt.
	 */
	private ReportPrinter printJob;
	private ImageIcon logo;
	private JLabel headerLabel = new JLabel();
	private JPanel detailsPanel = new JPanel();
	private BorderLayout mainLayout = new BorderLayout();
	private AlignedLayout detailsLayout = new AlignedLayout();
	private JLabel reinstallLabel = new JLabel();
	private JLabel logoLabel = new JLabel();
	/**
	 * Read-only wrapped text that shows the first argument of showDetails.
	 */
	private JTextArea cardInfoArea = new JTextArea();
	private JLabel invoiceLabel = new JLabel();
	private JLabel descriptionLabel = new JLabel();
	private JLabel dateLabel = new JLabel();
	private JLabel expireLabel = new JLabel();
	private JPanel leftPanel = new JPanel();
	private BorderLayout leftLayout = new BorderLayout();
	private JPanel dateInvoicePanel = new JPanel();
	private AlignedLayout dateInvoiceLayout = new AlignedLayout();
	private JLabel purchaseTitleLabel = new JLabel();
	private JLabel priceLabel = new JLabel();
	private JPanel rightPanel = new JPanel();
	private BorderLayout rightLayout = new BorderLayout();
	/**
	 * Read-only wrapped text filled by setNoteText; its 192-pixel minimum height is larger than
	 * its 160-pixel preferred height.
	 */
	private JTextArea noteArea = new JTextArea();

	public ReceiptPanel(AnalyzerSession ses)
	{
		try
		{
			// Loaded before buildLayout, which assigns it to logoLabel.
			logo = new ImageIcon(ses.getSkinDecorator().getBaseSkinPath() + "Pyware.whiteback.smaller.jpg");
			buildLayout();
			DateFormat df = DateFormat.getDateInstance(DateFormat.FULL);
			// Set after buildLayout, which would otherwise put the "date" placeholder back on this
			// label.
			dateLabel.setText(df.format(new Date(System.currentTimeMillis())));
			printJob = ses.getReportPrinter();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void buildLayout() throws Exception
	{
		this.setLayout(mainLayout);
		headerLabel.setBorder(BorderFactory.createLineBorder(Color.black));
		headerLabel.setHorizontalAlignment(SwingConstants.CENTER);
		// This default text names the program; setHeaderText can replace it.
		headerLabel.setText("This is your " + ipas.AppConstants.fullProgramName + " proof of purchase.");
		detailsPanel.setLayout(detailsLayout);
		reinstallLabel.setFont(new java.awt.Font("Monospaced", 1, 14));
		reinstallLabel.setHorizontalAlignment(SwingConstants.LEFT);
		reinstallLabel.setText("(reinstall code)");
		logoLabel.setIcon(logo);
		logoLabel.setText("");
		cardInfoArea.setFont(new java.awt.Font("Dialog", 1, 12));
		cardInfoArea.setPreferredSize(new Dimension(250, 160));
		cardInfoArea.setEditable(false);
		cardInfoArea.setText("(card info)");
		cardInfoArea.setLineWrap(true);
		cardInfoArea.setWrapStyleWord(true);
		this.setBackground(Color.white);
		invoiceLabel.setFont(new java.awt.Font("Dialog", 1, 12));
		invoiceLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		invoiceLabel.setText("(invoice Num)");
		descriptionLabel.setFont(new java.awt.Font("Dialog", 1, 12));
		descriptionLabel.setText("(desc1)");
		dateLabel.setFont(new java.awt.Font("Dialog", 1, 12));
		dateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		dateLabel.setText("date");
		expireLabel.setFont(new java.awt.Font("Dialog", 1, 12));
		expireLabel.setText("(expire)");
		leftPanel.setLayout(leftLayout);
		dateInvoicePanel.setLayout(dateInvoiceLayout);
		purchaseTitleLabel.setFont(new java.awt.Font("Dialog", 1, 12));
		purchaseTitleLabel.setText("Purchase:");
		priceLabel.setFont(new java.awt.Font("Dialog", 1, 12));
		priceLabel.setText("(price)");
		leftPanel.setOpaque(false);
		detailsPanel.setOpaque(false);
		dateInvoicePanel.setOpaque(false);
		detailsLayout.setAlignment(0);
		rightPanel.setLayout(rightLayout);
		noteArea.setFont(new java.awt.Font("Dialog", 1, 12));
		noteArea.setMinimumSize(new Dimension(250, 192));
		noteArea.setPreferredSize(new Dimension(250, 160));
		noteArea.setEditable(false);
		noteArea.setLineWrap(true);
		noteArea.setWrapStyleWord(true);
		rightPanel.setMinimumSize(new Dimension(500, 16));
		rightPanel.setOpaque(false);
		rightPanel.setPreferredSize(new Dimension(500, 160));
		// detailsPanel receives, in this order, the logo and date row, the card and note row, the
		// purchase lines and finally the reinstallation code.
		detailsPanel.add(leftPanel, null);
		detailsPanel.add(rightPanel, null);
		detailsPanel.add(purchaseTitleLabel, null);
		detailsPanel.add(descriptionLabel, null);
		detailsPanel.add(expireLabel, null);
		detailsPanel.add(priceLabel, null);
		detailsPanel.add(reinstallLabel, null);
		this.add(headerLabel, BorderLayout.NORTH);
		this.add(detailsPanel, BorderLayout.CENTER);
		leftPanel.add(dateInvoicePanel, BorderLayout.CENTER);
		dateInvoicePanel.add(dateLabel, null);
		dateInvoicePanel.add(invoiceLabel, null);
		leftPanel.add(logoLabel, BorderLayout.WEST);
		rightPanel.add(cardInfoArea, BorderLayout.WEST);
		rightPanel.add(noteArea, BorderLayout.EAST);
	}

	/**
	 * Fills every detail field at once. A null regCode or expire hides that line. The other lines
	 * are always shown, and string concatenation would print a null argument as "null".
	 */
	public void showDetails(String ccCompany, String cost, String expire, String description, String regCode, String invoiceNum)
	{
		// Visibility is decided before the text is set, so a hidden line still gets text such as
		// "Your Reinstallation Code: null"; it is simply not shown.
		reinstallLabel.setVisible((regCode != null));
		expireLabel.setVisible((expire != null));

		reinstallLabel.setText("Your Reinstallation Code: " + regCode);
		cardInfoArea.setText(ccCompany);
		invoiceLabel.setText("Invoice #" + invoiceNum);
		// The leading spaces indent the description, expiry and price under the "Purchase:"
		// heading.
		descriptionLabel.setText("       " + description);
		expireLabel.setText("       Operational until " + expire);
		priceLabel.setText("       Price: " + cost);
	}

	public void setNoteText(String s)
	{
		noteArea.setText(s);
	}

	public void setHeaderText(String s)
	{
		headerLabel.setText(s);
	}

	/**
	 * Opens a print preview instead of printing directly; any failure from the printer is printed
	 * and swallowed.
	 */
	public void printReceipt()
	{
		try
		{
			printJob.startJob(ipas.AppConstants.fullProgramName + " Purchase Receipt");
			printJob.setPreviewScale(1.0);
			J2PanelPrinter jpp = new J2PanelPrinter();
			// This panel itself is handed to the printer as the page to render.
			jpp.setPanel(this);
			printJob.addPageable(jpp);
			printJob.showPrintPreview(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
