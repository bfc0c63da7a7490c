package ipas.ui;

import ipas.gui.RegistrationPanel;
import ipas.script.ScriptRunner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * Modal window holding the registration form; any choice closes it.
 */
public class RegistrationWindow extends JDialog {

  public RegistrationWindow( RegistrationPanel panel, ScriptRunner runner ) {
    super(runner.getFrame(), "iPAS Registration", true);
    getContentPane().add(panel);
    panel.addChoiceListener(new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        setVisible(false);
        dispose();
      }
    });
    pack();
    setLocationRelativeTo(runner.getFrame());
  }
}
