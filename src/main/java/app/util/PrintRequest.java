package app.util;

import java.io.File;

public class PrintRequest {

	public static int newMode = 1;
	public static int byteMode = 2;
	private int mode = 0;
	private File file = null;
	private int start = 0;
	private int count = 0;
	private String name = null;
	private String[] names;
	private TrackParams source;

	public PrintRequest(TrackParams source) {
		this.source = source;  
	}
	
	public static PrintRequest forNew(TrackParams source) {
		PrintRequest request = new PrintRequest(source);
		request.mode = PrintRequest.newMode;
		return request;
	}
	
	public static PrintRequest forNames(TrackParams source, String[] names) {
		PrintRequest request = new PrintRequest(source);
		request.mode = PrintRequest.byteMode;
		request.names = names;
		return request;
	}
	
	public static PrintRequest forFile(TrackParams source, File file, int start, int count) {
		PrintRequest request = new PrintRequest(source);
		request.file = file;
		request.start = start;
		request.count = count;
		return request;
	}
	
	public static PrintRequest forName(TrackParams source, String name) {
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
	
	public String[] getNames() {
		return names;
	}
	
	public TrackParams getSource() {
		return source;
	}

}
