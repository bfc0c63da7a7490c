package app.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Utility class for retrieving MAC addresses on Windows and Mac OS X.
 */
public final class MacAddress {

    /**
     * @return true if the value provided matches the checksum of this machine's MAC addresses, case ignored.
     * @see #getMachineChecksum()
     */
    public static final boolean matchesMac(String mac) {
        // The argument must be a four-digit checksum from getMachineChecksum, not a raw address; a
        // null argument throws NullPointerException.
        return mac.equalsIgnoreCase(getMachineChecksum());
    }

    /**
     * Compares raw address strings, case ignored but separators not, so "00-1A-..." never matches
     * "00:1a:...". Returns false when no address could be read or macs is empty.
     */
    public static final boolean matchesAnyMac(String[] macs) {
        String[] macAddresses = getMacAddresses();
        for (int i = 0; i < macAddresses.length; i++)
            for (int j = 0; j < macs.length; j++)
                if (macAddresses[i].equalsIgnoreCase(macs[j]))
                    return true;
        return false;
    }

    /**
     * Adds the characters of all given strings to 0x1000 and returns the last
     * four hex digits of the sum, upper case.
     */
    public static final String checksum(String[] args) {
        // Worked example: {"AB"} gives 0x1000 + 65 + 66 = 0x1083, returned as "1083". An empty
        // array returns "1000".
        int hash = 0x1000;
        for (int i = 0; i < args.length; i++)
            for (int j = 0; j < args[i].length(); j++)
                hash = hash + (int)args[i].charAt(j);
        String s = Integer.toHexString(hash).toUpperCase();
        for (int i = s.length(); i < 4; i++)
            s = "0" + s;
        // Only the last four hex digits are kept, so sums above 0xFFFF wrap, e.g. 0x12345 gives
        // "2345".
        return s.substring(s.length() - 4);
    }

    public static final String getMachineChecksum() {
        // Addition ignores order, so the same addresses listed in a different order give the same
        // checksum. On unsupported systems or on failure the result is "1000".
        return checksum(getMacAddresses());
    }

    /**
     * Runs the Windows "ipconfig /all" or the Mac OS X "ifconfig" command
     * and returns its output.
     *
     * @return
     *    the command output, or an empty string on other systems.
     * @throws IOException
     *    unable to run the network configuration program
     *    (ipconfig or ifconfig).
     */
    public static String readNetworkConfig() throws IOException  {
        // The choice rests only on the os.name prefix; other systems run no command and get "".
        String name = System.getProperty("os.name");
        String macAddress = "";

        if (name.startsWith("Windows")) {
            macAddress = runIpconfig();
        } else if (name.startsWith("Mac OS X")) {
            macAddress = runIfconfig();
        }

        return macAddress;
    }

