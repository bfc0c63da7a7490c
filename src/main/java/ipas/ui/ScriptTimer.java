/*
 * Replays a named list of timed events. After start, a Swing timer polls at the configured
 * resolution and passes every event whose time has come to all registered TickListeners on the
 * event dispatch thread. Pausing leaves the timer running but makes each tick do nothing, and the
 * paused time is subtracted from the elapsed time, so later events shift by the length of each
 * pause.
 */
package ipas.ui;

import ipas.command.TrackParams;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class ScriptTimer {
  private String name;
  private Vector events = new Vector();
  private int lastIndex = -1;
  private long startTime = -1;
  private int resolution = 50;
  private Vector listeners = new Vector();
  private boolean paused = false;
  private long pauseStart = 0;
  private long pausedTotal = 0;
  /**
   * Created with the default 50 ms delay; the constructor then applies the directive's Resolution
   * value.
   */
  private Timer timer =
    new Timer(resolution,new ActionListener()  {
      public void actionPerformed(ActionEvent action)  {
	tick();
      }
    });


  public ScriptTimer(TrackParams directive)  {
    name = directive.getSub();
    resolution = directive.getInt("Resolution", resolution);
    timer.setDelay (resolution);
    timer.setRepeats(true);
  }

  private CacheEvent getEvent (int index) {
    return (CacheEvent)events.elementAt(index);
  }
  
  private void tick() {
    if (paused)
      return;
    int idx = lastIndex+1;
    long now = System.currentTimeMillis();
    long sinceStart = (now-pausedTotal)-startTime;
    boolean stop = false;
    // Scans from the first event not yet dispatched and stops at the first one still in the
    // future, so events must be added in time order. For example, if the timer started at 1000 and
    // was paused for 200 ms, at 1700 the elapsed time is 500, so events at 100 and 400 fire and
    // one at 600 waits.
    for (int i=idx; i < events.size() && !stop; i++)  {
      CacheEvent event = getEvent(i);
      stop = (event.time > sinceStart);
      if (!stop)  {
	dispatch (event);
	lastIndex = i;
      }
    }
  }

  private void dispatch (CacheEvent event)  {
    // Listeners receive a new CacheEvent built from the stored one, not the stored event itself.
    final CacheEvent copy = new CacheEvent(event);
    Runnable runner = new Runnable()  {
	public void run()  {
	  for (int i=0; i < listeners.size(); i++)  {
	     ((TickListener)listeners.elementAt(i)).onTick (copy);
	  }
	}
      };
    try  {
      SwingUtilities.invokeLater (runner);
    }
    catch (Exception e)  {
      e.printStackTrace();
    }
  }
  public void addEvent (TrackParams directive)  {
    events.addElement(new CacheEvent(this,directive));
  }

  public boolean matchesName (String desiredName)  {
    return name.equalsIgnoreCase(desiredName);
  }

  public synchronized void start()  {
    startTime = System.currentTimeMillis();
    lastIndex = -1;
    paused = false;
    pausedTotal = pauseStart = 0;
    timer.start();
  }

  public synchronized void stop() {
    timer.stop();
  }

  public void pause()  {
    if (paused)
      return;
    paused = true;
    pauseStart = System.currentTimeMillis();
  }

  public boolean isRunning()  {
    if (!timer.isRunning())
       return false;
    return !paused;
  }

  public void resume()  {
    if (!paused)
      return;
    paused = false;
    pausedTotal += System.currentTimeMillis()-pauseStart;
  }

  public void addListener (TickListener listener) {
    listeners.add (listener);
  }
  public void removeListener (TickListener listener) {
    listeners.remove (listener);
  }
  public void clearListeners()	{
    listeners.removeAllElements();
  }
  public String getName()  {
    return name;
  }
}
