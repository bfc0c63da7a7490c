package ipas.vbook;

import ipas.command.CommandBase;
import ipas.command.TrackParams;
import ipas.vbook.wizard.WizardContext;
import ipas.stage.StagePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

/**
* VBookSetupTask.java Shows the vbook setup wizard in the mode given by the
* directive.
*/

public class VBookSetupTask extends CommandBase{

  public static String setupName = "VBOOK_SETUP";

/**
 * wizard -- Setup of vbook wizard, shown while the task runs.
 */
  private WizardContext wizard = null;

  /**
   * mode -- Which wizard flow to run, such as FirstUser, NewUser or EditUser.
   */
  private String mode;


  public VBookSetupTask(TrackParams star) {
    super(star,  setupName);
    // Defaults to "NewUser" when the Mode parameter is absent.
    mode = star.getString("Mode", "NewUser");
  }

  /**
   * Is it a first time use when no user profiles exist?
   */
  private boolean noUsersExist() {
    if (getFlow().getActivePlan().
      getMenuState().getSize() == 0) {
      return true;
    }
    return false;
  }

/**
 * start() [inherited from CommandBase]
 *
 * Check the mode. In FirstUser mode the wizard is skipped when users already exist.
 */
  @Override
  public synchronized void start() {
    // A second start while running is ignored.
    if (isActive()) {
      return;
    }
    if (mode.equalsIgnoreCase("FirstUser")) {
      // Users already exist, so the wizard is skipped. stop() has no effect here since the task is
      // not active yet; advance() moves on.
      if (!noUsersExist()) {
        stop();
        advance();
        return;
      }
    }
    // Marked active before the wizard is scheduled, so a repeat start returns early.
    super.start();

    try {
      // The wizard is built later on the Swing event thread; start returns before it exists.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          try {
            wizard = getFlow().getActivePlan().createDownloadPanel();
            wizard.addPropertyChangeListener (
                new PropertyChangeListener(){
                  public void
                     propertyChange(PropertyChangeEvent evt){
                    // "completed", "failed" and "cancelled" all end through the curtain and
                    // finishListener. "userDeleted" stops at once, jumps to "home", then drops the
                    // current user's profile from the menu by first and last name.
                    if(evt.getPropertyName().equalsIgnoreCase("WizardStatus")){
                      //when wizard stops, advance and stop this task.
                      if(((String)evt.getNewValue())
                              .equalsIgnoreCase("completed")){
                        getView().lowerCurtain(finishListener);
                      }
                      else if(((String)evt.getNewValue())
                              .equalsIgnoreCase("failed")){
                        getView().lowerCurtain(finishListener);
                      }
                      else if(((String)evt.getNewValue())
                              .equalsIgnoreCase("cancelled")){
                        getView().lowerCurtain(finishListener);
                      }
                      else if(((String)evt.getNewValue())
                              .equalsIgnoreCase("userDeleted")){
                        stop();
                        getContext()
                                    .gotoLabel("home");
                        UserProfile user = getFlow().getActivePlan().getCurrentUser();
                        getFlow().getActivePlan()
                                 .getMenuState().
                                 removeProfile(user.getFirstName(), user.getLastName());
                      }
                    }
                  }
                });
          //show the wizard on the stage.
          StagePanel panel = getView();
          panel.revealStage();
          panel.addContent(wizard);
          wizard.setEnvironment(getFlow().getSkinDecorator());
          // FirstUser and NewUser run the same flow. An unknown mode shows the wizard with no flow
          // started.
          if (mode.equalsIgnoreCase("FirstUser")) {
            wizard.startNewUser();
          }
          else if (mode.equalsIgnoreCase("NewUser")) {
            wizard.startNewUser();
          }
          else if (mode.equalsIgnoreCase("AddProduct")) {
            //send current user to the product list.
            wizard.addProductFlow(getFlow().getActivePlan().
                                  getCurrentUser());
          }
          else if (mode.equalsIgnoreCase("RemoveProduct")) {
            wizard.removeProductFlow(getFlow().getActivePlan().
                                     getCurrentUser());
          }
          else if (mode.equalsIgnoreCase("EditUser")) {
            wizard.editUserFlow(getFlow().getActivePlan().
                                getCurrentUser());
          }
          else if (mode.equalsIgnoreCase("MicCheck")) {
            wizard.runMicCheck();
          }
          else if (mode.equalsIgnoreCase("PickMWT")) {
            wizard.runPickMwt();
          }
          }
          catch(Exception ex){
            // Any failure while building the wizard ends the task and advances, so the sequence
            // does not stall.
            ex.printStackTrace();
            stop();
            advance();
          }
        }
      });
    }
      catch(Exception ex){
        ex.printStackTrace();
        stop();
        advance();
      }

  }

  /**
   * stop() [inherited from CommandBase]
   *
   * Remove the wizard's ui and close it.
   */
  @Override
  public synchronized void stop() {
    if(!isActive()){
      return;
    }
    super.stop();
    // wizard is null until the event thread has built it. It is taken off the stage before being
    // closed, then cleared.
    if(wizard != null){
      getView().removeContent(wizard);
      wizard.close();
      wizard = null;
    }
  }

/**
 * finishListener
 *
 * Passed to the view when the wizard ends; stops this task and advances once
 * the curtain is lowered.
 */
  private ActionListener finishListener=new ActionListener(){
    // Runs once the curtain is down: the task stops, then the sequence moves on.
    public void actionPerformed(ActionEvent evt){
      stop();
      advance();
    }
  };

}
