/*
 * Carries one piece of view data from a sender to listeners, tagged with a type code. Each static
 * factory creates an event, sets eventType and stores its argument in payload; some also fill
 * extra or source. Each getter checks the type and returns the stored value cast back, or a fixed
 * default when the event has another type. So any getter can be called on any event: object
 * getters give null, getIndex gives -1, isForward, isBackward, isMouseClick and isInside give
 * false, and isEnabled, isVisible, isSelected and isOpen give true.
 */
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
import ipas.ui.ScoreText;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A ViewEvent is sent to all interested listeners and can convey
 * information to the listener about JComponents.
 *
 */
public class ViewEvent {
    // instance fields
    private int eventType = 0;
    /**
     * Main value of the event; its class depends on eventType, which the matching factory sets.
     */
    private Object payload;
    /**
     * Set only by ofHtmlPage, to the panel the page event came from.
     */
    private Object source;
    /**
     * Second value for types that need one: the Integer index, the Integer direction, or the name
     * of an open event.
     */
    private Object extra;

    // event types
    public static int TYPE_CONTROL = 1;
    public static int TYPE_BUTTON = 2;
    public static int TYPE_TEXT = 3;
    public static int TYPE_PANEL = 4;
    public static int TYPE_INDEXED = 5;
    public static int TYPE_COMPONENT = 6;
    public static int TYPE_FLAG = 7;
    public static int TYPE_HANDLER = 8;
    public static int TYPE_ITEM = 9;
    public static int TYPE_MAILER = 10;
    public static int TYPE_TAG = 11;
    public static int TYPE_SPEAKER = 12;
    public static int TYPE_VISIBLE = 13;
    public static int TYPE_COMMENT = 14;
    public static int TYPE_THEATER_BUTTON = 15;
    public static int TYPE_HTML_PAGE = 16;
    public static int TYPE_HTML_BUTTON = 17;
    public static int TYPE_MOUSE = 18;
    public static int TYPE_SELECTED = 19;
    public static int TYPE_STRING = 20;
    public static int TYPE_EMPTY = 21;
    public static int TYPE_URL = 22;
    public static int TYPE_LABEL = 23;
    public static int TYPE_TITLE = 24;
    public static int TYPE_PANEL_VIEW = 25;
    public static int TYPE_OPEN = 26;
    public static int TYPE_SCORE = 27;
    
    // status levels
    public static int LEVEL_NONE = 0;
    public static int LEVEL_LOW = 1;
    public static int LEVEL_MID = 2;
    public static int LEVEL_HIGH = 3;
    public static int LEVEL_MAX = 4;
    
    // directions of an html page event
    public static int DIRECTION_FORWARD = 1;
    /**
     * Direction codes are stored in extra by ofHtmlPage and compared by isForward and isBackward;
     * they share numbers with eventType codes but form a separate set.
     */
    public static int DIRECTION_BACKWARD = 2;
    public static int TYPE_JUMP = 3;

    // places of a component or button in the theater window
    public static int TYPE_TOP = 1;
    public static int TYPE_MIDDLE = 2;
    public static int TYPE_MIDDLE_FIRST = 3;
    public static int TYPE_BOTTOM = 4;
    public static int TYPE_NOTE = 5;

    //*************************** factory methods *********************************
    public static ViewEvent ofMouse(MouseEvent e) {
        // The AWT event itself is kept, so isMouseClick and isInside can read it back.
        ViewEvent event = new ViewEvent();
        event.eventType = TYPE_MOUSE;
        event.payload = e;
        return event;
    }

    public static ViewEvent ofSpeaker(SpeakerStep output) {
        ViewEvent event = new ViewEvent();
        event.eventType = TYPE_SPEAKER;
        event.payload = output;
        return event;
    }

    /**
     * A logo step is stored under TYPE_MAILER, so it is read back with getMailer.
     */
    public static ViewEvent ofLogo(LogoStep mailer) {
        ViewEvent event = new ViewEvent();
        event.eventType = TYPE_MAILER;
        event.payload = mailer;
        return event;
    }

    public static ViewEvent ofTag(String tag) {
        ViewEvent event = new ViewEvent();
        event.eventType = TYPE_TAG;
        event.payload = tag;
        return event;
    }

    public static ViewEvent ofTitle(String title) {
        ViewEvent event = new ViewEvent();
        event.eventType = TYPE_TITLE;
        event.payload = title;
        return event;
    }

    public static ViewEvent ofPanel(JPanel panel) {
        ViewEvent event = new ViewEvent();
        event.eventType = TYPE_PANEL_VIEW;
        event.payload = panel;
        return event;
    }

    /**
     * A stage panel is stored under TYPE_CONTROL and read back with getDevice.
     */
    public static ViewEvent ofStage(StagePanel control) {
        ViewEvent event = new ViewEvent();
        event.eventType = TYPE_CONTROL;
        event.payload = control;
        return event;
    }

