package ipas.account;

import app.util.SwingUtils;

import java.awt.AWTEvent;
import java.awt.Frame;

import javax.swing.JDialog;

public class ContentDialog extends JDialog  {
  private AssignmentPanel content = new AssignmentPanel();

  public ContentDialog(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    try {
      buildLayout();
      enableEvents(AWTEvent.WINDOW_EVENT_MASK);
      pack();
      SwingUtils.centerDialogOnFrame(frame, this);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public ContentDialog() {
    this(null, "", false);
  }

  private void buildLayout() throws Exception {
    getContentPane().add(content);
  }

}
