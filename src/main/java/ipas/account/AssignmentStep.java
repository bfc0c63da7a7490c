package ipas.account;

import ipas.command.CommandBase;
import ipas.command.ScriptStep;
import ipas.command.TrackParams;
import ipas.session.StudentProfile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ASSIGNMENTS=<SCRIPT label>: the assignment sheet of the student logged on (LOGON). Start puts the selected
 * lesson into the SCRIPT step and goes on, so that an EXIT=<SCRIPT label> line launches it.
 */
public class AssignmentStep extends CommandBase
{
   public static String KEYWORD = "ASSIGNMENTS";

   private String lessonLabel;
   private AssignmentPanel sheet = null;

   public AssignmentStep(TrackParams dir)
   {
      super(dir, KEYWORD);
      lessonLabel = dir.getSub();
   }

   @Override
   public synchronized void start()
   {
      if (isActive())
         return;
      super.start();
      StudentProfile student = getPersistence().getSelectedSong();
      if (student == null)
      {
         stop();
         advance();
         return;
      }
      sheet = new AssignmentPanel(getSession().getFrame(), getFlow(), student.getUserName());
      sheet.setTitleColor(getFlow().getFrameHandler().stageFontColor);
      sheet.setStartListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            ScriptStep lesson = (ScriptStep) getContext().findStep(lessonLabel);
            lesson.setSeries(null);
            lesson.setGroup(null);
            lesson.setFile(sheet.getSelectedLessonPath());
            stop();
            advance();
         }
      });
      getView().addContent(sheet);
      sheet.openAssignments(student.getStudentId(), student.getUserName());
   }

   @Override
   public synchronized void stop()
   {
      if (!isActive())
         return;
      super.stop();
      if (sheet == null)
         return;
      sheet.stopListening();
      getView().removeContent(sheet);
      sheet = null;
   }
}
