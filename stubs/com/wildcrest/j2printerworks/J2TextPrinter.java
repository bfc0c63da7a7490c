package com.wildcrest.j2printerworks;

import java.awt.Component;
import java.awt.Point;
import java.awt.geom.Rectangle2D;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

// Stands in for J2PrinterWorks' J2TextPrinter: prints a text pane wrapped to the page width, pages ending between lines.
public class J2TextPrinter extends J2Pageable {
	private JTextComponent pane;

	public void setPane(JTextComponent pane) {
		this.pane = pane;
	}

	Component view(double width) {
		pane.setSize((int) width, Short.MAX_VALUE);
		pane.setSize((int) width, pane.getPreferredSize().height);
		return pane;
	}

	int breakAt(Component c, int from, int y) {
		try {
			Rectangle2D line = pane.modelToView2D(pane.viewToModel2D(new Point(0, y)));
			return line != null && line.getMaxY() > y ? (int) line.getY() : y;
		} catch (BadLocationException e) {
			return y;
		}
	}
}
