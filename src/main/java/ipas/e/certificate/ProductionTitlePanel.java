/*
 * Builds a fixed 720x540 title card for a production: a left column with the title, a "performed
 * by" line, the name and one centred label per description line, and a right column with an icon
 * above a print date and a credit line. The constructor loads the icon, lays out all components
 * with placeholder text, then overwrites that text from the "Wizard" section of the settings and
 * the supplied name. Any exception during construction is printed and swallowed, which can leave
 * the panel partly built.
 */
package ipas.e.certificate;

import app.util.IniFile;
import ipas.licensing.SkinDecorator;
import ui.layout.AlignedLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
*This is the component that shows you your production info
*/
public class ProductionTitlePanel extends JPanel
{
	/**
	 * Read only by populateText, so it must be assigned before that call.
	 */
	private IniFile settings;
	private String productionName;
	private ImageIcon background;

	JLabel titleLabel = new JLabel();
	JPanel performersPanel = new JPanel();
	AlignedLayout performersLayout = new AlignedLayout();
	JLabel nameLabel = new JLabel();
	JLabel performedByLabel = new JLabel();
	/**
	 * Puts 20 pixels of space above the description labels.
	 */
	Border topBorder = BorderFactory.createEmptyBorder(20, 0, 0, 0);
	JPanel footerPanel = new JPanel();
	JPanel headerPanel = new JPanel();
	AlignedLayout headerLayout = new AlignedLayout();
	JLabel createdLabel = new JLabel();
	JLabel printDateLabel = new JLabel();
	JPanel bottomPanel = new JPanel();
	JPanel centerPanel = new JPanel();
	BorderLayout mainLayout = new BorderLayout();
	AlignedLayout bottomLayout = new AlignedLayout();
	JLabel iconLabel = new JLabel();
	AlignedLayout centerLayout = new AlignedLayout();
	/**
	 * Its two columns hold headerPanel and footerPanel side by side, 80 pixels apart.
	 */
	GridLayout gridLayout = new GridLayout();

	public ProductionTitlePanel(SkinDecorator sd, IniFile settings, String pname)
	{
		super();
		try
		{
			// Loaded before buildLayout, which hands this icon to iconLabel.
			background =	new ImageIcon(sd.getBaseSkinPath() + "Pyware.whiteback.smallest.jpg");
			buildLayout();
			this.settings = settings;
			this.productionName = pname;
			// Runs after buildLayout so the real title, date and name replace its placeholder text
			// instead of being replaced by it, and after the two fields above are set because it
			// reads both.
			populateText();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

	}
	private void buildLayout()throws Exception
	{
		this.setLayout(gridLayout);
		// Style 1 is Font.BOLD; later lines use 0 for plain and 2 for italic.
		titleLabel.setFont(new java.awt.Font("Dialog", 1, 18));
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		titleLabel.setText("Production Title");
		performersPanel.setLayout(performersLayout);
		nameLabel.setFont(new java.awt.Font("Dialog", 1, 18));
		nameLabel.setHorizontalAlignment(SwingConstants.CENTER);
		nameLabel.setText("name");
		performedByLabel.setFont(new java.awt.Font("Dialog", 0, 14));
		performedByLabel.setHorizontalAlignment(SwingConstants.CENTER);
		performedByLabel.setText("performed by");
		this.setOpaque(true);
		this.setPreferredSize(new Dimension(720, 540));
		performersPanel.setBorder(topBorder);
		performersPanel.setOpaque(false);
		headerPanel.setLayout(headerLayout);
		headerLayout.setAlignment(1);
		createdLabel.setFont(new java.awt.Font("Dialog", 2, 10));
		createdLabel.setHorizontalAlignment(SwingConstants.CENTER);
		createdLabel.setText("Created using Pyware 3D.");
		footerPanel.setLayout(mainLayout);
		printDateLabel.setFont(new java.awt.Font("Dialog", 2, 10));
		printDateLabel.setHorizontalAlignment(SwingConstants.CENTER);
		printDateLabel.setText("print date");
		bottomPanel.setLayout(bottomLayout);
		iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
		iconLabel.setText("");
		iconLabel.setIcon(background);
		centerPanel.setLayout(centerLayout);
		centerLayout.setAlignment(1);
		headerPanel.setOpaque(false);
		footerPanel.setOpaque(false);
		bottomPanel.setOpaque(false);
		centerPanel.setOpaque(false);
		gridLayout.setColumns(2);
		gridLayout.setHgap(80);
		headerPanel.add(titleLabel, null);
		headerPanel.add(performedByLabel, null);
		headerPanel.add(nameLabel, null);
		headerPanel.add(performersPanel, null);
		this.add(headerPanel, null);
		this.add(footerPanel, null);
		bottomPanel.add(printDateLabel, null);
		bottomPanel.add(createdLabel, null);
		// The date and credit lines sit at the bottom of the right column, and the icon fills the
		// space above them.
		footerPanel.add(bottomPanel, BorderLayout.SOUTH);
		footerPanel.add(centerPanel, BorderLayout.CENTER);
		centerPanel.add(iconLabel, null);
	}
	/**
	 * Each call appends one plain 14-point centred label, so description lines stack in the order
	 * they are added.
	 */
	private void addDescriptionLine(String text)
	{
		JLabel label = new JLabel();
		label.setFont(new java.awt.Font("Dialog", 0, 14));
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setText(text);
		performersPanel.add(label);
	}
	private void populateText()
	{
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
		// Uses the default locale's medium date style for the current day.
		printDateLabel.setText("Printed " + df.format(new Date(System.currentTimeMillis())));
		titleLabel.setText(settings.getValue("Wizard", "Title", "Untitled Production"));
		// The appended newline makes the last line end like the others, so the loop also emits it:
		// "A\nB" gives the pieces "A" and "B", an empty description gives one empty label, and
		// consecutive newlines give empty labels between them.
		String rawTxt = settings.getValue("Wizard", "Description", "") + '\n';
		int aindex = 0;
		int lindex = rawTxt.indexOf('\n');
		while (lindex != -1)
		{
			String line = rawTxt.substring(aindex, lindex);
			// Skips past the newline so the next search starts on the following line.
			aindex = lindex + 1;
			lindex = rawTxt.indexOf('\n', aindex);
			addDescriptionLine(line);
		}
		nameLabel.setText(productionName);
	}
}
