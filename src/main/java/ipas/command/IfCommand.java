/*
 * Evaluates one named condition when started and moves the script to the True or False label. The
 * condition type comes from the command's sub value. Constructing it resolves the track or script
 * step that the TEMPO and SCRIPTVALID conditions need, and aborts the script if that step is
 * missing. Evaluation stops the command before branching, so the jump or advance happens with the
 * command already inactive. Most conditions read session stats, settings, the MIDI player or the
 * selected song.
 */
package ipas.command;

import app.midi.MidiSong;
import app.midi.ScoreTracker;
import ipas.core.Preferences;
import java.sql.Timestamp;

/** Goes to the True label if the condition holds, else to the False label; an empty label advances. **/
public class IfCommand extends CommandBase
{

  public static String IF_TYPE = "IF";

  private String conditionType;
  private String trueLabel;
  private String falseLabel;
  private TrackParams config;
  private MidiFile track;
  private ScriptStep scriptSelector;
  private Preferences settings;


  public IfCommand(TrackParams s)
  {
    super(s, IF_TYPE);

    config = s;

    settings = getFlow().getSettingsStore();

    // Uppercased here, and every later test uses equalsIgnoreCase, so the case of the script text
    // never matters, including for the mixed-case 3DTools names.
    conditionType = s.getSub().toUpperCase();
    trueLabel = s.getString("True", "");
    falseLabel = s.getString("False", "");

    // startsWith means sub values such as "TEMPO" also trigger this lookup. When the lookup fails
    // the script is aborted and the remaining fields stay unset.
    if (conditionType.startsWith("TEMPO"))
    {
      track = (MidiFile) getContext().findStep(s.getString("Track", ""));
      if (track == null)
      {
        getSession().abortScript("Unknown track label:" + s.getSource());
        return;
      }
    }

    if (conditionType.startsWith("SCRIPTVALID"))
    {
      scriptSelector = (ScriptStep) getContext().findStep(s.getString("Script", ""));
      if (scriptSelector == null)
      {
        getSession().abortScript("Unknown script:" + s.getSource());
        return;
      }
    }
  }


  /**
   * An empty True label (the default when the option is absent) means continue with the next step
   * instead of jumping.
   */
  private void goTrueBranch()
  {
    if (trueLabel.length() == 0)
    {
      advance();
    }
    else
    {
      getContext().gotoLabel(trueLabel);
    }
  }


  private void goFalseBranch()
  {
    if (falseLabel.length() == 0)
    {
      advance();
    }
    else
    {
      getContext().gotoLabel(falseLabel);
    }
  }


