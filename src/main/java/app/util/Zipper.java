package app.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.Timer;

/**
 * class Zipper
 * 
 * Unzip a zip file to a directory, either synchronously or
 * asynchronously in a background thread.<br>
 * Also creates a zip file from a list or folder of items.
 * 
 * PrintRequests are sent to listeners for each step of the unzipping process
 * (mainly for progress measurement).
 * 
 */
public class Zipper implements Runnable {
	public static String zipExtension = ".zip";
	private static final int BUFFER_SIZE = 2048;
	private String basePath = null;
	private Vector listeners = new Vector();
	private int totalEntries = -1;
	private int processed = 0;
	private Thread worker = null;
	private boolean shouldRun = true;
	private String sourceZip;
	private String destDir;

	/**
	 * tests for either slash or backslash
	 */
	private boolean endsWithSeparator(String path) {
		return path.endsWith("/") | path.endsWith(File.separator);
	}

	/**
	 * tests whether <code>path</code> resolves to a location within
	 * <code>folder</code>
	 */
	private boolean isWithin(String folder, String path) throws IOException {
		String root = new File(folder + File.separator).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		if (target.equals(root))
			return true;
		if (!root.endsWith(File.separator))
			root = root + File.separator;
		return target.startsWith(root);
	}

	public void setBasePath(String s) {
		basePath = s;
	}

	/**
	 * Expand contents of a zip archive to directory <code>toDir</code>. Will
	 * overwrite existing files without question.
	 */
	public String[] unzip(String zipFile, String toDir) throws Exception {
		sourceZip = zipFile;
		destDir = toDir;
		shouldRun = true;
		processed = 0;
		fireStarted();
		Vector names = new Vector();
		Exception ex = null;
		String dest = FileUtil.addExtension(toDir, zipExtension);
		BufferedOutputStream outputStream = null;
		BufferedInputStream inputStream = null;
		ZipFile zip = null;
		try {
			zip = new ZipFile(zipFile);
			this.totalEntries = zip.size();
			Enumeration e = zip.entries();
			while (e.hasMoreElements()) {
				File file;
				this.processed++;
				ZipEntry entry = (ZipEntry) e.nextElement();
				inputStream = new BufferedInputStream(zip.getInputStream(entry));
				byte[] data = new byte[BUFFER_SIZE];
				String path;
				String folder;
				if (FileUtil.isDirectory(dest))
					folder = dest;
				else
					folder = FileUtil.getParentPath(dest);
				path = folder + File.separator + entry.getName();
				if (!isWithin(folder, path))
					throw new IOException("Zip entry outside destination: "
							+ entry.getName());
				FileUtil.deleteFile(path);
				if (!endsWithSeparator(path)) {
					new File(path).getParentFile().mkdirs();
					file = new File(path);
					outputStream = new BufferedOutputStream(new FileOutputStream(
							file), BUFFER_SIZE);
					int count;
					while ((count = inputStream.read(data, 0, BUFFER_SIZE)) != -1) {
						outputStream.write(data, 0, count);
					}
					outputStream.flush();
					outputStream.close();
					file.setLastModified(entry.getTime());
				} else {
					file = new File(path);
					file.mkdirs();
				}
				inputStream.close();
				inputStream = null;
				outputStream = null;
				names.addElement(entry.getName());
				fireEntry(file);
			}
		} catch (Exception e) {
			ex = e;
		} finally {
			try {
				if (zip != null)
					zip.close();
				if (outputStream != null)
					outputStream.close();
				if (inputStream != null)
					inputStream.close();
			} catch (Exception ex2) {
			}
			if (ex != null)
				throw ex;
		}
		String[] reply = new String[names.size()];
		for (int i = 0; i < reply.length; i++)
			reply[i] = (String) names.elementAt(i);
		fireCompleted(reply);
		return reply;
	}

	/**
	 * Collect the elements in the list and zip them into a zip file. Note:
	 * doesn't cope with dir recursion
	 */
	public void zip(Vector targets, String fileName) throws Exception {
		String[] sources = new String[targets.size()];
		for (int i = 0; i < sources.length; i++)
			sources[i] = (String) targets.elementAt(i);
		zipFiles(sources, fileName);
	}

