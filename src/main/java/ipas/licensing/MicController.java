/*
 * Tracks which microphone line is selected and keeps that choice in preferences under "Mic" as
 * three strings: name, mixer index and line index. setAudioActive reference-counts users, so the
 * detector and audio catcher start on the first activation and stand down only after the last
 * release. Opening a mic goes through loadSavedMic and the audio catcher. When no line can be
 * opened, a dialog offers the mic check or the default mic. The class also launches an external
 * mic test, which exits this process, and a soundstretch tool, and smooths tempo values.
 */
package ipas.licensing;

import app.audio.LineSource;
import app.audio.capture.AudioCatcher;
import app.util.AppLauncher;
import app.util.SwingUtils;

import ipas.AppConstants;
import ipas.core.Preferences;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * Manages microphone selection, activation and monitoring.
 *
 */

public class MicController extends LineSource {

    private AnalyzerSession host;
    private Preferences settings;
    private Frame frame;

    private int smoothedTempo = 0;

    private LineHandle selectedMic = null;
    private boolean traceAudio = false;

    private AudioCatcher audioCatcher;
    private int micIndex = 0;
    private int audioActiveCount = 0;

    /**
     * The line format is taken from the host's audio catcher, so the catcher must already exist
     * when this is constructed.
     */
    public MicController(AnalyzerSession host) {

        super(host.getAudioCatcher().getFormat());
        this.host = host;

        frame = host.getSkinDecorator().getFrame();
        audioCatcher = host.getAudioCatcher();

        settings = host.getSettingsStore();

        traceAudio = settings.isTestFlagSet("TraceAudio");
        setTraceFlags(traceAudio, settings.isTestFlagSet("TraceListenerAssignments"));

        if (traceAudio) {
            System.out.println("AudioFormat: "+getAudioFormat());
            new LineTracer();
        }
    }

    public void setMic(LineHandle mic) {

        String[] selectedMic = new String[3];

        // A null mic is saved with mixer -1, which loadSavedMic reads back as no saved mic and
        // answers with the default mic.
        if (mic == null) {
            selectedMic[0] = "no mic selected";
            selectedMic[1] = "-1";
            selectedMic[2] = "0";
        }
        else {
            selectedMic[0] = mic.getName();
            selectedMic[1] = ""+mic.getMixerIndex();
            selectedMic[2] = ""+mic.getLineIndex();
        }

        // Preferences are saved immediately, so the choice persists even if the app exits right
        // after.
        settings.setPrefStrings("Mic", selectedMic);
        settings.savePreferences();

        this.selectedMic = mic;
    }

    public LineHandle getSelectedMic() {
        return selectedMic;
    }

    /**
     * Example: two activations raise the count to 2. The first release drops it to 1 and leaves
     * audio running. The second release reaches 0 and stops it. Starting runs the detector then
     * the catcher; stopping runs them in reverse order.
     */
    public void setAudioActive(boolean active) {

        if (active==true) {
            if (audioActiveCount == 0) {
                // someone wishes to activate mic and it's not active, start playing and listening
                host.getDetector().start();
                host.getAudioCatcher().start();
            }
            // increment instance count of use. When mic use ends, we won't deactivate until all users are done
            audioActiveCount++;
        }
        else {  // someone is stopping their use of the mic
            // Extra releases keep the count at 0, but each one repeats the standby and stop calls.
            audioActiveCount =  Math.max(audioActiveCount - 1, 0);    // protect against a chain of false setting
            if (audioActiveCount == 0) {
                // last user of mic has stopped using it
                host.getAudioCatcher().standby();
                host.getDetector().requestStop();
            }
        }
    }

