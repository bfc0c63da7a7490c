package app.browser;

import app.util.SwingUtils;

import java.awt.Desktop;
import java.awt.Frame;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;

/**
 * Opens URIs in the system default browser.
 */
public class UriOpener {

    private boolean useMacFileManager;

    /**
     * Creates a newly initialized UriOpener instance.
     * @param frame Not used
     */
    public UriOpener(Frame frame) {
        // The frame argument is ignored. Only the platform check is kept.
        useMacFileManager = SwingUtils.isMacOs();
    }

    /**
     * Executes a command on the MS Windows 'rundll32' application.
     * @param uri The URI to open
     * @throws IOException
     */
    private void openWithRundll(URI uri) throws IOException {
        Runtime.getRuntime().exec(new String[]{
            "rundll32", "url.dll,FileProtocolHandler", uri.toString()});
    }

    /**
     * Reformats the specified string by replacing spaces with the escaped character equivalent.
     * @param url A URL text string
     * @return A newly formatted string
     */
    private static String encodeSpaces(String url) {
        // Only spaces are escaped. For example, "my file.html" becomes "my%20file.html", and other
        // characters pass through as they are.
        StringBuffer buffer = new StringBuffer();
        char[] chars = url.toCharArray();
        
        for (int k=0; k<url.length(); k++) {
            if (chars[k] != ' ')
                buffer.append(chars[k]);
            else
                buffer.append("%20");
        }
        return buffer.toString();
    }

    /**
     * Opens the URI through the MacOS file manager.
     * @param uri The URI to open
     * @throws IOException
     */
    private void openWithFileManager(URI uri) throws IOException {
        try {
            // Loaded by reflection, so this class can load where the Apple class is absent. Any
            // failure, including a missing class, is rethrown as an IOException.
            Class fileMgmr = Class.forName("com.apple.eio.FileManager");
            Method openURL = fileMgmr.getMethod("openURL", new Class[]{String.class});
            openURL.invoke(null, new Object[] { encodeSpaces(uri.toString()) });
        } catch (Exception e) {
            throw new IOException("Could not open URI: " + uri + " - " + e);
        }
    }

    /**
     * Opens the URI for viewing using the system default browser.
     * @param uri The URI to open
     */
    public void openUri(URI uri) throws Exception {
        if (useMacFileManager)
            openWithFileManager(uri);
        else {
            try {
                // On non-Mac platforms rundll32 is tried first. Desktop.browse runs only when that
                // throws an IOException.
                openWithRundll(uri);
            } catch (IOException e) {
                Desktop.getDesktop().browse(uri);
            }
        }
    }

    /**
     * Opens the URL for viewing using the system default browser.
     * @param url The URL to open
     */
    public void openUrl(URL url) throws Exception {
        openUri(new URI(url.toExternalForm()));
    }

    /**
     * Opens the resource referred to by the specified string.
     * @param source A resource text string
     */
    public void openString(String source) throws Exception {
        // The text must already be a valid URI. Spaces are not escaped here, and new URI rejects
        // them with URISyntaxException.
        openUri(new URI(source));
    }

    /**
     * Generates a local system file URI from the specified directory name and filename.
     * @param root A directory pathname
     * @param fileName A filename
     * @return An URI instance
     * @throws Exception
     */
    public static URI fileUri(String root, String fileName) throws Exception {
        root = root.replace('\\', '/');
        // Spaces are escaped before building the URI, because the URI constructor rejects raw
        // spaces.
        String urispec = encodeSpaces("file:///" + root + fileName);
        return new URI(urispec);
    }
}
