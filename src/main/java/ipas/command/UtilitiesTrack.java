/*
 * Shows a bordered panel with a 22-point heading taken from the directive's sub value and four
 * buttons that are built once in the constructor. Start enables the buttons, wires their clicks
 * and a resize listener, and adds the panel to the view. Stop disables the buttons, unwires both
 * listeners and removes the panel, so the same panel is reused on every activation. Each click is
 * logged, and three of the commands open a fingering chart, an assignment dialog or an update
 * view.
 */
package ipas.command;

import app.ui.ActionButton;
import app.gauge.ShadowLabel;
import ui.layout.AlignedLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * This class handles the UTILITIES track in GoScript.
 */
public class UtilitiesTrack extends CommandBase
{
  /** The replacement text for the track type */
  public static String TYPE_NAME = "UTILITIES";

  private JPanel panel4 = new JPanel();

  private AlignedLayout layout = new AlignedLayout();

  private ShadowLabel label5 = new ShadowLabel();

  /**
   * Holds the ActionButtons in insertion order; getButton reads them back through a cast.
   */
  private Vector buttons2 = new Vector();

  private ActionListener buttonListener = new ActionListener()
  {
    public void actionPerformed(ActionEvent ae)
    {
      onButtonClicked(ae);
    }
  };

  private ComponentListener resizeListener = new ComponentAdapter()
  {
    @Override
    public void componentResized(ComponentEvent ce)
    {
      refresh();
    }
  };

  /**
   * Creates and initializes the track.
   * 
   * @param dir The directive defining this track.
   */
  public UtilitiesTrack(TrackParams dir)
  {
    super(dir, TYPE_NAME);
    label5.setText(dir.getSub());
    label5.setRaised(true);
    label5.setFont(new Font("Dialog", Font.PLAIN, 22));
    label5.setRaised(false);
    panel4.setLayout(layout);
    panel4.add(label5);
    panel4.setBorder(BorderFactory.createRaisedBevelBorder());
    // The background colour is read from the skin once, at construction.
    panel4.setBackground(getFlow().getSkinDecorator().stageBackground);
    addButton("Assignments", "#assign");
    addButton("Fingering Charts", "#finger");
    addButton("Check for Updates", "#updater");
    // Exit's command matches none of those tested in onButtonClicked, so a click on it is only
    // logged there.
    addButton("Exit",  "~next~");
  }

  private void onButtonClicked(ActionEvent ae)
  {
    getFlow().logMessage("MOUSE_CLICK");
    if (ae.getActionCommand().equals("#finger")) new ipas.fingering.FingeringChartDialog(getFlow().getSkinDecorator().getFrame(), getFlow(), getSongLibrary()).setVisible(true);
    // The assignment dialog opens only when the song navigator has a selected song; otherwise the
    // click is only logged.
    if (ae.getActionCommand().equals("#assign") && getSongNavigator().getSelectedSong() != null) new ipas.account.ContentDialog(this, getSongNavigator().getSelectedSong());
    if (ae.getActionCommand().equals("#updater")) new ipas.plugins.UpdateView(getFlow().getSkinDecorator().getFrame(), getFlow()).setAskUser(false);
  }

  private ActionButton getButton(int ix)
  {
    return (ActionButton) buttons2.elementAt(ix);
  }

  private void addButton(String label, String cmd)
  {
    ActionButton btn = createButton(label, cmd);
    btn.setFont(new Font("SanSerif", Font.BOLD, 14));
    buttons2.add(btn);
    // Buttons follow the heading in the panel, in the order the constructor adds them.
    panel4.add(btn);
  }

  /**
   * Re-adds the panel to the view to adjust the layout.
   */
  @Override
  public void refresh()
  {
    // Removing and re-adding the panel makes the view lay it out again; the resize listener calls
    // this on every resize.
    getView().removeContent(panel4);
    getView().addContent(panel4);
  }

  /**
   * Adds the panel with the buttons to the view.
   */
  @Override
  public synchronized void start()
  {
    if (isActive())
      return;
    super.start();
    for (int i = 0; i < buttons2.size(); i++)
    {
      getButton(i).setEnabled(true);
      // The isActive guard above keeps a second start from registering this listener twice.
      getButton(i).addActionListener(buttonListener);
    }
    panel4.addComponentListener(resizeListener);
    if (panel4.getWidth() == 0)
    {
      getView().addContent(panel4);
    } else
    {
      getView().addContent(panel4);
    }
  }

  /**
   * Removes the panel from the view.
   */
  @Override
  public synchronized void stop()
  {
    super.stop();
    for (int i = 0; i < buttons2.size(); i++)
    {
      // Disabled buttons ignore clicks until the next start enables them again.
      getButton(i).setEnabled(false);
      getButton(i).removeActionListener(buttonListener);
    }
    panel4.removeComponentListener(resizeListener);
    getView().removeContent(panel4);
  }

}
