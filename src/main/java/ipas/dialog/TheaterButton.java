/*
 * A Swing toggle button whose look comes from skin images and whose behaviour comes from a link
 * string. applyLink parses that string into a target, a link type, an alignment and option flags
 * such as toggle mode. setImageSource then loads the icon set for the current mode from the skin,
 * reloading only when the skin file or mode changes. Showing a hidden button plays a reveal
 * animation that paints a progressively taller scaled copy of the icon, and hovering can draw a
 * fading radial glint behind it. Mouse presses step frames or open a browser and are then reported
 * to the session's event dispatcher.
 */
package ipas.dialog;

import app.browser.BrowserLauncher;
import ipas.licensing.AnalyzerSession;
import ipas.licensing.FxWorker;
import ipas.licensing.SkinDecorator;
import ipas.licensing.ViewEvent;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.Timer;

@SuppressWarnings({"serial"})
public class TheaterButton extends JToggleButton {

    // link types
    public static int  TYPE_NONE = 0;
    public static int  TYPE_HTTP = 1;
    public static int TYPE_LAUNCH = 2;
    public static int TYPE_PAGE = 3;
    public static int TYPE_GOTO = 4;
    
    // icon modes
    public static int MODE_PLAIN = 0;
    public static int MODE_TOGGLE = 1;
    public static int MODE_TRI_STATE = 2;
    // Selects which icon files setImageSource loads and how presses behave; applyLink or setMode
    // change it, but icons follow only at the next setImageSource call.
    private int mode = MODE_PLAIN;
    
    private boolean locked = false;
    // Drives the reveal animation started by setVisible(true); each tick runs frameListener, and
    // paintComponent draws only the scaled image while it runs.
    private FxWorker revealAnimator = null;
    // Null unless setGlintEnabled(true) was called; the hover handlers start and stop it, and
    // paintGlint draws nothing while it is null.
    private FxWorker glintAnimator = null;
    
    private AnalyzerSession theater;
    private SkinDecorator imageSource;
    private String customName = "";
    private String baseName = "";
    // Holds one of the TYPE_ constants once applyLink has classified a link; -1 means no link has
    // been applied, and the hide and show keywords leave it unchanged.
    private int type = -1;

    private ImageIcon[] normalIcons = null;
    private ImageIcon[] rolloverIcons = null;
    
    private ImageIcon[] selectedIcons = null;
    private ImageIcon[] rolloverSelectedIcons = null;
    // Index into the per-frame icon arrays; lastFrame is the highest index nextFrame reaches
    // before wrapping to 0, lowered by loadFrameIcons when frame images are missing.
    private int frame = 0;
    private int lastFrame = 2;
    // Reveal-time copy of the icon scaled to the current animation height, rebuilt on each tick by
    // loadScaledImage.
    private Image scaledImage;
    private boolean hovered = false;
    // Glint opacity in 0..1, copied from the glint worker's progress on each tick.
    private float glintAlpha = 0;
    private Color glowColor = Color.white;
    // Skin file name with the mode number appended, recorded by setImageSource so repeated calls
    // with the same skin and mode skip reloading.
    private String lastIdentity = null;
    private String target = null;
    
    // Set by the hide keyword and cleared by any other link; hasVisibleTarget reports false while
    // it is set.
    private boolean hidden = false;
    private int alignment = 0;
    private boolean openInBrowser = false;
    // Set by the persist option and cleared by relinquish; it is only read through isPersist.
    private boolean persist = false;
    
    private JPanel panel = null;
    private String hint = null;

