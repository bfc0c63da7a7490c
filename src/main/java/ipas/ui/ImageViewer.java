package ipas.ui;

import app.util.FileUtil;
import ipas.script.ScriptRunner;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * Window showing an image named by a navigation button, from the script's folder or the program's images.
 */
public class ImageViewer extends JDialog {

  public ImageViewer(ScriptRunner runner, String imageName) {
    super(runner.getFrame(), imageName, false);
    String path = FileUtil.getParentPath(runner.getPath()) + imageName;
    if (!FileUtil.fileExists(path))
      path = runner.getContext().getPathConfig().getImage(imageName);
    getContentPane().add(new JScrollPane(new JLabel(new ImageIcon(path))));
    pack();
    setLocationRelativeTo(getOwner());
  }
}
