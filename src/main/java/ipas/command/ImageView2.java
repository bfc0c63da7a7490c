/*
 * Puts a single image on the stage and lets the flow carry on while it stays visible. The
 * constructor resolves the image by checking three locations in a fixed order: the owning script's
 * folder, the shared images folder and the configured image root. The first file that exists is
 * loaded into a label. start attaches a resize listener, adds the label and advances at once. stop
 * detaches the listener and removes the label.
 */
package ipas.command;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import app.util.FileUtil;
import app.util.SwingUtils;

/**
 * This command opens an image on the stage.
 */

public class ImageView2 extends CommandBase {
    public static String IMAGE_TAG = "IMAGE";

    private JLabel label2;
    private ComponentListener resizeListener;
    private String imagePath = null;

    public ImageView2(TrackParams dir) {
        super(dir, IMAGE_TAG);
        label2 = new JLabel();
        // Each resize calls refresh, which removes the label and adds it again so the stage lays
        // it out at the new size.
        resizeListener = new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                refresh();
            }
        };

        String relativePath = dir.getSub();
        // The script-local copy takes priority over the shared images folder, and the shared
        // folder over the global image root.
        String localPath = FileUtil.getParentPath(dir.getOwner().getPath()) + relativePath;
        String sharedPath = resolveSharedPath("images/" + relativePath);
        String rootPath = getFlow().getPathConfig().getImage(relativePath);
        if (FileUtil.fileExists(localPath)) {
            imagePath = localPath;
        }
        else if (FileUtil.fileExists(sharedPath)) {
            imagePath = sharedPath;
        }
        else if (FileUtil.fileExists(rootPath)) {
            imagePath = rootPath;
        }
        // When no location has the file, the label keeps no icon and only a log line is written;
        // start still adds the empty label.
        if (imagePath != null) {
            label2.setIcon(new ImageIcon(SwingUtils.loadImage(getSession().getFrame(), imagePath)));
        }
        else {
            getSession().logMessage("Unable to find image: " + relativePath);
        }
    }

    @Override
    public void refresh() {
        // Remove and re-add the image so the stage lays it out again
        // after a resize.
        getView().removeContent(label2);
        getView().addContent(label2);
    }

    @Override
    public synchronized void start() {
        if (isActive()) {
            return;
        }
        label2.addComponentListener(resizeListener);
        if (label2.getWidth() == 0) {
            getView().addContent(label2);
        }
        else {
            getView().addContent(label2);
        }
        super.start();
        // Advancing right after start means later steps run while the image remains on the stage
        // until stop.
        advance();
    }

    @Override
    public synchronized void stop() {
        super.stop();
        // The listener is detached first so a resize during removal does not add the label back.
        label2.removeComponentListener(resizeListener);
        getView().removeContent(label2);
    }
}
