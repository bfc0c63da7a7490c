package com.wildcrest.j2printerworks;

import java.util.ArrayList;
import java.util.List;

// Stands in for J2PrinterWorks' J2FlowPrinter: prints its flowables one below the other across pages, under its own
// headers and footers; a PageEject starts a new page.
public class J2FlowPrinter extends J2Pageable {
	private final List<J2Pageable> flowables = new ArrayList<J2Pageable>();

	public void addFlowable(J2Pageable flowable) {
		flowables.add(flowable);
	}

	List<J2Pageable> parts() {
		List<J2Pageable> all = new ArrayList<J2Pageable>();
		for (J2Pageable f : flowables)
			all.addAll(f.parts());
		return all;
	}
}
