package com.wildcrest.j2printerworks;

// Stands in for J2PrinterWorks' PageEject: a flowable that ends the page (it has no view).
public class PageEject extends J2Pageable {
}
