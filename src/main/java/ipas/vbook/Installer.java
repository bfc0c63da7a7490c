/*
 * Prepares the application at startup once the coordinator signals it is ready. On a first launch
 * it copies bundled cache files and skins into place, then downloads the online settings file and,
 * after that, the email services file. The downloads are chained: settingsCallback builds the
 * AppConfig and only then starts emailRequest. The email callback hands both files to the catalog,
 * queues one download per skin name in the settings, asks the settings panel to check for updates
 * and reports "passed". A failed start of either download shows a dialog and reports "failed" to
 * the listener.
 */
package ipas.vbook;

import app.util.CacheManager;
import app.util.CacheWorker;
import app.util.EntryList;
import app.util.FileUtil;
import app.util.StateListenerAdapter;
import app.util.TypedValue2;
import app.util.Zipper;

import ipas.licensing.AnalyzerSession;
import ipas.licensing.DialogManager;
import ipas.licensing.Paths;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

public class Installer {
	private VBookCoordinator catalog;
	private AnalyzerSession environment;
	private CacheManager downloader;
	private Paths paths;
	private DialogManager progress;
	/**
	 * Both workers are created together in startDownloads, but emailRequest is started only from
	 * settingsCallback.
	 */
	private CacheWorker settingsRequest;
	private CacheWorker emailRequest;
	private AppConfig settings = null;
	private EntryList emailServices = null;
	private ActionListener listener;
	boolean cacheReady = false;
	boolean skinsReady = false;
	/**
	 * Shared by copyCache and installSkins; UnzipCallback uses its own Zipper instead.
	 */
	private Zipper unzipper = new Zipper();

	private StateListenerAdapter settingsCallback = new StateListenerAdapter() {
		public void onChange(TypedValue2 value) {
			// A CODE_6 value that is not enabled is ignored without a message, so the email
			// download never starts.
			if (!value.hasIntValue(value.CODE_6))
				return;
			if (!value.isEnabled()) {
				return;
			}
			// settings must exist before the email file arrives, because emailCallback passes it
			// to setServices and queueCacheTasks reads its skin names.
			settings = new AppConfig(value.getAltUrl());
			emailRequest.startForUrl(emailCallback, catalog.getInitTrigger().getEmailServicesUrl());
		}

		public void onEnd(TypedValue2 value) {
		}

		public void onStart(TypedValue2 value) {
			if (value.isEnabled()) {
				return;
			} else {
				if (value.getIndex() == value.LEVEL_5) {
					progress.showDialog("Unable to start...",
							"To continue, it is necessary for the program to download information from the internet.\n\n"
									+ "Check your internet connection and try again.",
							null);
				} else if (value.getIndex() == value.LEVEL_4) {
					progress.showDialog("Unable to start...",
							"Thie online settings file is missing.\n\n" + "Check your internet connection and try again.",
							null);
				} else {
					progress.showDialog("Unable to start...",
							"There is a problem downloading the online settings file.\n\n" + value.getString(), null);
				}
				// The event's source is this anonymous callback, not the Installer.
				listener.actionPerformed(new ActionEvent(this, 0, "failed"));
			}
		}
	};

	private StateListenerAdapter emailCallback = new StateListenerAdapter() {
		public void onChange(TypedValue2 value) {
			if (!value.hasIntValue(value.CODE_6))
				return;
			// Runs the rest of startup in order: store both files on the catalog, start skin
			// downloads, check for updates, then report success.
			emailServices = new EntryList(value.getAltUrl());
			catalog.setServices(settings, emailServices);
			queueCacheTasks();
			catalog.getSettingsPanel().checkForUpdates();
			listener.actionPerformed(new ActionEvent(this, 0, "passed"));
		}

		public void onEnd(TypedValue2 value) {
		}

		public void onStart(TypedValue2 value) {
			if (value.isEnabled()) {
				return;
			} else {
				// These are separate checks, and an index other than LEVEL_5, LEVEL_4 or LEVEL_3
				// shows no dialog, but "failed" is still reported.
				if (value.getIndex() == value.LEVEL_5) {
					progress.showMessageWithListener("Unable to start...",
							"To continue, it is necessary for the program to download information from the internet.\n"
									+ "Check your internet connection and try again.",
							null);
				}
				if (value.getIndex() == value.LEVEL_4) {
					progress.showMessageWithListener("Unable to start...",
							"Thie email services file is missing.\n" + "Check your internet connection and try again.",
							null);
				}
				if (value.getIndex() == value.LEVEL_3) {
					progress.showMessageWithListener("Unable to start...",
							"There is a problem downloading the email services file.\n"
									+ "Check your internet connection and try again.",
							null);
				}
				listener.actionPerformed(new ActionEvent(this, 0, "failed"));
			}
		}
	};

	public Installer(AnalyzerSession environment, ActionListener listener) {
		this.environment = environment;
		paths = environment.getPathConfig();
		downloader = environment.getCacheManagerInstance();
		progress = environment.getDialogManager();
		this.listener = listener;
	}

