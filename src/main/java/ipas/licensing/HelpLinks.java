/*
 * Keeps a table from help tag text to resolved URLs, lets one entry be selected as the current
 * help page, and opens that page in a browser. loadLinks fills the table from comment tags, each
 * cast to ResolvedOverlay, storing keys in lower case so that getUrl and selectHelp match
 * regardless of case. selectHelp and reset keep the event dispatcher's help-available flag in step
 * with whether a current URL exists, and showCurrent opens a page only when one is selected. With
 * the "HelpTableLinks" test flag set, loading also checks each URL and prints a pass or fail
 * report.
 */
package ipas.licensing;

import java.net.URL;
import java.util.Hashtable;

import app.browser.BrowserLauncher;
import app.util.FileUtil;
import ipas.dialog.CommentTag;
import ipas.dialog.ResolvedOverlay;

public class HelpLinks {
	private AnalyzerSession app;
	private Hashtable links;
	private URL currentUrl;
	private boolean testing;
	
	
	public HelpLinks(AnalyzerSession _app) {
		links = new Hashtable();
		currentUrl = null;
		testing = false;
		app = _app;
		// The test flag is read once here, so later changes to it do not affect this instance.
		testing = app.getSettingsStore().isTestFlagSet("HelpTableLinks");
	}
	
	public URL getUrl(String key) {
		// The key is lower-cased before lookup, so a null key throws NullPointerException.
		return (URL) links.get(key.toLowerCase());
	}
	
	public String getUrlText(String key) {
		URL u = getUrl(key);
		return (u != null) ? u.toExternalForm() : null;
	}
	
	public void reset() {
		currentUrl = null;
		app.getEventDispatcher().setHelpAvailable(false);
	}
	
	public boolean selectHelp(String s) {
		String lk = s.toLowerCase();
		currentUrl = getUrl(lk);
		if (currentUrl == null) {
			if (testing)
				app.getDialogManager().showMessageWithListener("Problem Setting Help", "A \"help\" tag for [" + s + "] was not found by the Helper.", null);
			System.out.println("PROBLEM: A \"help\" tag for [" + s + "] was not found by the Helper.");
		} else {
			if (app.getSettingsStore().isTestFlagSet("TraceHelpers"))
				System.out.println("Setting help for [" + s + "] to " + currentUrl);
		}
		// The flag follows this lookup alone, so an unknown tag also turns help off even when an
		// earlier URL was current.
		app.getEventDispatcher().setHelpAvailable(null != currentUrl);
		return (currentUrl != null) ? true : false;
	}
	
	public void loadLinks(CommentTag[] cc) {
		// An empty array returns before the test banner is printed.
		if (cc.length == 0)
			return;

		ResolvedOverlay o;
		URL u;
		boolean result = true;
		
		if (testing) {
			System.out.println();
			System.out.println("[Testing] HelpTableLinks = true");
		}
		
		for (int i = 0; i < cc.length; ++i) {
			o = (ResolvedOverlay) cc[i];
			u = app.getPathConfig().resolveUrl(o.getResolvedUrl());

			if (testing) {
				try {
					// A URL that fails the check sets result to false, but it is still stored
					// below.
					FileUtil.checkUrl(u);
					if (links.get(o.getSourceText()) != null) {
						System.out.print("    Replaced ");
					} else {
						System.out.print("    Added ");
					}
					System.out.println(o.getSourceText() + ":  " + u.toExternalForm());
				} catch (Exception e) {
					result = false;
					System.out.println("    Added " + o.getSourceText() + " " + e.getMessage());
				}
			}
			
			// A later tag whose text matches an earlier one once lower-cased replaces the earlier
			// URL.
			links.put(o.getSourceText().toLowerCase(), u);
		}
		
		if (testing) {
			if (result)
				System.out.println("HelpTableLinks test: ALL PASSED");
			else
				System.out.println("HelpTableLinks test: FAILED");
			System.out.println();
		}

		
	}
	
	public void showCurrent() {
		if (currentUrl != null) {
			BrowserLauncher launch = new BrowserLauncher(null);
			launch.openUrl(currentUrl);
		}
	}

}
