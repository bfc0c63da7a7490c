package com.wildcrest.j2printerworks;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

// Stands in for J2PrinterWorks' J2Printer: prints a job of J2Pageables (each from a new page) through java.awt.print,
// n-up, on the paper size (points), margins (inches) and orientation set, with job headers and footers for the
// pageables that have none, after a print preview (a modal dialog: Print asks the printer dialog).
// With the system property "j2printerworks.dir" set, there is no preview and no dialog: the sheets are printed
// as images page1.png, page2.png, ... (144 dpi) into that folder, which stands for the printer.
public class J2Printer extends J2Pageable implements Pageable, Printable {
	private final List<J2Pageable> pageables = new ArrayList<J2Pageable>();
	private List<Page> pages = new ArrayList<Page>();
	private String jobName = "J2Printer";
	private double paperWidth = 612, paperHeight = 792, leftMargin = 0.5, rightMargin = 0.5, topMargin = 0.5, bottomMargin = 0.5;
	private double previewScale = 0.75;
	private int nup = 1;
	private boolean separateThread = true, printDialogResponse = false;

	/** key: the vendor's licence key; nothing is checked here */
	public J2Printer(String key) {
		orientation = PageFormat.PORTRAIT;
	}

	public void addPageable(J2Pageable pageable) { pageables.add(pageable); }
	public void clearPageable() { pageables.clear(); }
	public void setNup(int nup) { this.nup = Math.max(1, nup); }
	public void setPrintJobName(String name) { jobName = name; }
	public void setPaperSize(double width, double height) { paperWidth = width; paperHeight = height; }
	public double getPaperWidth() { return paperWidth; }
	public double getPaperHeight() { return paperHeight; }
	public int getOrientation() { return orientation; }
	public double getLeftMargin() { return leftMargin; }
	public void setLeftMargin(double inches) { leftMargin = inches; }
	public double getRightMargin() { return rightMargin; }
	public void setRightMargin(double inches) { rightMargin = inches; }
	public double getTopMargin() { return topMargin; }
	public void setTopMargin(double inches) { topMargin = inches; }
	public double getBottomMargin() { return bottomMargin; }
	public void setBottomMargin(double inches) { bottomMargin = inches; }
	public void setPreviewScale(double scale) { previewScale = scale; }
	public void setSeparateThread(boolean separate) { separateThread = separate; }
	/** true when the last preview ended in printing */
	public boolean isPrintDialogResponse() { return printDialogResponse; }