  /**
   * Evaluate the condition and take the matching branch.
   */
  @Override
  public synchronized void start()
  {
    if (isActive())
    {
      return;
    }
    super.start();
    // The command is stopped right after starting. Its buttons are registered and then
    // unregistered, and it is no longer active when a branch calls gotoLabel or advance.
    stop();

    // With an Exists option, only the presence of that session variable matters. Otherwise the
    // variable named by Name is compared to Value ignoring case, and a missing variable takes the
    // False branch.
    if (conditionType.equalsIgnoreCase("VARIABLE"))
    {
      String v = config.getString("Exists", (String) null);
      if (v != null)
      {
        if (getFlow().getSessionStats().get(v) == null)
        {
          goFalseBranch();
        }
        else
        {
          goTrueBranch();
        }
      }
      else
      {
        String vn = config.getString("Name", "");
        String vv = config.getString("Value", "");
        String actual = getFlow().getSessionStats().getString(vn);

        if (actual == null)
        {
          goFalseBranch();
        }
        else if (vv.compareToIgnoreCase(actual) == 0)
        {
          goTrueBranch();
        }
        else
        {
          goFalseBranch();
        }
      }
    }

    if (conditionType.equalsIgnoreCase("REGISTERED"))
    {
      if (getFlow().getSettingsStore().isRegistrationSent())
      {
        goTrueBranch();
      }
      else
      {
        goFalseBranch();
      }
    }

    if (conditionType.equalsIgnoreCase("TEMPO"))
    {
      MidiSong seq = track.getSequence();
      int percent = config.getInt("Pct", 100);
      // Speed is a factor compared exactly to a percentage; a speed of 0.75 gives 75.0, which
      // matches Pct=75. Pct defaults to 100.
      if (seq.getSpeed() * 100f == percent)
      {
        goTrueBranch();
      }
      else
      {
        goFalseBranch();
      }
    }

    if (conditionType.equalsIgnoreCase("LOGGEDON"))
    {
      if (getSongNavigator().getSelectedSong() != null)
      {
        goTrueBranch();
      }
      else
      {
        goFalseBranch();
      }
    }

    if (conditionType.equalsIgnoreCase("INITIAL LAUNCH"))
    {
      if (settings.isRedirectTo("INITIAL"))
      {
        goTrueBranch();
      }
      else
      {
        goFalseBranch();
      }
    }

    if (conditionType.equalsIgnoreCase("NORMAL LAUNCH"))
    {
      if (settings.isRedirectTo("NONE"))
      {
        goTrueBranch();
      }
      else
      {
        goFalseBranch();
      }
    }

    if (conditionType.equalsIgnoreCase("FIRST RUN"))
    {
      if (!settings.hasLaunched())
      {
        goTrueBranch();
      }
      else
      {
        goFalseBranch();
      }
    }

    // Consumes the mic-test redirect: the launch time is cleared and the redirect reset to NONE
    // before branching, so a later evaluation takes the False branch. True needs the current time
    // to be within 30 seconds of launch; launched 10 s ago is true, 45 s ago is false.
    if (conditionType.equalsIgnoreCase("MICTEST LAUNCH"))
    {
      if (settings.isRedirectTo("MICTEST"))
      {
        Timestamp launchTime = settings.getLaunchTime();
        Timestamp now = new Timestamp(System.currentTimeMillis());
        Timestamp someTimeAfter = new Timestamp(launchTime.getTime() + 30 * 1000);
        settings.clearLaunchTime();
        settings.setRedirect("NONE");
        settings.savePreferences();

        // Launched to redirect to mic test and less than 30 sec
        if (now.before(someTimeAfter))
        {
          goTrueBranch();
        }
        else
        {
          goFalseBranch();
        }
      }
      else
      {
        goFalseBranch();
      }
    }

    if (conditionType.equalsIgnoreCase("MIDIPLAYER"))
    {
      ScoreTracker midi = getFlow().getMidiPlayer();
      String which = config.getString("Enabled", "").toUpperCase();
      boolean chkThis = false;

      // The checks run in order and each one overwrites chkThis, so when several roles are named
      // only the last matching one counts. For example, "ACCOMPANIMENT,CLICKS" tests only the
      // click role.
      if (which.indexOf("ACCOMPANIMENT") != -1)
      {
        chkThis = midi.isRoleEnabled(MidiSong.roleOther);
      }
      if (which.indexOf("BENCHMARK") != -1)
      {
        chkThis = midi.isRoleEnabled(MidiSong.roleSelected);
      }
      if (which.indexOf("CLICKS") != -1)
      {
        chkThis = midi.isRoleEnabled(MidiSong.roleClick);
      }

      if (chkThis)
      {
        goTrueBranch();
      }
      else
      {
        goFalseBranch();
      }
    }

    if (conditionType.equalsIgnoreCase("SCRIPTVALID"))
    {
      if (scriptSelector.getFullPath() == null)
      {
        goFalseBranch();
      }
      else
      {
        goTrueBranch();
      }
    }

    // Only evaluated when the TITLE option is present. The script step is looked up again here and
    // its source file name is compared to TITLE ignoring case.
    if (conditionType.equalsIgnoreCase("SCRIPT") && config.hasOption("TITLE"))
    {
      scriptSelector = (ScriptStep) getContext().findStep(config.getString("Script", ""));
      if (scriptSelector.getSourceFile().equalsIgnoreCase(config.getString("TITLE", "")))
      {
        goTrueBranch();
      }
      else
      {
        goFalseBranch();
      }
    }

    if (conditionType.equalsIgnoreCase("GAMEPAD"))
    {
      if (getLayout().isPadConnected())
      {
        goTrueBranch();
      }
      else
      {
        goFalseBranch();
      }
    }

    if (conditionType.equalsIgnoreCase("SIMSETUP"))
    {
      if (getFlow().getSettingsStore().hasFtpAccount())
      {
        goTrueBranch();
      }
      else
      {
        goFalseBranch();
      }
    }
    
    if (conditionType.equalsIgnoreCase("3DToolsEnhanced"))
    {
      if (getFlow().getTestReporter().isActive())
      {
        goTrueBranch();
      }
      else
      {
        goFalseBranch();
      }
    }

    // A condition type that matches none of these tests takes no branch, so the command ends
    // stopped with no advance or jump.
    if (conditionType.equalsIgnoreCase("3DToolsActivated"))
    {
      if (getFlow().getTestReporter().isActive())
      {
        goTrueBranch();
      }
      else
      {
        goFalseBranch();
      }
    }
  }

}
