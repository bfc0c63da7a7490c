package app.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import javax.swing.SwingUtilities;

/**
 * Fetches one URL into its CacheManager's folder. The cached copy is used as
 * it is (when the manager uses the cache), or kept while the server has no
 * newer one; when the server can not be reached the cached copy stays in use.
 * States go to the listener as TypedValue2: CODE_1 started, CODE_2 connecting,
 * CODE_3 connected, CODE_4 downloading, CODE_5 new copy stored, CODE_6 done;
 * a failure as onStart with LEVEL_3 (failed), LEVEL_4 (not found) or LEVEL_5
 * (no server).
 */
public class CacheWorker implements Runnable {
	private static final int BUFFER_SIZE = 4096;
	private CacheManager manager;
	private TaskGroup group;
	private boolean threaded;
	private boolean notifyOnComplete = false;
	private URL url;
	private CacheListener listener;
	private volatile int state = TypedValue2.CODE_0;
	private volatile float progress = 0;

	CacheWorker(CacheManager manager, URL url, boolean threaded, TaskGroup group) {
		this.manager = manager;
		this.url = url;
		this.threaded = threaded;
		this.group = group;
		group.add(this);
	}

	public CacheWorker copy() {
		CacheWorker worker = new CacheWorker(manager, url, threaded, group);
		worker.notifyOnComplete = notifyOnComplete;
		return worker;
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	public URL getUrl() {
		return url;
	}

	/** the URL of the cached copy */
	public URL getCacheUrl() {
		return manager.toLocalFileUrl(url);
	}

	public boolean isCached() {
		return manager.cacheFileExists(url);
	}

	/** the cached copy of <code>u</code> when there is one, else <code>u</code> */
	public URL toCacheUrl(URL u) {
		return manager.cacheFileExists(u) ? manager.toLocalFileUrl(u) : u;
	}

	/** the owner is done with this worker: it leaves its group */
	public void notifyDone() {
		state = TypedValue2.CODE_6;
		group.release();
	}

	public TaskGroup getGroup() {
		return group;
	}

	/** percent done */
	public float getProgress() {
		return progress;
	}

	public boolean isState(int code) {
		return state == code;
	}

	/** when set, the manager's listeners hear this worker too */
	public void setNotifyOnComplete(boolean notify) {
		notifyOnComplete = notify;
	}

	public boolean isFlagged() {
		return notifyOnComplete;
	}

	public void startForUrl(CacheListener listener, URL url) {
		setUrl(url);
		startWithListener(listener);
	}

	public void startWithListener(CacheListener listener) {
		this.listener = listener;
		progress = 0;
		state = TypedValue2.CODE_1; // started now, so a queue does not start it twice
		setState(TypedValue2.CODE_1);
		if (threaded)
			new Thread(this, "CacheWorker").start();
		else
			run();
	}

	public void run() {
		File file = new File(manager.getCachedFile(url));
		if (!file.exists() || !manager.isUsingCache()) {
			try {
				fetch(file);
			} catch (UnknownHostException | ConnectException | NoRouteToHostException | SocketTimeoutException e) {
				fail(TypedValue2.LEVEL_5, "The server can not be reached: " + e.getMessage());
			} catch (FileNotFoundException e) {
				fail(TypedValue2.LEVEL_4, "Not found: " + url);
			} catch (Exception e) {
				fail(TypedValue2.LEVEL_3, e.toString());
			}
		}
		progress = 100;
		setState(TypedValue2.CODE_6);
		fire(2, TypedValue2.ofKind(this));
	}

	private void fetch(File file) throws Exception {
		setState(TypedValue2.CODE_2);
		manager.log("fetching " + url);
		URLConnection c = url.openConnection();
		c.setConnectTimeout(15000);
		c.setReadTimeout(30000);
		if (file.exists())
			c.setIfModifiedSince(file.lastModified());
		c.connect();
		int code = c instanceof HttpURLConnection ? ((HttpURLConnection) c).getResponseCode() : 200;
		setState(TypedValue2.CODE_3);
		if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
			manager.log("not modified " + url);
			return;
		}
		if (code == HttpURLConnection.HTTP_NOT_FOUND || code == HttpURLConnection.HTTP_GONE)
			throw new FileNotFoundException(url.toString());
		if (code >= 400)
			throw new Exception("HTTP " + code + " " + url);
		setState(TypedValue2.CODE_4);
		long length = c.getContentLengthLong();
		File temp = new File(file.getPath() + ".part");
		file.getParentFile().mkdirs();
		InputStream in = c.getInputStream();
		OutputStream out = new FileOutputStream(temp);
		try {
			byte[] data = new byte[BUFFER_SIZE];
			long total = 0;
			int count;
			while ((count = in.read(data)) != -1) {
				out.write(data, 0, count);
				total += count;
				if (length > 0)
					progress = Math.min(99, total * 100f / length);
				if (manager.isSlowConnectionTest())
					Thread.sleep(50);
			}
		} finally {
			in.close();
			out.close();
		}
		file.delete();
		if (!temp.renameTo(file))
			throw new Exception("Unable to store " + file);
		if (c.getLastModified() > 0)
			file.setLastModified(c.getLastModified());
		manager.log("stored " + file);
		setState(TypedValue2.CODE_5);
	}

	private void fail(int level, String message) {
		manager.log(message);
		fire(0, TypedValue2.ofIndexed(this, level, message));
	}

	private void setState(int code) {
		fire(1, TypedValue2.ofInt(this, code));
	}

	/** hands the value to the listeners on the event thread: 0 onStart, 1 onChange, 2 onEnd */
	private void fire(final int kind, final TypedValue2 value) {
		final CacheListener[] targets = notifyOnComplete ? manager.getListeners() : new CacheListener[0];
		Runnable r = new Runnable() {
			public void run() {
				if (kind == 1) // the state changes where the listeners hear of it
					state = value.getIntValue();
				deliver(listener, kind, value);
				for (int i = 0; i < targets.length; i++)
					deliver(targets[i], kind, value);
			}
		};
		if (threaded)
			SwingUtilities.invokeLater(r);
		else
			r.run();
	}

	private static void deliver(CacheListener l, int kind, TypedValue2 value) {
		if (l == null)
			return;
		if (kind == 0)
			l.onStart(value);
		else if (kind == 1)
			l.onChange(value);
		else
			l.onEnd(value);
	}
}
