/*
 * Draws a panel-based dialog with a TitleBar along the top and a content panel in the centre. When
 * it is built with a session, an FxWorker animates it open and closed. Each tick runs
 * startAnimation or animateSize, depending on the state set through setState. startAnimation grows
 * both dimensions and moves the dialog from the origin point to the centre point; animateSize
 * changes only the height and keeps the target width. The frame-based constructors create no
 * worker, so setVisible acts immediately for them.
 */
package ipas.dialog;

import ui.layout.BorderedLayout;

import ipas.licensing.AnalyzerSession;
import ipas.licensing.FxWorker;
import ipas.licensing.SkinDecorator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class DecoratedDialog extends JPanel {

    private Frame parentFrame;
      
    /**
     * These are not final, and setState chooses between them; no other value runs either
     * animation.
     */
    public static int ACTION_OPEN = 0;
    public static int ACTION_CLOSE = 1;
    
    // animation
    private FxWorker animator = null;

    private int targetHeight;
    private int targetWidth;
    private int baseHeight;
    private int baseWidth;
    /**
     * Integer.MAX_VALUE marks an origin that is not yet set; the first tick of either animation
     * captures the current location only then.
     */
    private int originX = Integer.MAX_VALUE;
    private int originY;
    private int centerY;
    /**
     * startAnimation captures the frame centre on its first tick. animateSize never sets it, so
     * animateSize relies on setCenter or an earlier startAnimation.
     */
    private int centerX = Integer.MAX_VALUE;

    private boolean isOpen = true;
    private int state = ACTION_OPEN;

    // ctl's
    private TitleBar titleBar = new TitleBar();
    private JPanel contentPanel = new JPanel();
    private BorderedLayout contentLayout = new BorderedLayout();
    private BorderLayout rootLayout = new BorderLayout();
    
    private ActionListener animationListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (state == ACTION_OPEN)
                startAnimation();            
            if (state == ACTION_CLOSE)
                animateSize();            
        }
    };

    // empty dialog
    public DecoratedDialog(Frame parent, String title, boolean modal) {
        try {
            parentFrame = parent;
            initComponents();
            setTitle(title);
            this.setSize(new Dimension(300,300));
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public DecoratedDialog() {
        // Uses a new, unshown Frame as the parent.
        this(new Frame(),"DecoratedDialogII",false);
    }
    
    public DecoratedDialog(AnalyzerSession context,
                           int tw,
                           int th) {
        try {
            baseHeight = 0; baseHeight = 0;

            
            // collect refs
            parentFrame = context.getSkinDecorator().getFrame();
            // The base size is left at 0, so the animation grows the dialog from nothing up to
            // tw×th.
            setTargetSize(tw, th);

            // UI
            initComponents();
            
            this.setSize(new Dimension(baseHeight, baseWidth));
            animator =
                context.getFXWorkerPool().newWorkerWithRange(
                    "DecoratedDialogII",
                    20,
                    1,
                    25,
                    animationListener);
            
            // go
            animator.setCosineCurve(true);       
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initComponents() throws Exception {
        this.setLayout(rootLayout);
        contentPanel.setLayout(contentLayout);
        this.add(contentPanel,BorderLayout.CENTER);        
        this.add(titleBar,BorderLayout.NORTH);
        
    }

    // transition 2: animates the height, the width stays at the target width
    private void animateSize() {
        // For example, with targetHeight 400 and per = 25, the height is 100, while the width
        // stays at targetWidth throughout.
        int wh = (targetHeight-baseHeight);
        int perc = animator.getProgress();
        if (perc==0 &&
            isOpen &&
            originX == Integer.MAX_VALUE)
        {
            originX=getX();
            originY=getY();
        }
        // When closing, progress runs backwards, so the dialog shrinks back toward the origin.
        int per = isOpen ? perc : (100-perc);
        int h = baseHeight+wh*per/100;
        int w = targetWidth;
        
        Rectangle rect = new Rectangle((originX -(w/2)),(originY -(h/2)),w,h);
        rect.translate(((centerX -originX)*per)/100, ((centerY -originY)*per)/100);
        setBounds(rect);

        // Hides only after a closing animation; an opening one simply stays at its final bounds.
        if (
            animator.isComplete() &&
            !isOpen)
        {
            super.setVisible(false);
        }
    }
  
    // transition 1 size + movement
    private void startAnimation() {
        int wh = (targetHeight-baseHeight);
        int ww = (targetWidth-baseWidth);
        // For example, with a 200×100 target and per = 50, the size is 100×50, centred halfway
        // between the origin and the centre.
        int perc = animator.getProgress();
        if (perc==0 &&
            isOpen &&
            originX == Integer.MAX_VALUE)
        {
            originX=getX();
            originY=getY();
            centerX=parentFrame.getX()+parentFrame.getWidth()/2;
            centerY=parentFrame.getY()+parentFrame.getHeight()/2;
        }
        int per = isOpen ? perc : (100-perc);
        int h = baseHeight+wh*per/100;
        int w = baseWidth+ww*per/100;
        
        Rectangle rect = new Rectangle((originX -(w/2)),(originY -(h/2)),w,h);
        rect.translate(((centerX -originX)*per)/100, ((centerY -originY)*per)/100);
        setBounds(rect);

        if (animator.isComplete()) {
            if (!isOpen)
                super.setVisible(false);
        }
    }

    // public imp

    public JPanel getContentPanel() {
        return contentPanel;
    }

    public void setVisible(boolean b) {
        // Without a worker the dialog shows or hides at once.
        if (animator == null) {
            super.setVisible(b);
            return;
        }
        if (b) {
            isOpen = true;
            animator.start();
            super.setVisible(b);
        }
        else
        {
            isOpen = false;
            // The dialog stays visible until the final tick of the shrink hides it.
            animator.start();
        }
    }


    public void setTargetSize(int tw, int th) {
        targetHeight=th;
        targetWidth=tw;
    }

    public void setTitle(String title) {
        titleBar.setTitle(title);
    }
    
    public void setOrigin(int x, int y) {
        originX=x;originY=y;
    }
    
    public void setCenter(int x, int y) {
        centerX=x;centerY=y;
    }

    public void setState(int i) {
        state=i;
    }
    
    public void configureTitleBar(boolean iconsVisible,
                                  boolean sizeButtonVisible,
                                  boolean cascadeButtonVisible)
    {
        titleBar.setButtonsVisible(iconsVisible, sizeButtonVisible, cascadeButtonVisible);
    }
    
    public void applyTheme(SkinDecorator sk2) {
        titleBar.applyTheme(sk2);
    }
}
