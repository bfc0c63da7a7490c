package com.wildcrest.j2printerworks;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;

import javax.swing.JPanel;
import javax.swing.JTable;

// Stands in for J2PrinterWorks' J2TablePrinter: prints a table under its header, shrunk to the page width,
// pages ending between rows.
public class J2TablePrinter extends J2Pageable {
	private final JTable table;

	public J2TablePrinter(JTable table) {
		this.table = table;
	}

	Component view(double width) {
		JPanel all = new JPanel(new BorderLayout());
		all.add(table.getTableHeader(), BorderLayout.NORTH);
		all.add(table, BorderLayout.CENTER);
		return laidOut(all);
	}

	int breakAt(Component c, int from, int y) {
		int header = table.getTableHeader().getHeight();
		int row = table.rowAtPoint(new Point(0, y - header));
		return row < 0 ? (y < header ? 0 : y) : table.getCellRect(row, 0, true).y + header;
	}
}