    // Deselects the button after a release in non-toggle modes so it pops back up; the session
    // constructor makes it one-shot, and the timer runs the deselect on the event thread after the
    // current mouse event has been handled.
    private Timer resetTimer = new Timer(1, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            setSelected(false);
        }
    });

    private ActionListener glintListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Progress is read as a percentage, so a progress of 40 gives an alpha of 0.4.
            glintAlpha = glintAnimator.getProgress() / 100f;
            repaint();
        }
    };

    private ActionListener frameListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Rebuilds the scaled image on every reveal tick until the worker reports completion;
            // once the worker stops running, paintComponent returns to normal painting.
            if (revealAnimator.isComplete() == false)
                loadScaledImage();
        }
    };
    
    // Only applies the look and mouse wiring; no session, name, icons or animators are set up.
    public TheaterButton() {
        try {
            initComponents();
        }
        catch (Exception exp) {
            exp.printStackTrace();
        }
    }
    
    // The tag's name becomes the base name for image lookup, and its string is parsed as a link
    // before icons are reloaded, since the link may change the mode and so which image files are
    // needed.
    public TheaterButton(AnalyzerSession theater, CommentTag ct) {
        this(theater, ct.getName());
        applyLink(ct.getString());
        setImageSource(theater.getSkinDecorator());
    }
    
    public TheaterButton(AnalyzerSession theater, String name, String tip) {
        this(theater, name);
        setToolTipText(tip);
    }

    // Stores the session and base name, creates the reveal worker, loads plain-mode icons from the
    // current skin and starts hidden, so a later setVisible(true) plays the reveal. Exceptions are
    // printed and leave the button partly built.
    public TheaterButton(AnalyzerSession theater, String name) {
        try {
            this.theater = theater;
            baseName = name;
            setName(name);
            initComponents();
            revealAnimator = theater.getFXWorkerPool().newWorkerWithRange("TheaterButton:" + name, 20, 1, 16, frameListener);
            revealAnimator.setCosineCurve(true);

            resetTimer.setRepeats(false);
            setGlintEnabled(false);
            // force images to be loaded
            setImageSource(this.theater.getSkinDecorator());            
            // Bypasses the overridden setVisible so hiding never touches the reveal worker.
            setVisibleDirect(false);
        }
        catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    // Turns off the default border, fill and focus so only the icons and any glint are drawn, and
    // routes mouse events to the handlers below.
    private void initComponents() throws Exception {
        setBorderPainted(false);
        setContentAreaFilled(false);
        setFocusable(false);
        setHorizontalTextPosition(SwingConstants.CENTER);

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent evt) {
                onMouseEnter(evt);
            }

            @Override
            public void mouseExited(MouseEvent evt) {
                onMouseExit(evt);
            }

            @Override
            public void mousePressed(MouseEvent evt) {
                onMousePress(evt);
            }

            @Override
            public void mouseReleased(MouseEvent evt) {
                onMouseRelease(evt);
            }
        });
    }
    
    // Returns where a link argument ends: the first '?', '&' or '"--' at or after start, or the
    // string length when none occur; 1024 marks a missing delimiter before the minimum is taken.
    // For "launch:tool?browser" with start 7, '?' is at 11, so applyLink extracts "tool".
    private int findTokenEnd(String s, int start) {
        int min = 1024;
        // ?
        int qIdx = s.indexOf('?', start);
        if (qIdx == -1)
            qIdx = min;
        // &
        int ampIdx = s.indexOf('&', start);
        if (ampIdx == -1)
            ampIdx = min;
        // quote
        int quoteIdx = s.indexOf("\"--", start);
        if (quoteIdx == -1)
            quoteIdx = min;
        // select lowest
        min = Math.min(qIdx, Math.min(ampIdx, quoteIdx));
        if (min == 1024)
            min = s.length();
        return min;
    }

    // Scales the first normal icon, or the selected icon in a selected toggle, to the reveal
    // fraction of its height, with the -1 width keeping the aspect ratio. For a 40 px icon at
    // progress 25, h is 10; at progress 0 the max keeps it at 1 px, because getScaledInstance
    // rejects a zero height.
    private void loadScaledImage() {
        if (normalIcons != null) {
            try {
                float p = (float) revealAnimator.getProgress() / 100.0f;
                int h = Math.max(Math.round(normalIcons[0].getIconHeight() * p), 1);
                scaledImage = normalIcons[0].getImage().getScaledInstance(-1, h, Image.SCALE_FAST);    
                if (mode == MODE_TOGGLE && isSelected()) {
                    scaledImage = ((ImageIcon)getSelectedIcon()).getImage().getScaledInstance(-1, h, Image.SCALE_FAST);
                }

                // Waits until the scaled image is fully produced so paintScaledImage can read its
                // width and height for centering; failures here are swallowed by the empty catch.
                MediaTracker trk = new MediaTracker(this);
                trk.addImage(scaledImage, 0);
                trk.waitForID(0);
            }
            catch (Exception exp) {
            }
        }
        
        // The first tick makes the component actually visible through the direct path, since
        // setVisible(true) only started the worker.
        if (isVisible() == false)
            setVisibleDirect(true);

        repaint();
    }

    // Shows the hand cursor on the skin decorator, starts the glint if enabled and, in toggle
    // mode, re-sets the icon matching the selected state; hovered then lets paintComponent draw
    // the glint.
    private void onMouseEnter(MouseEvent evt) {         
            theater.getSkinDecorator().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            if (glintAnimator != null)
                glintAnimator.startTimer();
            if (mode == MODE_TOGGLE) {
                if (isSelected())
                    setIcon(imageSource.getImageIcon(baseName + ".selected.png"));
                else
                    setIcon(imageSource.getImageIcon(baseName + ".deselected.png"));
            }
            hovered = true;        
    }

    // Mirrors onMouseEnter: restores the default cursor, stops the glint, re-sets the toggle icon
    // and clears hovered so the glint is no longer painted.
    private void onMouseExit(MouseEvent evt) {   
            theater.getSkinDecorator().setCursor(Cursor.getDefaultCursor());
            if (glintAnimator != null)
                glintAnimator.stop();
            if (mode == MODE_TOGGLE) {
                if (isSelected())
                    setIcon(imageSource.getImageIcon(baseName + ".selected.png"));
                else
                    setIcon(imageSource.getImageIcon(baseName + ".deselected.png"));
            }
            hovered = false;        
    }
    
    // Applies the current frame from every per-frame array that exists, wrapping a frame past the
    // array end to 0; normalIcons must already be loaded.
    private void applyFrameIcons() {
        if (frame >= normalIcons.length)
            frame = 0;
            
        setIcon(normalIcons[frame]);

        if (selectedIcons != null) {
            setSelectedIcon(selectedIcons[frame]);
            setPressedIcon(selectedIcons[frame]);
        }
        if (rolloverIcons != null) {
            setRolloverIcon(rolloverIcons[frame]);
        }

        if (rolloverSelectedIcons != null) {
            setRolloverSelectedIcon(rolloverSelectedIcons[frame]);
        }
    }
    
    // Steps cyclically through 0..lastFrame; with only two frame images lastFrame is 1, so presses
    // alternate 0, 1, 0.
    private void nextFrame() {
        frame++;
        if (frame > lastFrame)
            frame = 0;
        applyFrameIcons();
    }

    // Toggle buttons keep their new state; other modes are deselected by resetTimer shortly after
    // release.
    private void onMouseRelease(MouseEvent evt) {    
        if (mode != MODE_TOGGLE)
            resetTimer.start();        
    }

    // Disabled buttons ignore presses. A browser link opens its target, otherwise a tri-state
    // button steps its frame; either way the dispatcher is notified afterwards, so listeners see
    // the new frame.
    private void onMousePress(MouseEvent evt) {  
        if (this.isEnabled() == false)
            return;
        
        if (openInBrowser)
            new BrowserLauncher(null).launch(target);
        else if (mode == MODE_TRI_STATE)
            nextFrame();
        theater.getEventDispatcher().buttonPressed(this);
    }

    // Calls Swing's setVisible without the reveal logic of the override.
    private void setVisibleDirect(boolean howIs) {
       super.setVisible(howIs);
    }

    // Draws a radial glow as 21 filled ovals growing from size 0 to the full button around the
    // centre, each larger one fainter. Opacity per level is glintAlpha times ((20 - level)/20 +
    // 0.1), capped at 1; with glintAlpha 0.5, level 0 gets 0.55 and level 20 gets 0.05, and the
    // overlap makes the centre densest.
    private void paintGlint(Graphics g) {
        if (glintAnimator == null)
            return;
               
        Graphics2D p2 = (Graphics2D)g;

        g.setColor(glowColor);
        
        // radial glow built from concentric ovals
        int ctrX = getWidth() / 2;
        int ctrY = getHeight() / 2;
        int nW, nH;
        int levels = 20;
        for (int level=0; level <= levels; level++) {         
            p2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.min(glintAlpha * ((float)(levels - level) / (float)(levels) + 0.1f), 1.0f)));
            nW = (getWidth() * level) / levels;
            nH = (getHeight() * level) / levels;
            g.fillOval(ctrX - (nW / 2), ctrY - (nH / 2), nW, nH);
        }
        
        // Restores opaque drawing so the icon painted afterwards by super.paintComponent is not
        // blended.
        p2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
  
    }
    
    // Centres the scaled reveal image in the button; nothing is drawn before the first tick has
    // built one.
    private void paintScaledImage(Graphics g) {               
        Image img = scaledImage;
        if (img != null)
            g.drawImage(img, getWidth() / 2 - img.getWidth(this) / 2, getHeight() / 2 - img.getHeight(this) / 2, this);
    }

    // While the reveal runs, only the scaled image is painted; afterwards the glint, when hovered,
    // is painted first so the icon drawn by super.paintComponent sits on top of it.
    @Override
    public void paintComponent(Graphics g) {
        
        if (revealAnimator.isRunning()) {
            paintScaledImage(g); 
            return;
        }

        if (hovered)
            paintGlint(g);
        
        super.paintComponent(g);
        
     }
    
    // Showing a hidden button starts the reveal worker instead of showing it at once, and the
    // first tick makes it visible. Hiding, or showing an already visible button, goes straight to
    // Swing.
    @Override
    public void setVisible(boolean state) {
        if (state == true && isVisible() == false)
            revealAnimator.startTimer();            
        else
            setVisibleDirect(state);
    }
    
    // "hide" and "show" in any case only change visibility and keep the earlier target and
    // options. Otherwise the prefix picks the type and target, then '&' or '?' options set
    // alignment, browser opening, persistence and mode; options are only switched on here, except
    // persist, which relinquish clears, so a later link without them keeps earlier values.
    // Example: "page:help?topLeft&toggle" gives TYPE_PAGE, target "help", alignment TYPE_TOP and
    // MODE_TOGGLE.
    public void applyLink(String baseUrl) {
        if (baseUrl == null)
            return;
        
        if (baseUrl.equalsIgnoreCase("hide")) {
            hidden = true;
            setVisible(false);            
            return;
        }
        
        hidden = false;
        if (baseUrl.equalsIgnoreCase("show")) {
            setVisible(true);            
            return;
        }
        
        // HTTP links keep the whole string up to the first double quote, so trailing attributes
        // such as alt are left out of the target.
        target = null;
        if (baseUrl.startsWith("http://")) {
            type = TYPE_HTTP;

            // cut the target at the first quote
            if (baseUrl == null)
                target = null;
            else {      
                int q = baseUrl.indexOf("\"");
                if (q != -1)
                    target = baseUrl.substring(0, q);
                else
                    target = baseUrl; 
            }
        }
        else if (baseUrl.startsWith("launch:")) {
            type = TYPE_LAUNCH;
            // Prefix lengths 7 and 5 skip "launch:", "page:" and "goto:"; findTokenEnd stops the
            // target at the first option or quote-dash delimiter.
            target = baseUrl.substring(7, findTokenEnd(baseUrl, 7));
        }
        else if (baseUrl.startsWith("page:")) {
            type = TYPE_PAGE;
            target = baseUrl.substring(5, findTokenEnd(baseUrl, 5));
        }
        else if (baseUrl.startsWith("goto:")) {
            type = TYPE_GOTO;
            target = baseUrl.substring(5, findTokenEnd(baseUrl, 5));
        }
        else {
            // Unprefixed text becomes the target unchanged, options included.
            type = TYPE_NONE;
            target = baseUrl; 
        }
        
        // get alignment if any
        boolean hasTopLeftArg = baseUrl.indexOf("&topLeft") != -1 |
                    baseUrl.indexOf("?topLeft") != -1;
        
        // Later alignment options win: with both topLeft and bottomLeft present, the result is
        // TYPE_BOTTOM.
        if (hasTopLeftArg) 
            alignment = ViewEvent.TYPE_TOP;
       
            
        // get alignment if any
        boolean hasLeftArg = baseUrl.indexOf("&left") != -1 |
                    baseUrl.indexOf("?left") != -1;
        
        if (hasLeftArg) 
            alignment = ViewEvent.TYPE_MIDDLE;
        
        // get alignment if any
        boolean hasBottomLeftArg = baseUrl.indexOf("&bottomLeft") != -1 |
                    baseUrl.indexOf("?bottomLeft") != -1;
       
        if (hasBottomLeftArg) 
            alignment = ViewEvent.TYPE_BOTTOM;
        
        // bounce to browser
        boolean hasBrowserArg = baseUrl.indexOf("&browser") != -1 |
                    baseUrl.indexOf("?browser") != -1;
               
        // Checked by onMousePress, which then launches the target in a browser instead of stepping
        // frames.
        if (hasBrowserArg) 
            openInBrowser = true;
     
        // keep the panel in memory (do not close)
        boolean hasPersistArg = baseUrl.indexOf("&persist") != -1 |
                    baseUrl.indexOf("?persist") != -1;
        
        if (hasPersistArg) 
            persist = true;
        
        // do not keep the panel in memory
        boolean hasRelinquishArg = baseUrl.indexOf("&relinquish") != -1 |
                    baseUrl.indexOf("?relinquish") != -1;
                
        if (hasRelinquishArg) 
            persist = false;
        
        // toggles through 3 different frames then loops
        boolean hasToggle3Arg = baseUrl.indexOf("&toggle3") != -1 |
                    baseUrl.indexOf("?toggle3") != -1;
                
        // toggle3 is tested first because the "&toggle" search also matches inside "&toggle3"; the
        // check below therefore requires toggle3 to be absent.
        if (hasToggle3Arg) 
            mode = MODE_TRI_STATE;
               
        boolean hasToggleArg = baseUrl.indexOf("&toggle") != -1 |
                    baseUrl.indexOf("?toggle") != -1;
               
        if (hasToggle3Arg == false && hasToggleArg) 
            mode = MODE_TOGGLE;

        // Alt parameters are read from the full string, since the http target was cut before them.
        parseAlt(baseUrl);
    }
    
    // Reads the text after ` alt="` up to the first ';', else the closing quote, else the end, and
    // treats a hint: entry in any case as the tooltip. For ` alt="hint:Open file"` the slice is
    // hint:Open file and the tooltip becomes Open file. Other entries are reported on standard
    // output and ignored.
    private void parseAlt(String tagToSync) {
            // handle optional alt params
        int aIdx = tagToSync.indexOf(" alt=\"");
        if (aIdx == -1)
            return;
        
        // end at the first ';', else at the closing quote, else at the end
        String ajTag = tagToSync.substring(aIdx + 6);
        int dashIdx = ajTag.indexOf(";");
        if (dashIdx == -1)
            dashIdx = ajTag.indexOf("\"");
        
        if (dashIdx == -1)
            dashIdx = ajTag.length();
        
        String alts = ajTag.substring(0, dashIdx);
        String[] alt = alts.split(";");

        for (int j=0; j < alt.length; j++) {
            if (alt[j].toLowerCase().startsWith("hint:")) {
                hint = alt[j].substring(5);
                setToolTipText(hint);
            }
            else {
                System.out.println("ParseError \"Alt=\" format error in custom tag for " + getName());
            }
        }              
    }

    public int getAlignment() {
        return alignment;
    }

    /**
     * Get the value of Name.
     *
     * @return Value of Name.
     */
    @Override
    public String getName() {

        // Null, or the empty string the field starts with, falls back to baseName; the session
        // constructor sets both to the same name.
        if (customName == null)
            return baseName;
        if (customName == "")
            return baseName;
        
        return customName;
    }
    
    // Case-insensitive comparison against the name returned by getName.
    public boolean nameEquals(String str) {
        return getName().equalsIgnoreCase(str);
    }

    public JPanel getPanel() {
        return panel;
    }
    
    public void setPanel(JPanel p) {
        panel = p;
    }
    
    public boolean isPersist() {
        return persist;
    }
    
    public String getTarget() {
        return target;
    }   
    
    // Case-insensitive prefix test; false when no target has been parsed.
    public boolean targetStartsWith(String arg) {
        if (target == null)
            return false;
        return target.toLowerCase().startsWith(arg.toLowerCase());
    }
    
    // True only when a link gave a target and the last link was not hide.
    public boolean hasVisibleTarget() {
        if (target == null)
            return false;
        
        if (hidden)
            return false;
        
        return true;
    }

    // The deselected image is required and sets the size, while selected, rollover and
    // selected-rollover images are optional. A .deselected.rollover image, when present, replaces
    // the plain .rollover one because it is set second.
    private void loadTwoStateIcons(SkinDecorator source) {
        normalIcons = new ImageIcon[1];
        normalIcons[0] = source.getImageIcon(baseName + ".deselected.png");
        setIcon(normalIcons[0]);

        if (source.hasImage(baseName + ".selected.png")) {
            setSelectedIcon(source.getImageIcon(baseName + ".selected.png"));
            setPressedIcon(source.getImageIcon(baseName + ".selected.png"));
        }

        if (source.hasImage(baseName + ".rollover.png")) {
            source.getImageIcon(baseName + ".rollover.png");
            setRolloverIcon(source.getImageIcon(baseName + ".rollover.png"));
        }

        if (source.hasImage(baseName + ".deselected.rollover.png"))
            setRolloverIcon(source.getImageIcon(baseName + ".deselected.rollover.png"));
        
        if (source.hasImage(baseName + ".selected.rollover.png"))
            setRolloverSelectedIcon(source.getImageIcon(baseName + ".selected.rollover.png"));
    }

    // Loads frame images named .1, .2 and .3 and lowers lastFrame when .3 or .2 is missing; .2 is
    // checked last, so a missing .2 gives 0 even if .3 exists. Each selected, rollover and
    // selected-rollover array is built only when its .1 image exists, and frame 0 is then applied.
    private void loadFrameIcons(SkinDecorator source) {
        frame = 0;
        normalIcons = new ImageIcon[3];
        normalIcons[0] = source.getImageIcon(baseName + ".1.deselected.png");
        normalIcons[1] = source.getImageIcon(baseName + ".2.deselected.png");
        normalIcons[2] = source.getImageIcon(baseName + ".3.deselected.png");
        
        if (source.hasImage(baseName + ".3" + ".deselected.png") == false)
            lastFrame = 1;
        if (source.hasImage(baseName + ".2" + ".deselected.png") == false)
            lastFrame = 0;
 
         
        // frame selected icons are optional
        if (source.hasImage(baseName + ".1.selected.png")) {
           selectedIcons  = new ImageIcon[3];
           selectedIcons[0] = source.getImageIcon(baseName + ".1.selected.png");
           selectedIcons[1] = source.getImageIcon(baseName + ".2.selected.png");
           selectedIcons[2] = source.getImageIcon(baseName + ".3.selected.png"); 
        }
        
        if (source.hasImage(baseName + ".1.deselected.rollover.png")) {
           rolloverIcons = new ImageIcon[3];
           rolloverIcons[0] = source.getImageIcon(baseName + ".1.deselected.rollover.png");
           rolloverIcons[1] = source.getImageIcon(baseName + ".2.deselected.rollover.png");
           rolloverIcons[2] = source.getImageIcon(baseName + ".3.deselected.rollover.png");
        }
        
        if (source.hasImage(baseName + ".1.selected.rollover.png")) {                
           rolloverSelectedIcons = new ImageIcon[3];
           rolloverSelectedIcons[0] = source.getImageIcon(baseName + ".1.selected.rollover.png");
           rolloverSelectedIcons[1] = source.getImageIcon(baseName + ".2.selected.rollover.png");
           rolloverSelectedIcons[2] = source.getImageIcon(baseName + ".3.selected.rollover.png");
        }
        
        applyFrameIcons();
    }
    
    // Records the skin and reloads icons only when the skin file name plus mode differs, ignoring
    // case, from the last load; for example a skin name followed by 1 means toggle mode.
    // Preferred, minimum and maximum sizes are pinned to the first normal icon so layouts keep the
    // button at image size.
    public void setImageSource(SkinDecorator source) {
        this.imageSource = source;

        if ((source.getSkinFileName() + mode).equalsIgnoreCase(lastIdentity))
            return;

        lastIdentity = source.getSkinFileName() + mode;

        if (baseName != null) {
            if (mode == MODE_PLAIN)
                loadTwoStateIcons(source);
            else if (mode == MODE_TOGGLE)
                loadTwoStateIcons(source);
            else if (mode == MODE_TRI_STATE)
                loadFrameIcons(source);

            setPreferredSize(new Dimension(normalIcons[0].getIconWidth(), normalIcons[0].getIconHeight()));
            setMinimumSize(new Dimension(normalIcons[0].getIconWidth(), normalIcons[0].getIconHeight()));
            setMaximumSize(new Dimension(normalIcons[0].getIconWidth(), normalIcons[0].getIconHeight()));
        }

        repaint(); 
    }

    public void setGlowColor(Color col) {
        this.glowColor = col;
    }
    
    // Creates a fresh glint worker each time it is enabled; disabling clears the field, which
    // stops hover glints because both hover handlers and paintGlint check for null.
    public void setGlintEnabled(boolean state) {
        if (state)
            glintAnimator = theater.getFXWorkerPool().newWorkerWithRange("TheaterButton.glint:" + baseName, 10, 1, 16, glintListener);
        else {
            glintAnimator = null;
        }
    }
    
    // Disposes both workers and clears the fields; setGlintEnabled(true) can recreate the glint
    // worker, but no method here recreates the reveal worker.
    public void releaseAnimators() {
        if (revealAnimator != null)
           revealAnimator.dispose();
        if (glintAnimator != null)
           glintAnimator.dispose();
        revealAnimator = null;
        glintAnimator = null;
    }

    // Centre of the button in screen coordinates; getLocationOnScreen requires the component to be
    // showing.
    public Point getCenterOnScreen() {
        Point p = this.getLocationOnScreen();
        p.translate(getWidth() / 2, getHeight() / 2);
        return p;
    }
    
    public void setLocked(boolean state) {
       locked = state;
    }
   
    public boolean isLocked() {
        return locked;
    }
    
    // Also records the name as customName, which getName prefers over baseName; image lookup keeps
    // using baseName.
    @Override
    public void setName(String name) {
        customName = name;
        super.setName(name);
    }

    // Repeats the comment-tag constructor's last steps: parse the link, then reload icons for the
    // possibly new mode.
    public void configure(CommentTag ct) {
        applyLink(ct.getString());
        setImageSource(theater.getSkinDecorator());
    }
    
    // Does not reload icons; a new mode applies once setImageSource runs with it.
    public void setMode(int m) {
        this.mode = m;
    }

    // In toggle mode the icon is replaced by the selected or deselected skin image, so
    // programmatic state changes show the matching image too.
    @Override
    public void setSelected(boolean state) {
        super.setSelected(state); 
        if (mode == MODE_TOGGLE) {
            if (isSelected())
                setIcon(imageSource.getImageIcon(baseName + ".selected.png"));
            else
                setIcon(imageSource.getImageIcon(baseName + ".deselected.png"));
        }
    }

    // Sets and applies a frame; values at or beyond the loaded frame count wrap to 0 in
    // applyFrameIcons.
    public void setFrame(int frame) {
        this.frame = frame;
        applyFrameIcons();
    }

    public int getFrame() {
        return frame;
    }
    
    public int getType() {
        return type;
    }

}
