/*
 * Hosts an AssignmentPanel in a dialog. Through the step-based constructor it becomes a non-modal
 * assignment list whose Start action loads the selected lesson into the script's exit step and
 * jumps there. Window events are enabled so that closing or disposing the dialog tells the panel
 * to stop listening.
 */
package ipas.account;

import app.util.SwingUtils;

import ipas.command.CommandBase;
import ipas.command.ExitStep;
import ipas.command.ScriptStep;
import ipas.session.StudentProfile;

import java.awt.AWTEvent;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

public class ContentDialog extends JDialog  {
  private AssignmentPanel content;

  public ContentDialog(Frame frame, String title, boolean modal) {
    this(frame, title, modal, new AssignmentPanel());
  }

  public ContentDialog(Frame frame, String title, boolean modal, AssignmentPanel content) {
    super(frame, title, modal);
    this.content = content;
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

  /** The assignment sheet of the student LOGON selected (UTILITIES "Assignments"); Start puts the lesson into the
   *  SCRIPT step of the script's EXIT and runs that EXIT. */
  public ContentDialog(final CommandBase step, StudentProfile student) {
    this(step.getSession().getFrame(), "Assignments", false,
        new AssignmentPanel(step.getSession().getFrame(), step.getFlow(), student.getPassword()));
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    // On Start, the exit step's launch track is pointed at the selected lesson file with series
    // and group cleared. The dialog is then disposed, the current step is stopped, and the flow
    // continues at the exit step.
    content.setStartListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ExitStep exit = (ExitStep) step.getContext().findStepOfType(ExitStep.class);
        ScriptStep lesson = exit.getLaunchTrack();
        lesson.setSeries(null);
        lesson.setGroup(null);
        lesson.setFile(content.getSelectedLessonPath());
        dispose();
        step.stop();
        step.getContext().gotoStep(exit);
      }
    });
    // The dialog is shown before the assignments are opened, so it is already visible while they
    // load.
    setVisible(true);
    content.openAssignments(student.getStudentId(), student.getPassword());
  }

  private void buildLayout() throws Exception {
    getContentPane().add(content);
  }

  @Override
  protected void processWindowEvent(WindowEvent e) {
    super.processWindowEvent(e);
    // WINDOW_CLOSED follows dispose, so both the Start path and the close button end the panel's
    // listening.
    if (e.getID() == WindowEvent.WINDOW_CLOSED) content.stopListening();
  }

}