    /**
     * A title step is stored under TYPE_BUTTON and read back with getOwner.
     */
    public static ViewEvent ofTitleStep(TitleStep b) {
        ViewEvent event = new ViewEvent();
        event.eventType = TYPE_BUTTON;
        event.payload = b;
        return event;
    }

    public static ViewEvent ofText(String txt) {
        ViewEvent event = new ViewEvent();
        event.eventType = TYPE_TEXT;
        event.payload = txt;
        return event;
    }

    /**
     * A timer command is stored under TYPE_PANEL and read back with getHandle.
     */
    public static ViewEvent ofTimer(TimerCommand event) {
        ViewEvent event2 = new ViewEvent();
        event2.eventType = TYPE_PANEL;
        event2.payload = event;
        return event2;
    }

    public static ViewEvent ofScore(ScoreText handler) {
        ViewEvent event = new ViewEvent();
        event.eventType = TYPE_SCORE;
        event.payload = handler;
        return event;
    }

    public static ViewEvent ofFlag(boolean enabled) {
        ViewEvent event = new ViewEvent();
        event.eventType = TYPE_FLAG;
        // The flag is boxed to fit the Object payload; isEnabled unboxes it.
        event.payload = new Boolean(enabled);
        return event;
    }

    public static ViewEvent ofVisible(boolean visible) {
        ViewEvent event = new ViewEvent();
        event.eventType = TYPE_VISIBLE;
        event.payload = new Boolean(visible);
        return event;
    }

    public static ViewEvent ofIndexed(JComponent owner, int value) {
        ViewEvent event = new ViewEvent();
        event.eventType = TYPE_INDEXED;
        event.payload = owner;
        // The index goes in extra while the component stays in payload, so getComponent and
        // getIndex both work for this type.
        event.extra = new Integer(value);
        return event;
    }

    public static ViewEvent ofComponent(JComponent owner) {
        ViewEvent event = new ViewEvent();
        event.eventType = TYPE_COMPONENT;
        event.payload = owner;
        return event;
    }

    /**
     * A note is stored under TYPE_HANDLER and read back with getItem.
     */
    public static ViewEvent ofNote(Note note) {
        ViewEvent event = new ViewEvent();
        event.eventType = TYPE_HANDLER;
        event.payload = note;
        return event;
    }

    public static ViewEvent ofTheaterButton(TheaterButton owner) {
        ViewEvent event = new ViewEvent();
        event.eventType = TYPE_THEATER_BUTTON;
        event.payload = owner;
        return event;
    }

    public static ViewEvent ofHtmlButton(HtmlButton owner) {
        ViewEvent event = new ViewEvent();
        event.eventType = TYPE_HTML_BUTTON;
        event.payload = owner;
        return event;
    }

    public static ViewEvent ofComment(CommentTag comment) {
        ViewEvent event = new ViewEvent();
        event.eventType = TYPE_COMMENT;
        event.payload = comment;
        return event;
    }

    /**
     * Uses all three fields: the URL in payload, the direction in extra and the panel in source,
     * read back by getUrl, by isForward or isBackward, and by getSourceAdapter.
     */
    public static ViewEvent ofHtmlPage(HtmlPanel component, URL url, int direction) {
        ViewEvent event = new ViewEvent();
        event.eventType = TYPE_HTML_PAGE;
        event.payload = url;
        event.extra = new Integer(direction);
        event.source = component;
        return event;
    }

    public static ViewEvent ofUrl(URL url) {
        ViewEvent event = new ViewEvent();
        event.eventType = TYPE_URL;
        event.payload = url;
        return event;
    }

    public static ViewEvent ofLabel(String text) {
        ViewEvent event = new ViewEvent();
        event.eventType = TYPE_LABEL;
        event.payload = text;
        return event;
    }

    public static ViewEvent ofSelected(boolean b) {
        ViewEvent event = new ViewEvent();
        event.eventType = TYPE_SELECTED;
        event.payload = new Boolean(b);
        return event;
    }

    public static ViewEvent ofString(String text) {
        ViewEvent event = new ViewEvent();
        event.eventType = TYPE_STRING;
        event.payload = text;
        return event;
    }

    public static ViewEvent ofEmpty() {
        ViewEvent event = new ViewEvent();
        // Payload stays null, so every getter returns its default for this event.
        event.eventType = TYPE_EMPTY;
        return event;
    }

    public static ViewEvent ofName(String name, boolean open) {
        ViewEvent event = new ViewEvent();
        event.eventType = TYPE_OPEN;
        // Here the flag goes in payload and the name in extra; isOpen and getName read them.
        event.payload = new Boolean(open);
        event.extra = name;
        return event;
    }

    //****************************** gettor methods *******************************
    public String getText() {
        // Three getters return strings from different types: getText for TYPE_STRING, getLabel for
        // TYPE_TEXT and getLabelText for TYPE_LABEL, so the getter must match the factory used.
        return eventType != TYPE_STRING ? null : (String)payload;
    }

