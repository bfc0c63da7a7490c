// Stands in for com.apple.mrj.MRJFileUtils of Apple's Mac OS Runtime for Java (gone from every JDK):
// openURL hands the URL to the desktop's browser or mail program through java.awt.Desktop.
package com.apple.mrj;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public class MRJFileUtils {

    public static void openURL(String url) throws IOException {
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (URISyntaxException e) {
            throw new IOException(e.getMessage());
        }
    }
}