	/**
	 * Builds one worker per skin name: the first comes from the downloader and each later one is a
	 * copy of the one before, then given its own URL. For names {"a","b"}, workers[1] is a copy of
	 * workers[0] pointed at the URL for "b". All workers are built before any is started; with no
	 * names nothing starts.
	 */
	private void queueCacheTasks() {
		String[] names = settings.getSkins();
		CacheWorker[] workers = new CacheWorker[names.length];
		CacheWorker worker = null;
		for (int n = 0; n < names.length; n++) {
			if (n == 0)
				worker = downloader.createEmptyWorker(true);
			else
				worker = worker.copy();
			worker.setUrl(catalog.getInitTrigger().getDownloadFileUrl(names[n]));
			worker.setNotifyOnComplete(false);
			workers[n] = worker;
		}
		for (int n = 0; n < workers.length; n++)
			workers[n].startWithListener(new UnzipCallback());
	}

	private class UnzipCallback extends StateListenerAdapter {
		/**
		 * Kept per worker, since each worker gets its own callback; it stays true once a CODE_5
		 * notification has arrived.
		 */
		private boolean forced = false;

		public UnzipCallback() {
			super();
		}

		public void onChange(TypedValue2 value) {
			if (value.hasIntValue(value.CODE_5))
				forced = true;
			if (value.hasIntValue(value.CODE_6) && value.isEnabled()) {
				// be sure the skins get unzipped if not exists
				String skinsDir = paths.getSkinsDir();
				// Unzips when CODE_5 was seen earlier or the skins directory does not exist. A
				// failed unzip is printed and the callback carries on.
				if (forced | !FileUtil.exists(skinsDir)) {
					try {
						System.out.println("Unzipping downloaded skin: " + value.getAltUrl().getPath());
						Zipper zip = new Zipper();
						new File(paths.getSkinsDir()).mkdirs();
						zip.unzip(value.getAltUrl().getPath(), paths.getSkinsDir());
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}
			}
			// This runs for every notification, not only for CODE_6.
			if (value.getSource().isFlagged()) {
				value.getConfig().release();
			}
		}
	}

	// copies the bundled cache files into the cache directory and unzips them
	private void copyCache(String path) {
		// Walks the factory cache tree depth first; path is empty or ends in "/". For example, the
		// file f in subdirectory x is reached with path "x/", copied to cacheDir + "x/f" and
		// recorded under "x/f".
		String rootPath = paths.getFactoryDir() + "cache/" + path;
		String[] names = FileUtil.listFiles(rootPath);
		for (int n = 0; n < names.length; n++) {
			try {
				String blob = paths.getFactoryDir() + "cache/" + path + names[n];
				if (new File(blob).isDirectory()) {
					copyCache(path + names[n] + "/");
				} else {
					String target = paths.getCacheDir() + path + names[n];
					new File(paths.getCacheDir() + path).mkdirs();
					progress.showMessageWithListener("Configuring Installation", "   Building the cache (" + names[n] + ")",
							null);
					FileUtil.copyFile(blob, target);
					// Archives are unzipped into the cache root, whatever subdirectory they came
					// from. Each entry name returned is recorded with the copied archive's
					// modification time.
					String[] lines = unzipper.unzip(target, paths.getCacheDir());
					long modified = new File(target).lastModified();
					downloader.setModifiedDate(path + names[n], modified);
					downloader.setModifiedDates(lines, modified);
				}
			} catch (Exception exception) {
				// A failure on one file is printed and the loop moves on to the next.
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Copies each factory skin archive into the downloader's cached path for the empty-name
	 * download URL, then unzips it into the skins directory. Unlike copyCache, the modified date
	 * is recorded under the factory path.
	 */
	private void installSkins() {
		String cacheFile = downloader.getCachedFile(catalog.getInitTrigger().getDownloadFileUrl(""));
		String target = paths.getSkinsDir();
		new File(cacheFile).mkdirs();
		new File(target).mkdirs();
		String[] skins = FileUtil.listFiles(paths.getFactoryDir() + "skins/");
		for (int s = 0; s < skins.length; s++) {
			try {
				progress.showMessageWithListener("Configuring Installation", "   Installing skin (" + skins[s] + ")",
						null);
				String blob = paths.getFactoryDir() + "skins/" + skins[s];
				FileUtil.copyFile(blob, cacheFile + skins[s]);
				unzipper.unzip(blob, target);
				downloader.setModifiedDate(blob, new File(blob).lastModified());
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Runs only when the settings store reports no earlier launch. It fills the cache first, then
	 * installs skins, then saves preferences.
	 */
	private void finishInstall() {
		progress.showMessageWithListener("Configuring Installation",
				"One moment...   Configuring your new installation.", null);
		copyCache("");
		installSkins();
		environment.getSettingsStore().savePreferences();
	}

	private void startDownloads() {
		// start downloading the online settings file; the email services file follows once it arrives
		settingsRequest = downloader.createEmptyWorker(true);
		emailRequest = downloader.createEmptyWorker(true);
		// Both workers are set to notify on completion before the chain starts, because
		// emailRequest is started later from inside a callback.
		settingsRequest.setNotifyOnComplete(true);
		emailRequest.setNotifyOnComplete(true);
		settingsRequest.startForUrl(settingsCallback, catalog.getInitTrigger().getPublisherSettingsUrl());
		environment.getSkinDecorator().setStatusText(catalog.getLevelName() + "   (powered by Acmesoft)   "
				+ "v.1.0.5");
	}

	/**
	 * Nothing happens until the coordinator calls back. The callback then does the first-launch
	 * setup if needed, and starts the downloads in every case.
	 */
	public void begin() {
		catalog = new VBookCoordinator(environment, new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (!environment.getSettingsStore().hasLaunched())
					finishInstall();
				startDownloads();
			}
		});
	}

	public void dismiss() {
		progress.hideTimedDialog();
	}
}