    public boolean isForward() {
        return eventType != TYPE_HTML_PAGE ? false
                : ((Integer)extra).intValue() == DIRECTION_FORWARD;
    }

    public boolean isBackward() {
        return eventType != TYPE_HTML_PAGE ? false
                : ((Integer)extra).intValue() == DIRECTION_BACKWARD;
    }

    public HtmlPanel getSourceAdapter() {
        return eventType != TYPE_HTML_PAGE ? null : (HtmlPanel)source;
    }

    public URL getUrl() {
        return eventType != TYPE_HTML_PAGE ? null : (URL)payload;
    }

    public StagePanel getDevice() {
        return eventType != TYPE_CONTROL ? null : (StagePanel)payload;
    }

    public TitleStep getOwner() {
        return eventType != TYPE_BUTTON ? null : (TitleStep)payload;
    }

    public String getLabel() {
        return eventType != TYPE_TEXT ? null : (String)payload;
    }

    public LogoStep getMailer() {
        return eventType != TYPE_MAILER ? null : (LogoStep)payload;
    }

    public HtmlButton getRecord() {
        return eventType != TYPE_HTML_BUTTON ? null : (HtmlButton)payload;
    }

    public String getTag() {
        return eventType != TYPE_TAG ? null : (String)payload;
    }

    public String getTitle() {
        return eventType != TYPE_TITLE ? null : (String)payload;
    }

    public JPanel getPanel() {
        return eventType != TYPE_PANEL_VIEW ? null : (JPanel)payload;
    }

    public TimerCommand getHandle() {
        return eventType != TYPE_PANEL ? null : (TimerCommand)payload;
    }

    public ScoreText getProfile() {
        return eventType != TYPE_SCORE ? null : (ScoreText)payload;
    }

    public boolean isEnabled() {
        // Returns true for events of any other type, so only a flag event can report disabled.
        return eventType != TYPE_FLAG ? true : ((Boolean)payload).booleanValue();
    }

    public JComponent getComponent() {
        // Accepts both indexed and plain component events, since both keep the component in
        // payload.
        return eventType != TYPE_INDEXED && eventType != TYPE_COMPONENT
                ? null : (JComponent)payload;
    }

    public int getIndex() {
        // -1 marks an event that carries no index.
        return eventType != TYPE_INDEXED ? -1 : ((Integer)extra).intValue();
    }

    public Note getItem() {
        return eventType != TYPE_HANDLER ? null : (Note)payload;
    }

    public SpeakerStep getAt() {
        return eventType != TYPE_SPEAKER ? null : (SpeakerStep)payload;
    }

    public boolean isVisible() {
        return eventType != TYPE_VISIBLE ? true : ((Boolean)payload).booleanValue();
    }

    public TheaterButton getEvent() {
        return eventType != TYPE_THEATER_BUTTON ? null : (TheaterButton)payload;
    }

    public String getName() {
        // Answers for two types: an open event's stored name, or the name taken from a comment's
        // tag.
        if (eventType == TYPE_OPEN)
            return (String)extra;
        if (eventType == TYPE_COMMENT)
            return ((CommentTag)payload).getName();
        return null;
    }
    
    public CommentTag getOutput() {
        return eventType != TYPE_COMMENT ? null : (CommentTag)payload;
    }

    public boolean isSelected() {
        return eventType != TYPE_SELECTED ? true : ((Boolean)payload).booleanValue();
    }

    public URL getLink() {
        return eventType != TYPE_URL ? null : (URL)payload;
    }

    public String getLabelText() {
        return eventType != TYPE_LABEL ? null : (String)payload;
    }

    public boolean isMouseClick() {
        if (eventType != TYPE_MOUSE)
            return false;
        MouseEvent e = (MouseEvent)payload;
        // Only a press counts as a click here; a MOUSE_CLICKED or MOUSE_RELEASED event returns
        // false.
        if (e.getID() == MouseEvent.MOUSE_PRESSED)
            return true;
        else
            return false;
    }

    public boolean isInside(JComponent c) {
        if (eventType != TYPE_MOUSE)
            return false;
        MouseEvent e = (MouseEvent)payload;
        Rectangle bounds = c.getBounds();
        // The bounds of c are in its parent's coordinates, so the point is converted from the
        // event's source to that parent before the test; for bounds at (10, 10) sized 50 by 20,
        // the parent point (15, 12) is inside and (5, 12) is not.
        MouseEvent newE = SwingUtilities.convertMouseEvent((Component)e.getSource(),e,c.getParent());
        if (bounds.contains(newE.getPoint()))
            return true;
        else
            return false;
    }

    public boolean isOpen() {
        // Defaults to true for other types, so only an open event can report closed.
        return eventType != TYPE_OPEN ? true : ((Boolean)payload).booleanValue();
    }
}
