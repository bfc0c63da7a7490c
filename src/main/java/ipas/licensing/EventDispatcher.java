package ipas.licensing;

import ipas.command.LogoStep;
import ipas.command.SpeakerStep;
import ipas.command.TimerCommand;
import ipas.command.TitleStep;
import ipas.dialog.CommentTag;
import ipas.dialog.HtmlButton;
import ipas.dialog.HtmlPanel;
import ipas.dialog.TheaterButton;
import ipas.fingering.Note;
import ipas.stage.StagePanel;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Vector;
import java.util.function.BiConsumer;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The EventDispatcher is the bridge between the script steps, the pop-ups
 * and the theater window: each call is sent as a ViewEvent to the listeners.
 */
public class EventDispatcher {
    private AnalyzerSession host;
    private Vector listeners = new Vector();

    public EventDispatcher(AnalyzerSession host) {
        this.host = host;
        // mouse presses let the pop-ups close when clicked outside
        Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
            public void eventDispatched(AWTEvent e) {
                if (e.getID() == MouseEvent.MOUSE_PRESSED)
                    fire(EventAdapter::onIdle, ViewEvent.ofMouse((MouseEvent) e));
            }
        }, AWTEvent.MOUSE_EVENT_MASK);
    }

    public synchronized void addListener(EventAdapter listener, String reason) {
        listeners.addElement(listener);
        if (host.getSettingsStore().isTestFlagSet("TraceListenerAssignments"))
            System.out.println("Total Bridge Listeners = " + listeners.size() + " (" + reason + ")");
    }

    public synchronized void removeListener(EventAdapter listener) {
        listeners.removeElement(listener);
    }

    private void fire(BiConsumer<EventAdapter, ViewEvent> callback, ViewEvent event) {
        Object[] all;
        synchronized (this) { all = listeners.toArray(); }
        for (int i = 0; i < all.length; i++)
            callback.accept((EventAdapter) all[i], event);
    }

    public void showStage(StagePanel stage) { fire(EventAdapter::onSelect, ViewEvent.ofStage(stage)); }

    public void setTitle(TitleStep step) { fire(EventAdapter::onChange, ViewEvent.ofTitleStep(step)); }

    public void setTitle(String text) { fire(EventAdapter::onOpen, ViewEvent.ofText(text)); }

    public void fireCommandEvent(TimerCommand timer) { fire(EventAdapter::onClose, ViewEvent.ofTimer(timer)); }

    public void setLocked(boolean locked) { setFlag("allButtons", !locked); }

    public void fireComponentIndexEvent(JComponent c, int place) { if (c != null) fire(EventAdapter::onFocus, ViewEvent.ofIndexed(c, place)); }

    public void fireComponentEvent(JComponent c) { if (c != null) fire(EventAdapter::onLoad, ViewEvent.ofComponent(c)); }

    public void showNote(Note note) { fire(EventAdapter::onInit, ViewEvent.ofNote(note)); }

    public void gotoStep(LogoStep step) { fire(EventAdapter::onFinish, ViewEvent.ofLogo(step)); }

    public void gotoStep(SpeakerStep step) { fire(EventAdapter::onDone, ViewEvent.ofSpeaker(step)); }

    public void setLogo(String url) { fire(EventAdapter::onStart, ViewEvent.ofTag(url)); }

    public void setAbout(String url) { fire(EventAdapter::onCharge, ViewEvent.ofTitle(url)); }

    public void register(JPanel aboutPanel) { fire(EventAdapter::onJump, ViewEvent.ofPanel(aboutPanel)); }

    public void dispatch(HtmlPanel page, URL url, int direction) { fire(EventAdapter::onKey, ViewEvent.ofHtmlPage(page, url, direction)); }

    public void addTag(CommentTag tag) { fire(EventAdapter::onEnter, ViewEvent.ofComment(tag)); }

    public void buttonPressed(TheaterButton button) { fire(EventAdapter::onReset, ViewEvent.ofTheaterButton(button)); }

    public void setFlag(String name, boolean open) { fire(EventAdapter::onDrag, ViewEvent.ofName(name, open)); }

    public void setActiveButton(HtmlButton button) { fire(EventAdapter::onClick, ViewEvent.ofHtmlButton(button)); }

    public void openUrl(URL url) { fire(EventAdapter::onMove, ViewEvent.ofUrl(url)); }

    public void loadUrl(String name) { fire(EventAdapter::onNameChanged, ViewEvent.ofLabel(name)); }

    public void setHelpAvailable(boolean available) { fire(EventAdapter::onElse, ViewEvent.ofSelected(available)); }

    public void fireEvent(String label) { fire(EventAdapter::onCancel, ViewEvent.ofString(label)); }

    public void refresh() { fire(EventAdapter::onBytes, ViewEvent.ofEmpty()); }
}
