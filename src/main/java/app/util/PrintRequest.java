/*
 * Describes one request against a Zipper source. Each factory fills a different set of fields,
 * callers read them through the getters, and getMode tells the kinds apart.
 */
package app.util;

import java.io.File;

public class PrintRequest {

	/**
	 * Mode codes stored in mode; requests built by forFile or forName keep the default of 0.
	 */
	public static int newMode = 1;
	public static int byteMode = 2;
	private int mode = 0;
	private File file = null;
	private int start = 0;
	private int count = 0;
	private String name = null;
	private String[] names;
	private Zipper source;

	public PrintRequest(Zipper source) {
		this.source = source;  
	}
	
	public static PrintRequest forNew(Zipper source) {
		PrintRequest request = new PrintRequest(source);
		request.mode = PrintRequest.newMode;
		return request;
	}
	
	public static PrintRequest forNames(Zipper source, String[] names) {
		PrintRequest request = new PrintRequest(source);
		request.mode = PrintRequest.byteMode;
		request.names = names;
		return request;
	}
	
	/**
	 * Only this factory sets start and count, so other requests report 0 for both and a null file.
	 */
	public static PrintRequest forFile(Zipper source, File file, int start, int count) {
		PrintRequest request = new PrintRequest(source);
		request.file = file;
		request.start = start;
		request.count = count;
		return request;
	}
	
	public static PrintRequest forName(Zipper source, String name) {
		PrintRequest request = new PrintRequest(source);
		request.name = name;
		return request;
	}
	
	public int getCount() {
		return count;
	}

	public int getStart() {
		return start;
	}
	
	public File getFile() {
		return file;
	}

	public int getMode() {
		return mode;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Returns the array passed to forNames itself, or null for any other kind of request.
	 */
	public String[] getNames() {
		return names;
	}
	
	public Zipper getSource() {
		return source;
	}

}
