/*
 * Plays a video in an external player process. The player's parameters are written to
 * video_player.ini in the documents temp folder before the executable is launched. openWithTitle
 * stores the URL, title and size in fields that writeConfig then reads, so they must be set before
 * the file is written. release deletes the file.
 */
package ipas.licensing;

import app.util.AppLauncher;
import app.util.CacheManager;
import app.util.FileUtil;
import app.util.IniFile;
import app.util.SwingUtils;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.io.File;
import java.net.URL;

import javax.swing.JOptionPane;

public class VideoPlayerLauncher {

    private Frame frame;
    private AnalyzerSession host;
    private CacheManager urlResolver;
    private SkinDecorator layout;
    private URL videoUrl;
    private int videoHeight, videoWidth;
    private String title;

    public VideoPlayerLauncher(AnalyzerSession host) {

        this.host = host;
        urlResolver = host.getCacheManagerInstance();
        layout = host.getSkinDecorator();
        frame = layout.getFrame();
    }

    private void deleteConfig() {
        FileUtil.deleteFile(getConfigPath());
    }

    private String getConfigPath() {
        // Prints the path on every call, and writeConfig and deleteConfig each call this.
        System.out.println("Path to WorkOrderFilePath:" + host.getPathConfig().getTempDir() + "video_player.ini");
        return  host.getPathConfig().getTempDir() + "video_player.ini";
    }

    private void writeConfig() {
        // Creates the temp folder first so the ini file can be saved there.
        new File(host.getPathConfig().getTempDir()).mkdirs();

        IniFile out = new IniFile(getConfigPath());

        out.putValue("Params", "url", videoUrl.toExternalForm());
        out.putValue("Params", "skinPath", layout.getSkinPath());
        out.putValue("Params", "helpPage", host.getHelpLinks().getUrlText("VideoPlayer"));
        out.putValue("Params", "title", title);

        // Centres the player horizontally over the frame and places it below the content area.
        // Example: frame x 100, width 800 and video width 640 give 100 + 400 - 320 = 180.
        // getLocationOnScreen throws if the frame is not showing.
        Point p = frame.getLocationOnScreen();
        out.setInt("Params", "locationX", p.x + frame.getWidth()/2 - videoWidth/2);
        out.setInt("Params", "locationY", p.y + layout.getContentHeight());
        out.setInt("Params", "statusHeight", layout.getStatusBarHeight());
        out.setInt("Params", "frameThickness", layout.getVideoFrameThickness());
        out.setInt("Params", "videoHeight", videoHeight);
        out.setInt("Params", "videoWidth", videoWidth);

        out.setBoolean("Params", "keepAspect", true);
        out.setBoolean("Params", "video", true);
        out.setBoolean("Params", "audio", true);
        out.setBoolean("Params", "seekable", true);
        out.setInt("Params", "debug", 0);

        out.setInt("Params", "bufferHigh", 5);
        out.setInt("Params", "bufferLow", 1);
        out.setInt("Params", "hideTimeout", 5);

        out.setInt("Params", "bufferSize", host.getSettingsStore().getVideoBufferSize());

        out.trySaveIfModified();
    }

    private void launchPlayerProcess() {

        String videoPlayerPath;
        // A relative path, so it resolves against the working directory, not getBinDir.
        if (SwingUtils.isMacOs())
            videoPlayerPath = "bin/video_player.app";
        else
            videoPlayerPath = "bin/video_player.exe";


        if (!AppLauncher.launch(videoPlayerPath))
            JOptionPane.showMessageDialog(frame, "Unable to launch a video_player at " + videoPlayerPath + ".");
    }

    public void open(URL url, Dimension videoSize) {

        // A missing size defaults to 360 high by 640 wide. Note that height is passed before
        // width.
        if (videoSize==null)
            openWithTitle(url, "", 360, 640);

        else
            openWithTitle(url, "", videoSize.height, videoSize.width);
    }

    public void openWithTitle(URL url, String title, int sizeY, int sizeX) {

        // A cached copy replaces the remote URL with a local file URL in the written config.
        if (urlResolver.cacheFileExists(url))
            this.videoUrl = urlResolver.toLocalFileUrl(url);
        else
            this.videoUrl = url;

        this.title = title;
        this.videoHeight = sizeY;
        this.videoWidth = sizeX;

        writeConfig();
        launchPlayerProcess();
    }

    public void release() {
        deleteConfig();
    }
}