    /**
     * Parses the first MAC address from the "ifconfig" or "ipconfig /all"
     * output.
     *
     * @return
     *    a String with the MAC address, or an empty string if none could be read.
     */
    public static final String getMacAddress() {
        {
            // All exceptions, including the ParseException for output with no address, are printed
            // and swallowed, so callers receive "" rather than an exception.
            String name = System.getProperty("os.name");
            String macAddress = "";
            try {
                String output = readNetworkConfig();
                if (name.startsWith("Windows")) {
                    macAddress = parseWindowsMac(output);
                } else if (name.startsWith("Mac OS X")) {
                    macAddress = findMacAddress(output);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return macAddress;
        }
    }

    /**
     * Returns an empty array on unsupported systems or on failure, and never more than two
     * entries.
     */
    public static final String[] getMacAddresses() {
        String[] macAddresses = {};
        String name = System.getProperty("os.name");
        try {
            String output = readNetworkConfig();
            if (name.startsWith("Windows")) {
                macAddresses = parseWindowsMacs(output);
            } else if (name.startsWith("Mac OS X")) {
                macAddresses = parseMacAddresses(output);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddresses;
    }

    /**
     * Utility method that gets the first MAC address from
     * the "ipconfig /all" output.
     * @see #parseWindowsMacs(String)
     */
    private static final String parseWindowsMac(String ipConfigOutput) throws ParseException {
        String[] macs = parseWindowsMacs(ipConfigOutput);
        if (macs.length != 0) return macs[0];
        ParseException pe = new ParseException("cannot read MAC address from [" + ipConfigOutput + "]", 0);
        pe.printStackTrace();
        throw pe;
    }

    /**
     * Collects at most two MAC addresses from the "ipconfig /all" output,
     * skipping tunnel adapters.
     */
    private static final String[] parseWindowsMacs(String ipConfigOutput) throws ParseException {

        Vector result = new Vector();

        StringTokenizer tok = new StringTokenizer(ipConfigOutput, "\n");
        while (tok.hasMoreTokens()) {

            String line = tok.nextToken().trim();

            // Lines with both "description" and "tunnel", in any case, are skipped.
            if (line.toLowerCase().indexOf("description") != -1 && line.toLowerCase().indexOf("tunnel") != -1) {
                continue;
            }

            // skip lines that contain 02-00-54-55-4e-01
            if (line.indexOf("02-00-54-55-4e-01") != -1) {
                continue;
            }

            // Once two addresses are found, the remaining lines are still read but ignored.
            if (result.size() < 2) {
                // The value is the text after the first colon; p <= 0 skips lines with no colon or
                // a leading one.
                int p = line.indexOf(":");
                if (p <= 0) continue;

                String right = line.substring(p + 1).trim();
                // The whole remainder must be six hex pairs joined by '-' or ':', e.g.
                // "00-1A-2B-3C-4D-5E"; mixed separators also pass.
                if (matchesMacPattern(right)) {
                    result.add(right);
                }
            }
        }

        String[] list = new String[result.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = (String) result.elementAt(i);
        }

        return list;
    }

    private static final boolean matchesMacPattern(String text) {
        return Pattern.compile("[0-9a-fA-F]{2}[-:][0-9a-fA-F]{2}[-:][0-9a-fA-F]{2}[-:][0-9a-fA-F]{2}[-:][0" +
                "-9a-fA-F]{2}[-:][0-9a-fA-F]{2}").matcher(text).matches();
    }


    /**
     * Runs the Windows "ipconfig /all" command and captures its output.
     *
     * @return the ASCII output from the "ipconfig /all" command as a single String
     */
    private static final String runIpconfig() throws IOException  {
        // Only standard output is read. Each byte becomes the char with the same code (0 to 255),
        // with no charset decoding.
        Process p = Runtime.getRuntime().exec("ipconfig /all");
        InputStream in = new BufferedInputStream(p.getInputStream());
        StringBuffer stringBuf = new StringBuffer();
        boolean done = false;
        while (! done) {
            int c = in.read();
            if (c == -1) {
                done = true;
            } else {
                stringBuf.append((char)c);
            }
        }
        String ipConfigOutput = stringBuf.toString();
        in.close();

        return ipConfigOutput;
    }

    /**
     * Scans the output from the Mac OS X "ifconfig" command and finds
     * the MAC address.
     *
     * @param ifConfigOutput
     *            a String containing the ifconfig output to scan.
     * @return a String containing the first MAC address found in
     *    the text.
     * @throws ParseException
     *    if the local host cannot be resolved or no MAC address is found.
     */
    private static final String findMacAddress(String ifConfigOutput) throws ParseException {
        // The host address appears only in the error message, yet failing to resolve it aborts the
        // search with a ParseException.
        String thisHost = null;
        try {
            thisHost = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            throw new ParseException(e.getMessage(), 0);
        }
        StringTokenizer lineTok = new StringTokenizer(ifConfigOutput, "\n");
        while (lineTok.hasMoreTokens()) {
            String line = lineTok.nextToken().trim();
            int p = line.indexOf("ether");
            // Only trimmed lines that start with "ether" qualify.
            if (p != 0) continue;
            // The offset 6 skips "ether" plus one separator, e.g. "ether 00:1a:2b:3c:4d:5e" gives
            // "00:1a:2b:3c:4d:5e".
            String mac = line.substring(p + 6).trim();
            if (isMacFormat(mac)) return mac;
        }

        ParseException pe = new ParseException("cannot read MAC address for " + thisHost + " from [" + ifConfigOutput + "]", 0);
        pe.printStackTrace();
        throw pe;
    }

    /**
     * Collects at most two MAC addresses from the "ifconfig" output,
     * skipping tunnel adapters.
     */
    private static final String[] parseMacAddresses(String ifConfigOutput) throws ParseException {
        Vector result = new Vector();
        StringTokenizer lineTok = new StringTokenizer(ifConfigOutput, "\n");
        while (lineTok.hasMoreTokens()) {
            String line = lineTok.nextToken().trim();

            // Same line filters as parseWindowsMacs.
            if (line.toLowerCase().indexOf("description") != -1 && line.toLowerCase().indexOf("tunnel") != -1) {
                continue;
            }

            // skip lines that contain 02-00-54-55-4e-01
            if (line.indexOf("02-00-54-55-4e-01") != -1) {
                continue;
            }


            // Caps the result at two addresses, as on Windows.
            if (result.size() < 2) {
                int p = line.indexOf("ether");
                if (p != 0) continue;
                String possibleMac = line.substring(p + 6).trim();
                if (isMacFormat(possibleMac)) result.add(possibleMac);
            }
        }

        String[] macsList = new String[result.size()];
        for (int i = 0; i < macsList.length; i++) {
            macsList[i] = (String) result.elementAt(i);
        }

        return macsList;
    }

    private static final boolean isMacFormat(String text) {
        return Pattern.compile("[0-9a-fA-F]{2}[-:][0-9a-fA-F]{2}[-:][0-9a-fA-F]{2}[-:][0-9a-fA-F]{2}[-:][0-9a-fA-F]{2}[-:][0-9a-fA-F]{2}").matcher(text).matches();
    }

    /**
     * Runs the Mac OS X "ifconfig" command
     * and captures and returns its output.
     *
     * @return   a String containing the ifconfig output.
     */
    private static final String runIfconfig() throws IOException {
        // The output is read the same way as in runIpconfig, one byte per char.
        Process p = Runtime.getRuntime().exec("ifconfig");
        InputStream in = new BufferedInputStream(p.getInputStream());
        StringBuffer buf = new StringBuffer();
        while (true) {
            int c = in.read();
            if (c == -1) break;
            buf.append((char) c);
        }
        String outputText = buf.toString();
        in.close();
        return outputText;
    }

}
