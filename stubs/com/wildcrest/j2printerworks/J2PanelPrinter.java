package com.wildcrest.j2printerworks;

import java.awt.Component;

// Stands in for J2PrinterWorks' J2PanelPrinter: prints a panel (laid out at its preferred size when it is not on
// screen). Page rule 0: at its size, shrunk to the page width, cut across pages when taller; 1 (the default): shrunk
// to fit one page; other rules: scaled to fill one page.
public class J2PanelPrinter extends J2Pageable {
	private Component panel;
	private int pageRule = 1;

	public J2PanelPrinter() {
	}

	public J2PanelPrinter(Component panel) {
		this.panel = panel;
	}

	public void setPanel(Component panel) {
		this.panel = panel;
	}

	public void setPageRule(int rule) {
		pageRule = rule;
	}

	Component view(double width) {
		return laidOut(panel);
	}

	double scale(Component c, double width, double height) {
		double fit = Math.min(width / c.getWidth(), height / c.getHeight());
		return pageRule == 0 ? super.scale(c, width, height) : pageRule == 1 ? Math.min(1, fit) : fit;
	}
}
