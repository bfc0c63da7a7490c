/*
 * Queues every dialog request onto the Swing event thread with invokeLater, so callers on any
 * thread can ask for alerts. Plain alerts reuse one message dialog that is built lazily. Timed and
 * informational messages reuse one timed dialog, and option, confirm and form dialogs get a new
 * dialog on each call. Apart from showDialog, dialogs become visible through DelayedShow, a
 * one-shot Swing timer that calls setVisible on a later event. Theme changes reach the dialogs
 * registered through addDialog, plus the timed dialog.
 */
package ipas.licensing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import ipas.dialog.MessageDialog;

/**
   Alert box manager for the AnalyzerSession. Dialogs are
   brought up on the event thread as needed.
 */

public class DialogManager
{ // serves dialogs, modal and non-modal
    public static int KIND_INFO = 0;
    public static int KIND_WARNING = 1;
    public static int KIND_ERROR = 2;
    
    public static int OPTION_OK = 0;
    public static int OPTION_OK_CANCEL = 1;
    public static int OPTION_YES_NO = 2;

    private AnalyzerSession frame;
    /**
     * Shared by showAutoClosingDialog and the message helpers. It is built on first use on the
     * event thread and set to null by hideTimedDialog, so the next timed request builds a fresh
     * one.
     */
    private MessageDialog timedDialog = null;
    /**
     * Pending show for the timed dialog, kept so that a newer request or hideTimedDialog can stop
     * its timer before it fires.
     */
    private DelayedShow timedShow = null;
    private MessageDialog messageDialog = null;
    private Vector listeners = new Vector();

    public DialogManager( AnalyzerSession aFrame )
    {
        this.frame = aFrame;
    }
    
    /**
     * Applies the palette to each registered dialog and to the timed dialog if one exists. The
     * message dialog and the per-call option dialogs are reached only if they were registered.
     */
    public void dispatch( SkinDecorator pal )
    {
        for (int i=0; i < listeners.size() ; i++)
            ((MessageDialog) listeners.elementAt(i)).applyTheme(pal);
        if (timedDialog != null)
            timedDialog.applyTheme(pal);
    }
    
    /**
     * The lock covers only the queuing of the runnable, and the dialog work runs later on the
     * event thread. The single message dialog is reused, so a second call replaces the text and
     * callback of the first. It is shown directly rather than through DelayedShow.
     */
    public synchronized void showDialog( final String text, final String title, final ActionListener callback )
    // show the message dialog on the event thread
    {        
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (messageDialog == null) 
                    messageDialog = new MessageDialog(frame);
                messageDialog.showAlert(text,title);
                messageDialog.setCallback(callback);
                messageDialog.setVisible(true);
            }
        });        
    }
        
    public synchronized void showMessageWithListener( String title, String message, ActionListener listener )
    {   
        // A timeout of 0 starts no auto click, so the dialog stays until it is closed.
        showAutoClosingDialog( title, message, 0, listener);
    }
    
    public synchronized void showMessage( String title, String message )
    {
        showMessageWithListener(title, message, null);
    }
    
    public synchronized void showAutoClosingDialog( final String title, final String message, final int timeout, final ActionListener listener )
    // reuses the timed dialog; a positive timeout starts its auto click
    {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    if (timedDialog == null) 
                        timedDialog = new MessageDialog(frame);
                    timedDialog.showAlert(title,message);
                    timedDialog.setCallback(listener);
                    if (timeout > 0)
                        timedDialog.startAutoClick(timeout);
                    if (timedShow != null) timedShow.timer.stop(); // one pending show, the one hideTimedDialog stops
                    // The new DelayedShow starts its 1 ms timer at once, so the dialog appears on
                    // a later event-thread event after this runnable returns.
                    timedShow = new DelayedShow(timedDialog);
                }
                catch ( Exception e ) 
                {
                    e.printStackTrace();
                }
            }
        });
    }
    
    public void closeTimedDialog() {
        // Runs on the caller's thread and only clears the text; the dialog stays visible and
        // tracked.
        if (timedDialog != null ) timedDialog.clearMessage();
    }
    
    public void hideTimedDialog() {
        SwingUtilities.invokeLater(new Runnable() { // after the show queued before it
            public void run() {
                // Stopping the pending timer keeps a show that has not fired yet from reopening
                // the dialog after it is hidden.
                if (timedShow != null) timedShow.timer.stop();
                if (timedDialog != null) timedDialog.setVisible(false);
                timedDialog = null; // force unconditional dereference
            }
        });
    }
    
    public synchronized void showOptionDialog( final String title, final String message, final ActionListener listener ) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    // Builds a new dialog on each call and does not store it, so dispatch does not
                    // theme it and hideTimedDialog cannot hide it.
                    MessageDialog dialog = new MessageDialog(frame);
                    dialog.showYesNo(title,message);
                    dialog.setCallback(listener);                
                    new DelayedShow(dialog);
                }
                catch ( Exception e ) 
                {
                    e.printStackTrace();
                }
            }
        }); 
    }
    
    public synchronized void showConfirmDialog( final String title, final String message, final ActionListener listener ) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    MessageDialog dialog = new MessageDialog(frame);
                    dialog.showYesNoCancel(title,message);
                    dialog.setCallback(listener);
                    new DelayedShow(dialog);
                }
                catch ( Exception e ) 
                {
                    e.printStackTrace();
                }
            }
        }); 
    }
    
    public synchronized void showFormDialog( final String title, final String message, final String button1, final String button2, final String button3, final ActionListener listener ) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    MessageDialog dialog = new MessageDialog(frame);
                    dialog.showYesNoCancel(title,message);
                    dialog.setCallback(listener);
                    // Renames the three buttons of the yes/no/cancel layout set up above.
                    dialog.setButtonLabels(button1, button2, button3);
                    new DelayedShow(dialog);                
                }
                catch ( Exception e ) 
                {
                    e.printStackTrace();
                }
            }
        }); 
    }
        
    
    /**
     * Registers a dialog for theme updates. Adding the same dialog twice makes dispatch theme it
     * twice, and removeDialog drops one entry per call.
     */
    public void addDialog( MessageDialog dialog )
    {
        listeners.add(dialog);
    }
    
    public void removeDialog( MessageDialog dialog )
    {
        listeners.remove(dialog);
    }
    
    private class DelayedShow
    {
        /**
            Shows the dialog asynchronously through a one-shot timer.
         */
        private MessageDialog dialog = null;
        /**
         * javax.swing.Timer fires on the event thread, so setVisible runs there. The timer starts
         * only after the constructor assigns dialog, so the listener never sees it unset.
         */
        private Timer timer = new Timer(1, new ActionListener() 
        {
            public void actionPerformed( ActionEvent event )
            {
                dialog.setVisible(true);
            }
        });
        
        public DelayedShow( MessageDialog dialog )
        {
            this.dialog = dialog;
            // One-shot; without this the timer would call setVisible again every millisecond.
            timer.setRepeats(false);
            timer.start();
        }
    }   
}
