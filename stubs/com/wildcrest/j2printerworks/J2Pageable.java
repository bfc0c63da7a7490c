package com.wildcrest.j2printerworks;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Stands in for J2PrinterWorks' J2Pageable: something printed on pages, with its own headers and footers
// ("###" page number, "@@@" page count, "|||pattern|||" today's date; header/footer style = last line used, 0 or 1).
// Here it is the base of the printers: its parts are laid out one below the other and cut into pages.
public abstract class J2Pageable {
	String[][] header = new String[2][3], footer = new String[2][3];
	Font headerFont, footerFont;
	int headerStyle = -1, footerStyle = -1, orientation = -1;

	public void setHeaderFont(Font font) { headerFont = font; }
	public void setFooterFont(Font font) { footerFont = font; }
	public void setHeaderStyle(int style) { headerStyle = style; }
	public void setFooterStyle(int style) { footerStyle = style; }
	public void setLeftHeader(String text) { header[0][0] = text; }
	public void setLeftHeader(int line, String text) { header[line][0] = text; }
	public void setCenterHeader(int line, String text) { header[line][1] = text; }
	public void setRightHeader(String text) { header[0][2] = text; }
	public void setLeftFooter(String text) { footer[0][0] = text; }
	public void setRightFooter(String text) { footer[0][2] = text; }
	public void clearHeaders() { header = new String[2][3]; }
	public void clearFooters() { footer = new String[2][3]; }
	/** PageFormat.LANDSCAPE (0) or PORTRAIT (1) */
	public void setOrientation(int orientation) { this.orientation = orientation; }

	/** the component printed for this part, laid out for the page width; null ends the page */
	Component view(double width) { return null; }

	/** the scale of the part on a page of the given size */
	double scale(Component c, double width, double height) { return Math.min(1, width / c.getWidth()); }

	/** where a page may end at or above y (component pixels); at or above from: nothing fits */
	int breakAt(Component c, int from, int y) { return y; }

	List<J2Pageable> parts() { return Collections.singletonList(this); }

	/** cuts the parts into pages of the given size */
	List<List<Slice>> paginate(double width, double height) {
		List<List<Slice>> pages = new ArrayList<List<Slice>>();
		List<Slice> page = new ArrayList<Slice>();
		double y = 0;
		for (J2Pageable part : parts()) {
			Component c = part.view(width);
			if (c == null) {
				if (!page.isEmpty()) {
					pages.add(page);
					page = new ArrayList<Slice>();
					y = 0;
				}
				continue;
			}
			double s = part.scale(c, width, height);
			int from = 0, h = c.getHeight();
			while (from < h) {
				int to = Math.min(h, from + (int) ((height - y) / s));
				if (to < h)
					to = part.breakAt(c, from, to);
				if (to <= from && y > 0) {
					pages.add(page);
					page = new ArrayList<Slice>();
					y = 0;
					continue;
				}
				if (to <= from)
					to = Math.min(h, from + Math.max(1, (int) (height / s)));
				page.add(new Slice(c, s, from, to, y));
				y += (to - from) * s;
				from = to;
				if (from < h) {
					pages.add(page);
					page = new ArrayList<Slice>();
					y = 0;
				}
			}
		}
		if (!page.isEmpty() || pages.isEmpty())
			pages.add(page);
		return pages;
	}

	/** sizes a component that is not on screen to its preferred size and lays it out */
	static Component laidOut(Component c) {
		if (c != null && !c.isShowing()) {
			if (c.getWidth() <= 0 || c.getHeight() <= 0)
				c.setSize(c.getPreferredSize());
			layout(c);
		}
		return c;
	}

	private static void layout(Component c) {
		c.doLayout();
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				layout(child);
	}

	/** rows from..to of a component, drawn at height y of the page body */
	static class Slice {
		final Component c;
		final double scale, y;
		final int from, to;

		Slice(Component c, double scale, int from, int to, double y) {
			this.c = c;
			this.scale = scale;
			this.from = from;
			this.to = to;
			this.y = y;
		}

		void paint(Graphics2D g) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.translate(0, y);
			g2.scale(scale, scale);
			g2.clipRect(0, 0, c.getWidth(), to - from);
			g2.translate(0, -from);
			c.printAll(g2);
			g2.dispose();
		}
	}
}