    public boolean openPreferredMic() {

        // With nothing selected, this falls back to tryOpenMic, which may show the problem dialog.
        if (selectedMic == null)
            return tryOpenMic();
        if (selectedMic.isOpen())
            return true;

        try {
            audioCatcher.openLineHandle(selectedMic);
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The default-mic button label is null when there is no default mic. The handler reacts only
     * to the commands "yes" and "no"; any other command, such as Cancel, does nothing.
     */
    private void showMicProblem() {

        String defaultChoice = null;

        if (getDefaultMic() != null)
            defaultChoice = "Use the Default Microphone";

        host.getDialogManager().showFormDialog("Microphone Problem",
                "The microphone setup on your computer appears to have changed.\n\n" +
                        "You will need to choose a microphone to use this function.",
                "  Go To Microphone Check  ",
                defaultChoice,
                "Cancel",
                new ActionListener() {
                    public void actionPerformed(ActionEvent event) {

                        if (event.getActionCommand().equalsIgnoreCase("yes"))
                            host.getEventDispatcher().fireEvent("MicCheck");

                        if (event.getActionCommand().equalsIgnoreCase("no")) {
                            // Saves the default mic as the new preference before trying to open it
                            // again.
                            setMic(getDefaultMic());
                            tryOpenMic();
                        }
                    }
                });
    }

    /**
     * Loads the saved microphone preference, or the default microphone
     * if none is saved.
     */

    public LineHandle loadSavedMic() {

        String name = "no mic selected";
        int mixer =  -1;
        int lineNum = 0;

        String[] savedMic = host.getSettingsStore().getPrefStrings("Mic");

        // Saved arrays of any other length are ignored, and the defaults lead to the default mic.
        // A non-numeric index makes parseInt throw NumberFormatException.
        if (savedMic.length == 3) {
            name = savedMic[0];
            mixer = Integer.parseInt(savedMic[1]);
            lineNum = Integer.parseInt(savedMic[2]);
        }

        if (mixer == -1)  // no mic saved to settings
            return getDefaultMic();
        else
            return createMic(name, mixer, lineNum);

    }

    /**
     * Tries to open the saved mic through audioCatcher.
     * If it cannot be opened, pops up the microphone problem dialog and
     * returns false.
     */
    public boolean tryOpenMic() {

        // Reloads from preferences on every call, replacing whatever mic was selected before.
        selectedMic = loadSavedMic();

        // mic already opened ?
        if (selectedMic != null && selectedMic.isOpen())
            return true;

        // no saved mic but previously had one?
        if (selectedMic == null && host.getSettingsStore().getPrefInt("MicLastIndex", -1) != -1) {
            showMicProblem();
            return false;  // error
        }

        try {
            if (selectedMic != null) {
                audioCatcher.openLineHandle(selectedMic);
                if (traceAudio)
                    System.out.println("Opened preferred microphone through AudioCatcher: "+selectedMic);
                return true;
            }
        }
        catch (Exception e) {}

        // Reached when the open throws or when no mic was loaded. A null selection therefore
        // always ends with the dialog and false.
        showMicProblem();

        return false;
    }

    /**
     * Clearing selectedMic makes the next openPreferredMic reload the saved preference.
     */
    public void closeMic() {
        audioCatcher.stop();
        audioCatcher.dispose();

        if (traceAudio)
            System.out.println("Closed microphone through AudioCatcher.");

        micIndex = -1;
        selectedMic = null;
    }

    public void runMicTest(int micIndex) {

        String testType = "";

        // The redirect and the microphone index are saved before the external test starts, because
        // System.exit ends this process right after the launch.
        try {
            settings.recordLaunchTime();
            settings.setRedirect("MicTest");
            settings.setPrefInt("Microphone", micIndex);
            settings.savePreferences();

            if (SwingUtils.isMacOs())
                {
                Runtime.getRuntime().exec(AppConstants.macExecutable);
                }
            else
                {
                Runtime.getRuntime().exec(AppConstants.windowsExecutable);
                }

            System.exit(0);
        }
        catch (java.io.IOException x) {

            JOptionPane.showMessageDialog(frame, "Mic Line Test Error: Unable to launch "+testType);
        }
    }

    public int getMicIndex() {
        return micIndex;
    }

    /**
     * Rises to a larger input at once and decays by one fortieth per call, at least 1. Example: 80
     * with input 10 gives 78; 30 with input 10 gives 29, since 30/40 is 0. An equal input leaves
     * the value unchanged.
     */
    public int smoothTempo(int slowdown) {

        if (slowdown > smoothedTempo)
            smoothedTempo = slowdown;
        else if (slowdown < smoothedTempo)
            smoothedTempo -= Math.max(smoothedTempo / 40, 1);

        return smoothedTempo;

    }

    public void runSoundstretch(String input, String output, int tempo) {


        long start = System.currentTimeMillis();
        // The tempo is passed negated, so 25 becomes "-tempo=-25".
        String optionAndValue = "-tempo=-" + tempo;
        String batPath;
        String p = host.getPathConfig().getBinDir();


        // On macOS the arguments go through a semicolon-separated file that sslaunch.app reads.
        // PowerPC machines use a separate binary. If writing the file fails, the error is printed
        // and the launch is still attempted.
        if (SwingUtils.isMacOs()) {
            String configLine;
            if (!SwingUtils.isMacPowerPc()) {

                batPath = p + "soundstretch";
                configLine = batPath+";" + input+";" + output+";" + optionAndValue;
            }
            else {

                batPath = p + "soundstretchppc";
                configLine = batPath+";" + input+";" + output+";" + optionAndValue;
            }
                //write launch file for sslaunch
            try {
                // Create file
                BufferedWriter out = new BufferedWriter(new FileWriter(host.getPathConfig().getIpasTempDir() + "sslaunchconfig.txt"));
                out.write(configLine);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // run sslaunch
            String sslaunch = p + "sslaunch.app";

            System.out.println("configLine:"+configLine);
            System.out.println("appPath:"+sslaunch);

            if (!AppLauncher.launch(sslaunch))
                JOptionPane.showMessageDialog(frame, "Unable to find soundstretch at " + sslaunch + ".");
        }
        else {

            batPath = p + "soundstretch.exe";

            // The paths are quoted so input and output paths containing spaces stay single
            // arguments.
            if (! AppLauncher.launch(batPath, "\"" + input + "\" \"" + output + "\" " + optionAndValue))
                JOptionPane.showMessageDialog(frame, "Unable to find soundstretch at " + batPath + ".");
        }

        long end = System.currentTimeMillis();
        // Prints the wall time of this whole method.
        System.out.println("Time to process slowdown:" + (end-start) + " msec");
    }
}