	/**
	 * Collect the contents from this path and zip them into a zip file. Will
	 * recurse to a depth of one
	 */
	public void zipPath(String basePath, String fileName) throws Exception {
		String[] sources = { basePath };
		if (FileUtil.isDirectory(basePath)) {
			sources = FileUtil.listFiles(basePath);
			// construct full names !!!
			for (int i = 0; i < sources.length; i++)
				sources[i] = basePath + File.separator + sources[i];
		}
		zipFiles(sources, fileName);
	}

	public void zipFiles(String[] paths, String fileName) throws Exception {
		Exception oops = null;
		String zipFileName = FileUtil.addExtension(fileName, zipExtension);
		FileInputStream inputStream = null;
		BufferedInputStream bufferedInput = null;
		ZipOutputStream zipOutput = null;
		FileUtil.deleteFile(zipFileName);
		FileOutputStream outputStream = new FileOutputStream(zipFileName);
		zipOutput = new ZipOutputStream(new BufferedOutputStream(outputStream));
		for (int i = 0; i < paths.length; i++) {
			try {
				String path = paths[i];
				boolean ignore = false;
				bufferedInput = null;
				if (basePath != null)
					ignore = FileUtil.getFileName(path).startsWith(basePath);
				if (ignore)
					continue;
				String name = FileUtil.getFileName(path);
				File file = new File(path);
				inputStream = new FileInputStream(file);
				bufferedInput = new BufferedInputStream(inputStream,
						BUFFER_SIZE);
				ZipEntry entry = new ZipEntry(name);
				entry.setTime(file.lastModified());
				zipOutput.putNextEntry(entry);
				byte[] data = new byte[BUFFER_SIZE];
				int count;
				while ((count = bufferedInput.read(data, 0, BUFFER_SIZE)) != -1) {
					zipOutput.write(data, 0, count);
				}
			} catch (Exception ex) {
				oops = ex;
			} finally {
				try {
					if (bufferedInput != null)
						bufferedInput.close();
				} catch (Exception ex) {
				}
				if (oops != null)
					throw oops;
			}
		}
		if (zipOutput != null)
			zipOutput.close();
	}

	/***************************************************************************
	 * Feedback mechanism.
	 **************************************************************************/
	public void addListener(ItemChangeListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ItemChangeListener listener) {
		listeners.remove(listener);
	}

	public void fireStarted() {
		final PrintRequest value = PrintRequest.forNew(this);
		Timer timer = new Timer(1, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < listeners.size(); i++) {
					((ItemChangeListener) listeners.elementAt(i)).onAdd(value);
				}
			}
		});
		timer.setRepeats(false);
		timer.start();
	}

	public void fireCompleted(String[] names) {
		final PrintRequest value = PrintRequest.forNames(this, names);
		Timer timer = new Timer(1, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < listeners.size(); i++) {
					((ItemChangeListener) listeners.elementAt(i)).onAdd(value);
				}
			}
		});
		timer.setRepeats(false);
		timer.start();
	}

	public void fireFileDone(String name) {
		final PrintRequest value = PrintRequest.forName(this, name);
		Timer timer = new Timer(1, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < listeners.size(); i++) {
					((ItemChangeListener) listeners.elementAt(i))
							.onRemove(value);
				}
			}
		});
		timer.setRepeats(false);
		timer.start();
	}

	public void fireEntry(File path) {
		final PrintRequest value = PrintRequest.forFile(this, path,
				this.processed, totalEntries);
		Timer timer = new Timer(1, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < listeners.size(); i++) {
					((ItemChangeListener) listeners.elementAt(i))
							.onUpdate(value);
				}
			}
		});
		timer.setRepeats(false);
		timer.start();
	}

	/***************************************************************************
	 * Thread machinery
	 **************************************************************************/

	/**
	 * Do this work in the background, overwriting files without testing,
	 * ignoring errors. (Runnable interface)
	 */
	public void run() {
		if (shouldRun)
			try {
				unzip(sourceZip, destDir);
			} catch (Exception ex) {
			}
		worker = null;
	}

	/**
	 * Start work in the background, overwriting files without testing,
	 * ignoring errors.
	 */
	public void startAsync(String zipFile, String toDir) {
		shouldRun = true;
		sourceZip = zipFile;
		destDir = toDir;
		worker = new Thread(this);
		worker.setName("Zipper");
		worker.start();
	}

	public String getSourceZip() {
		return sourceZip;
	}
}
