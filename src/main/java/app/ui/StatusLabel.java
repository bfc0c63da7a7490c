package app.ui;

/**
 * A label that shows the latest status message of a running job.
 */
public class StatusLabel extends TypingLabel
{
    public void setMessage(String message) {
        setText(message);
    }
}