	public void showPrintPreviewDialog(Component parent) {
		printDialogResponse = false;
		pages = layout();
		if (System.getProperty("j2printerworks.dir") != null) {
			printDialogResponse = true;
			print(null);
			return;
		}
		Window owner = parent == null || parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
		final JDialog dialog = new JDialog(owner, "Print Preview: " + jobName, Dialog.ModalityType.APPLICATION_MODAL);
		JPanel sheets = new JPanel() {
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				Graphics2D g2 = (Graphics2D) g.create();
				g2.scale(previewScale, previewScale);
				for (int i = 0; i < getNumberOfPages(); i++) {
					PageFormat pf = getPageFormat(i);
					g2.setColor(Color.white);
					g2.fill(new Rectangle2D.Double(10, 10, pf.getWidth(), pf.getHeight()));
					Graphics2D sheet = (Graphics2D) g2.create();
					sheet.translate(10 + pf.getImageableX(), 10 + pf.getImageableY());
					paintSheet(sheet, i, pf);
					sheet.dispose();
					g2.translate(0, pf.getHeight() + 10);
				}
				g2.dispose();
			}
		};
		sheets.setBackground(Color.gray);
		sheets.setPreferredSize(new Dimension((int) ((Math.max(paperWidth, paperHeight) + 20) * previewScale),
				(int) (getNumberOfPages() * (Math.max(paperWidth, paperHeight) + 10) * previewScale + 10)));
		JButton print = new JButton("Print"), close = new JButton("Close");
		print.addActionListener(e -> {
			PrinterJob job = PrinterJob.getPrinterJob();
			if (job.printDialog()) {
				printDialogResponse = true;
				dialog.dispose();
				print(job);
			}
		});
		close.addActionListener(e -> dialog.dispose());
		JPanel buttons = new JPanel();
		buttons.add(print);
		buttons.add(close);
		dialog.add(new JScrollPane(sheets), BorderLayout.CENTER);
		dialog.add(buttons, BorderLayout.SOUTH);
		dialog.setSize(700, 800);
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}

	/** prints to the job's printer, or into the folder of "j2printerworks.dir" when job is null */
	private void print(final PrinterJob job) {
		Runnable work = () -> {
			try {
				if (job == null) {
					for (int i = 0; i < getNumberOfPages(); i++) {
						PageFormat pf = getPageFormat(i);
						BufferedImage image = new BufferedImage((int) pf.getWidth() * 2, (int) pf.getHeight() * 2, BufferedImage.TYPE_INT_RGB);
						Graphics2D g = image.createGraphics();
						g.setColor(Color.white);
						g.fillRect(0, 0, image.getWidth(), image.getHeight());
						g.scale(2, 2);
						print(g, pf, i);
						g.dispose();
						ImageIO.write(image, "png", new File(System.getProperty("j2printerworks.dir"), "page" + (i + 1) + ".png"));
					}
					return;
				}
				job.setJobName(jobName);
				job.setPageable(this);
				job.print();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		};
		if (separateThread)
			new Thread(work, jobName).start();
		else
			work.run();
	}

	public int getNumberOfPages() { return (pages.size() + nup - 1) / nup; }
	public PageFormat getPageFormat(int sheet) { return pages.get(sheet * nup).format; }
	public Printable getPrintable(int sheet) { return this; }

	public int print(Graphics g, PageFormat pf, int sheet) {
		if (sheet >= getNumberOfPages())
			return NO_SUCH_PAGE;
		Graphics2D g2 = (Graphics2D) g;
		g2.translate(pf.getImageableX(), pf.getImageableY());
		paintSheet(g2, sheet, pf);
		return PAGE_EXISTS;
	}

	/** the nup pages of a sheet in a grid of cells */
	private void paintSheet(Graphics2D g, int sheet, PageFormat pf) {
		int cols = (int) Math.ceil(Math.sqrt(nup)), rows = (nup + cols - 1) / cols;
		double w = pf.getImageableWidth() / cols, h = pf.getImageableHeight() / rows;
		for (int i = 0; i < nup && sheet * nup + i < pages.size(); i++) {
			Page page = pages.get(sheet * nup + i);
			double pw = page.format.getImageableWidth(), ph = page.format.getImageableHeight();
			double s = Math.min(w / pw, h / ph);
			Graphics2D cell = (Graphics2D) g.create();
			cell.translate((i % cols) * w, (i / cols) * h);
			cell.scale(s, s);
			cell.clip(new Rectangle2D.Double(0, 0, pw, ph));
			cell.setColor(Color.black);
			J2Pageable p = page.owner;
			double top = band(heads(p), headStyle(p), headFont(p)), bottom = band(foots(p), footStyle(p), footFont(p));
			drawText(cell, heads(p), headStyle(p), headFont(p), 0, pw, page);
			drawText(cell, foots(p), footStyle(p), footFont(p), ph - bottom + footFont(p).getSize2D() * 0.5, pw, page);
			cell.translate(0, top);
			for (Slice slice : page.slices)
				slice.paint(cell);
			cell.dispose();
		}
	}

	private List<Page> layout() {
		List<Page> result = new ArrayList<Page>();
		for (J2Pageable p : pageables) {
			PageFormat pf = new PageFormat();
			pf.setOrientation(p.orientation >= 0 ? p.orientation : orientation);
			// margins of the page as read: on landscape paper its top is the paper's left side
			double[] m = pf.getOrientation() == PageFormat.LANDSCAPE ? new double[] { topMargin, rightMargin, bottomMargin, leftMargin }
					: new double[] { leftMargin, topMargin, rightMargin, bottomMargin };
			Paper paper = new Paper();
			paper.setSize(paperWidth, paperHeight);
			paper.setImageableArea(m[0] * 72, m[1] * 72, paperWidth - (m[0] + m[2]) * 72, paperHeight - (m[1] + m[3]) * 72);
			pf.setPaper(paper);
			double body = pf.getImageableHeight() - band(heads(p), headStyle(p), headFont(p))
					- band(foots(p), footStyle(p), footFont(p));
			List<List<Slice>> cut = p.paginate(pf.getImageableWidth(), body);
			for (int i = 0; i < cut.size(); i++)
				result.add(new Page(p, pf, cut.get(i), i + 1, cut.size()));
		}
		return result;
	}

	private String[][] heads(J2Pageable p) { return filled(p.header) ? p.header : header; }
	private String[][] foots(J2Pageable p) { return filled(p.footer) ? p.footer : footer; }
	private int headStyle(J2Pageable p) { return Math.min(1, Math.max(0, p.headerStyle >= 0 ? p.headerStyle : headerStyle)); }
	private int footStyle(J2Pageable p) { return Math.min(1, Math.max(0, p.footerStyle >= 0 ? p.footerStyle : footerStyle)); }
	private Font headFont(J2Pageable p) { return p.headerFont != null ? p.headerFont : headerFont != null ? headerFont : new Font("Serif", Font.PLAIN, 10); }
	private Font footFont(J2Pageable p) { return p.footerFont != null ? p.footerFont : footerFont != null ? footerFont : new Font("Serif", Font.PLAIN, 10); }

	private static boolean filled(String[][] text) {
		for (String[] line : text)
			for (String s : line)
				if (s != null && s.length() > 0)
					return true;
		return false;
	}

	/** height of a header or footer: its lines and a gap, none without text */
	private static double band(String[][] text, int style, Font font) {
		return filled(text) ? (style + 1) * font.getSize2D() * 1.3 + font.getSize2D() * 0.5 : 0;
	}

	private static void drawText(Graphics2D g, String[][] text, int style, Font font, double y, double width, Page page) {
		g.setFont(font);
		FontMetrics fm = g.getFontMetrics();
		for (int i = 0; i <= style; i++)
			for (int k = 0; k < 3; k++) {
				String s = format(text[i][k], page.number, page.count);
				double x = k == 0 ? 0 : k == 1 ? (width - fm.stringWidth(s)) / 2 : width - fm.stringWidth(s);
				g.drawString(s, (float) x, (float) (y + i * font.getSize2D() * 1.3 + fm.getAscent()));
			}
	}

	private static String format(String text, int number, int count) {
		if (text == null)
			return "";
		Matcher m = Pattern.compile("\\|\\|\\|(.*?)\\|\\|\\|").matcher(text);
		StringBuffer b = new StringBuffer();
		while (m.find())
			m.appendReplacement(b, Matcher.quoteReplacement(new SimpleDateFormat(m.group(1)).format(new Date())));
		m.appendTail(b);
		return b.toString().replace("###", "" + number).replace("@@@", "" + count);
	}

	private static class Page {
		final J2Pageable owner;
		final PageFormat format;
		final List<Slice> slices;
		final int number, count;

		Page(J2Pageable owner, PageFormat format, List<Slice> slices, int number, int count) {
			this.owner = owner;
			this.format = format;
			this.slices = slices;
			this.number = number;
			this.count = count;
		}
	}
}
