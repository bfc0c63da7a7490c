/*
 * An undecorated dialog that holds a ButtonPanel and opens and closes with an animation. An
 * FxWorker calls animationListener on each tick. Depending on mode, that listener runs
 * animateExpand or animateCollapse, which resize the dialog and move it from an origin point
 * toward an anchor point. setVisible(true) starts the worker and shows the dialog at once.
 * setVisible(false) starts the worker in reverse and hides the window only on the final tick. Only
 * the session constructor creates a worker; without one, setVisible passes straight through.
 */
package ipas.dialog;

import app.util.SwingUtils;

import ipas.licensing.AnalyzerSession;
import ipas.licensing.FxWorker;
import ipas.licensing.SkinDecorator;

import ui.layout.BorderedLayout;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

public class ExplainDialog extends JDialog {
    /**
     * Values for mode; animationListener compares mode against these two to pick the animation
     * routine.
     */
    public static int MODE_EXPAND = 0;
    public static int MODE_COLLAPSE = 1;
    private Frame owner;
    private int mode;
    private ButtonPanel content;
    private BorderedLayout contentLayout;
    /**
     * Stays null unless the session constructor runs; setVisible and paint both check for null
     * before using it.
     */
    private FxWorker animator;
    private int expandedHeight;
    private int expandedWidth;
    private int minWidth;
    private int minHeight;
    /**
     * Integer.MAX_VALUE means "not captured yet". On the first tick at progress 0 the dialog's
     * current position is stored here, and it then stays fixed until setOrigin assigns another
     * value.
     */
    private int originX;
    private int originY;
    /**
     * Also starts as the MAX_VALUE sentinel. animateExpand replaces it with the owner frame's
     * centre when it captures the origin; otherwise setAnchor supplies it.
     */
    private int anchorX;
    private int anchorY;
    /**
     * Direction of the current animation. When false, the routines reverse progress so the dialog
     * shrinks, and they hide the window when the worker completes.
     */
    private boolean visibleRequested;
    /**
     * Built identically in both constructors. It is called by the FxWorker, so mode can be
     * switched with setMode between animations.
     */
    private ActionListener animationListener;

    /**
     * Uses a fresh parentless Frame as owner, so without the worker setVisible behaves like a
     * plain JDialog.
     */
    public ExplainDialog() {
        this(new Frame(), "ExplainBookCode", false);
    }

    public ExplainDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        this.mode = MODE_EXPAND;
        this.content = new ButtonPanel();
        this.contentLayout = new BorderedLayout();
        this.animator = null;
        this.originX = Integer.MAX_VALUE;
        this.anchorX = Integer.MAX_VALUE;
        this.visibleRequested = true;
        this.animationListener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if (ExplainDialog.this.mode == MODE_EXPAND) {
                    ExplainDialog.this.animateExpand();
                }

