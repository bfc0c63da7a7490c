/*
 * Loads master-switch settings on a background thread: first from the URL built from the stored
 * IP, then from the host-name URL if that yields nothing. A non-empty result is passed to the
 * subclass's handleSettings. The URLs come from a MasterSwitch built over the constructor's store,
 * while the settings field holds the freshly loaded file. After the domain fallback, the host name
 * is given to the Ipinfo component. A successful completed request writes the resolved address
 * back as the stored IP.
 */
package app.account;

import app.util.IniFile;
import app.util.TextCodec;

import ipworks.Ipinfo;
import ipworks.IpinfoErrorEvent;
import ipworks.IpinfoEventListener;
import ipworks.IpinfoRequestCompleteEvent;

import java.util.TooManyListenersException;

public abstract class MasterLookup implements Runnable {
    private Thread worker = null;
    private IniFile settings;
    private MasterSwitch switches;
    private Ipinfo ipinfo = new Ipinfo();

    // Abstracts...
    public abstract void handleSettings(IniFile settings);

    public MasterLookup(IniFile settings) {
        this.switches = new MasterSwitch(settings);
    }

    /**
     * Each call creates and starts a new thread; run clears worker when it finishes.
     */
    public void start() {
        this.worker = new Thread(this);
        this.worker.setName("MasterPanel");            
        this.worker.start();
    }

    public void run() {
        try {
            // The listener is registered before lookup, so a request that completes after
            // setHostName reaches onRequestComplete; a TooManyListenersException is ignored and
            // the lookup still runs.
            ipinfo.addIpinfoEventListener(new IpinfoEventListener() {
                public void error(IpinfoErrorEvent e) {
                    System.out.println("ipInfo error:" + e);
                }

                public void requestComplete(IpinfoRequestCompleteEvent ire) {
                    onRequestComplete(ire);
                }
            });
        } catch (TooManyListenersException e) { }

        // handleSettings runs on the worker thread, and only when lookup loaded at least one
        // entry.
        if (lookup()) handleSettings(settings);
        worker = null;
    }

    private void log(String s) {

    }

    /**
     * Returns true only if one of the two URLs gave a non-empty file; a load failure from either
     * URL is swallowed, and any other exception gives false.
     */
    private boolean lookup() {
        try {
            settings = new IniFile();
            // The line filter is set before any load so that both attempts read through TextCodec.
            settings.setLineFilter(new TextCodec());

            try {
                settings.loadUrl(switches.getIpUrl());
            }
            catch (Exception x) { }

            if (settings.isEmpty()) {
                log("Unable to find MasterSwitches by IP: " + switches.getIpUrl().toExternalForm());
                log("Checking by domain: " + switches.getDomainUrl().toExternalForm());

                try {
                    settings.loadUrl(switches.getDomainUrl());
                }
                catch (Exception x) { }

                if (settings.isEmpty())
                    log("Unable to find MasterSwitches by domain: " + switches.getDomainUrl().toExternalForm());
                else
                    log("Found MasterSwitches by domain: " + switches.getDomainUrl().toExternalForm());

                // The host name is set only on the domain path, even when the domain load also
                // came back empty.
                ipinfo.setHostName(switches.getHost());
            }
            else
                log("Found MasterSwitches by IP: " + switches.getIpUrl().toExternalForm());

            return (!settings.isEmpty());
        }
        catch (Exception x) {
            return false;
        }
    }

    private void onRequestComplete(IpinfoRequestCompleteEvent ire) {
        // A non-zero status, or a null or empty address, leaves the stored IP unchanged.
        if (ire.statusCode != 0) return;
        // MasterSwitches found by domain, save resolved hostAddress
        String ip = ipinfo.getHostAddress();
        log("Saving resolved domain to IP: " + ip);
        if (ip == null) return;
        if (ip.length() == 0) return;

        switches.setIp(ip);
        switches.flushSwitches();
    }
}
