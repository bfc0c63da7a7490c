/*
 * A Swing button that shows themed images instead of text when a SkinDecorator is available. The
 * image name is a base from which three file names are built. Without a theme, as in the String
 * constructor, the name is shown as the label and no icons load. Every constructor runs the
 * default one, so the button never takes focus.
 */
package ipas.dialog;

import ipas.licensing.AnalyzerSession;
import ipas.licensing.SkinDecorator;

import javax.swing.ImageIcon;
import javax.swing.JButton;

 public class IconButton extends JButton {
    private SkinDecorator theme = null;
    private String imageName;

    // ========================================================================
    /**  IconButton - Default constructor
     */
    public IconButton() {
        super();
        this.setFocusable(false);
        this.setFocusPainted(false);
    }


    public IconButton(String imgName) {
        this();
        setImageName(imgName);
        setText(imgName);
    }

    public IconButton(AnalyzerSession ctx, String imgName) {
        this();
        theme = ctx.getSkinDecorator();
        // The theme is stored before setImageName so that the call loads the icons at once.
        setImageName(imgName);
    }

    // ========================================================================
    /**  setImageName - Sets name of button image for selected/deselected mode
     *
     * @param imgName String
     */
    public void setImageName(String imgName) {
        this.imageName = imgName;
        if (theme != null) {
            loadIcons(theme);
        }
    }


    // ========================================================================
    /**  loadIcons - Loads selected, rollover and deselected button icons
     */
    public void loadIcons(SkinDecorator theme) {
        // For base name "play" this asks for "play.selected.png", which is used for both the
        // selected and pressed states; a null result keeps whatever icon was already set.
        ImageIcon img = theme.getImageIcon(imageName + ".selected.png");
        if (img != null) {
            this.setSelectedIcon(img);
            this.setPressedIcon(img);
        }
        img = theme.getImageIcon(imageName + ".rollover.png");
        if (img != null) {
            this.setRolloverIcon(img);
        }
        img = theme.getImageIcon(imageName + ".deselected.png");
        if (img != null) {
            this.setIcon(img);
        }
        // Applied whether or not any image was found, so the label text is always cleared here.
        this.setBorderPainted(false);
        this.setContentAreaFilled(false);
        this.setText("");
    }

}