                if (ExplainDialog.this.mode == MODE_COLLAPSE) {
                    ExplainDialog.this.animateCollapse();
                }

            }
        };

        try {
            // 2 is the Swing DISPOSE_ON_CLOSE operation.
            this.setDefaultCloseOperation(2);
            this.initLayout();
            this.setSize(new Dimension(300, 300));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Modal dialog owned by the skin's frame. It starts at minWidth by minHeight (both 0) and is
     * centred on the owner, so the first animation tick grows it out from that centre.
     */
    public ExplainDialog(AnalyzerSession session, int height, int width) {
        super(session.getSkinDecorator().getFrame(), "ExplainBookCode", true);
        this.mode = MODE_EXPAND;
        this.content = new ButtonPanel();
        this.contentLayout = new BorderedLayout();
        this.animator = null;
        this.originX = Integer.MAX_VALUE;
        this.anchorX = Integer.MAX_VALUE;
        this.visibleRequested = true;
        this.animationListener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if (ExplainDialog.this.mode == MODE_EXPAND) {
                    ExplainDialog.this.animateExpand();
                }

                if (ExplainDialog.this.mode == MODE_COLLAPSE) {
                    ExplainDialog.this.animateCollapse();
                }

            }
        };

        try {
            this.minWidth = 0;
            this.minHeight = 0;
            this.setExpandedSize(width, height);
            this.owner = session.getSkinDecorator().getFrame();
            this.setDefaultCloseOperation(2);
            this.content = new ButtonPanel(this.owner, this, session);
            this.initLayout();
            this.setSize(new Dimension(this.minWidth, this.minHeight));
            SwingUtils.centerDialogOnFrame(this.owner, this);
            // The worker is created last. Any exception before this line leaves animator null, and
            // the dialog then shows and hides without animation.
            this.animator = session.getFXWorkerPool().newWorkerWithRange("DecoratedDialog", 20, 1, 25, this.animationListener);
            this.animator.setCosineCurve(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void initLayout() throws Exception {
        // Any action fired by the content panel hides the dialog through the overridden
        // setVisible, so it goes through the closing animation.
        this.content.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                ExplainDialog.this.setVisible(false);
            }
        });
        this.setUndecorated(true);
        this.content.setLayout(this.contentLayout);
        this.getContentPane().add(this.content);
    }

    /**
     * Only the height animates; the width stays at expandedWidth for the whole run.
     */
    private void animateCollapse() {
        int deltaH = this.expandedHeight - this.minWidth;
        int i = this.animator.getProgress();
        // Capturing only at progress 0 of a show animation fixes the centre point the whole run is
        // measured from.
        if (i == 0 && this.visibleRequested && this.originX == Integer.MAX_VALUE) {
            this.originX = this.getX();
            this.originY = this.getY();
        }

        // Reversing progress makes a hide run the same frames backwards, from full size at i=100
        // down to the minimum at i=0.
        if (!this.visibleRequested) {
            i = 100 - i;
        }

        // Progress is treated as a percentage. Example: expandedHeight 400 with a minimum of 0 at
        // i=50 gives 0 + 400*50/100 = 200.
        int currentH = this.minWidth + deltaH * i / 100;
        int currentW = this.expandedWidth;
        // The rectangle is centred on the origin and then shifted by i percent of the
        // origin-to-anchor distance. Origin (100,100), anchor (300,200) and i=50 shift it by
        // (100,50).
        Rectangle position = new Rectangle(this.originX - currentW / 2, this.originY - currentH / 2, currentW, currentH);
        position.translate((this.anchorX - this.originX) * i / 100, (this.anchorY - this.originY) * i / 100);
        this.setBounds(position);
        // A show run leaves the window at full size; only a hide run calls the inherited
        // setVisible(false), which bypasses the animated override.
        if (this.animator.isComplete()) {
            if (!this.visibleRequested) {
                super.setVisible(false);
            }
        }
    }

    /**
     * Same interpolation as animateCollapse, but both dimensions grow, and the anchor is set to
     * the owner frame's centre at capture time.
     */
    private void animateExpand() {
        int deltaH = this.expandedHeight - this.minWidth;
        int deltaW = this.expandedWidth - this.minHeight;
        int i = this.animator.getProgress();
        if (i == 0 && this.visibleRequested && this.originX == Integer.MAX_VALUE) {
            this.originX = this.getX();
            this.originY = this.getY();
            this.anchorX = this.owner.getX() + this.owner.getWidth() / 2;
            this.anchorY = this.owner.getY() + this.owner.getHeight() / 2;
        }

        if (!this.visibleRequested) {
            i = 100 - i;
        }

        int currentH = this.minWidth + deltaH * i / 100;
        int currentW = this.minHeight + deltaW * i / 100;
        Rectangle position = new Rectangle(this.originX - currentW / 2, this.originY - currentH / 2, currentW, currentH);
        position.translate((this.anchorX - this.originX) * i / 100, (this.anchorY - this.originY) * i / 100);
        this.setBounds(position);
        if (this.animator.isComplete()) {
            if (!this.visibleRequested) {
                super.setVisible(false);
            }
        }
    }

    public JPanel getContent() {
        return this.content.getButtonPanel();
    }

    /**
     * On macOS painting is suppressed while the worker runs, so the dialog is only drawn once it
     * stops changing bounds.
     */
    @Override
    public void paint(Graphics g) {
        if (SwingUtils.isMacOs() && this.animator != null && this.animator.isRunning()) {
            return;
        }

        super.paint(g);
    }

    @Override
    public void setVisible(boolean visible) {
        if (this.animator == null) {
            super.setVisible(visible);
            return;
        }

        // The worker is started before super.setVisible because showing a modal dialog blocks the
        // caller until it is hidden.
        if (visible) {
            this.visibleRequested = true;
            this.animator.start();
            super.setVisible(visible);
        } else {
            // The window stays visible here; the last tick of the reversed animation hides it.
            this.visibleRequested = false;
            this.animator.start();
        }

    }

    public void setExpandedSize(int width, int height) {
        this.expandedHeight = height;
        this.expandedWidth = width;
    }

    /**
     * The window has no title bar, so the title is routed to the content panel's status text.
     */
    @Override
    public void setTitle(String title) {
        this.content.setStatus(title);
    }

    public void setOrigin(int x, int y) {
        this.originX = x;
        this.originY = y;
    }

    public void setAnchor(int x, int y) {
        this.anchorX = x;
        this.anchorY = y;
    }

    public void setMode(int input) {
        this.mode = input;
    }

    public void configureButtons(boolean buttonA, boolean buttonB, boolean buttonC) {
        this.content.setButtonStates(buttonA, buttonB, buttonC);
    }

    public void applyTheme(SkinDecorator theme) {
        this.content.applyColors(theme);
    }
}
