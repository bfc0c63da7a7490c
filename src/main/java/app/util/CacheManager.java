package app.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * A download cache: the folder mirrors the servers' files as
 * <code>root/host/path</code>. CacheWorkers fetch into it.
 */
public class CacheManager {
	private String root;
	private boolean useCache = true;
	private boolean slowConnectionTest = false;
	private boolean logging = false;
	private Vector listeners = new Vector();
	private TaskGroup group = new TaskGroup();

	public CacheManager(String dir) {
		root = FileUtil.withTrailingSeparator(dir, true);
	}

	/** when set, a cached copy is used without asking the server for a newer one */
	public void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}

	boolean isUsingCache() {
		return useCache;
	}

	/** when set, downloads are slowed down (for testing) */
	public void setSlowConnectionTest(boolean slow) {
		slowConnectionTest = slow;
	}

	boolean isSlowConnectionTest() {
		return slowConnectionTest;
	}

	public void setLogging(boolean logging) {
		this.logging = logging;
	}

	void log(String message) {
		if (logging)
			System.out.println("Cache: " + message);
	}

	public void addListener(CacheListener listener) {
		listeners.addElement(listener);
	}

	synchronized CacheListener[] getListeners() {
		CacheListener[] list = new CacheListener[listeners.size()];
		listeners.copyInto(list);
		return list;
	}

	/** a worker without URL; <code>threaded</code> runs it in the background */
	public CacheWorker createEmptyWorker(boolean threaded) {
		return createWorker(null, threaded);
	}

	public CacheWorker createWorker(URL url, boolean threaded) {
		group.release();
		return new CacheWorker(this, url, threaded, group);
	}

	/** a worker that waits in <code>queue</code> until it is started */
	public CacheWorker createDownload(URL url, boolean threaded, TaskGroup queue) {
		return new CacheWorker(this, url, threaded, queue);
	}

	/** path of the cached copy of the URL */
	public String getCachedFile(URL url) {
		return root + url.getHost() + FileUtil.decodePath(url.getPath());
	}

	public String getCachedFileName(String name) {
		return root + name;
	}

	public URL toLocalFileUrl(URL url) {
		try {
			return new URL("file:" + new File(getCachedFile(url)).getAbsolutePath());
		} catch (MalformedURLException e) {
			return null;
		}
	}

	public boolean cacheFileExists(URL url) {
		return new File(getCachedFile(url)).isFile();
	}

	/** sets the date of a cached file (name relative to the cache folder) */
	public void setModifiedDate(String name, long time) {
		new File(root + name).setLastModified(time);
	}

	public void setModifiedDates(String[] names, long time) {
		for (int i = 0; i < names.length; i++)
			setModifiedDate(names[i], time);
	}
}
