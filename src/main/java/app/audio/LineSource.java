package app.audio;

import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

/**
 * The microphone lines of the Java Sound mixers that record in the given format.
 */
public class LineSource {

    private AudioFormat format;
    private LineHandle[] micLines = null;

    boolean verbose = false;
    boolean debug = false;

    public LineSource(AudioFormat format) {
        this.format = format;
    }

    public AudioFormat getAudioFormat() {
        return format;
    }

    public void setTraceFlags(boolean verbose, boolean debug) {
        this.verbose = verbose;
        this.debug = debug;
    }

    private Line.Info[] targetLines(Mixer.Info mixer) {
        return AudioSystem.getMixer(mixer).getTargetLineInfo(new DataLine.Info(TargetDataLine.class, format));
    }

    public synchronized LineHandle[] getMicLines() {
        if (micLines == null) {
            Vector found = new Vector();
            Mixer.Info[] mixers = AudioSystem.getMixerInfo();
            for (int m = 0; m < mixers.length; m++) {
                Line.Info[] lines = targetLines(mixers[m]);
                for (int n = 0; n < lines.length; n++) {
                    found.addElement(new LineHandle(mixers[m].getName(), m, n));
                }
            }
            micLines = new LineHandle[found.size()];
            found.copyInto(micLines);
        }
        return micLines;
    }

    public int getTotalLines() {
        return getMicLines().length;
    }

    public LineHandle getDefaultMic() {
        LineHandle[] lines = getMicLines();
        return (lines.length == 0) ? null : lines[0];
    }

    /** The line saved under this name and position, or null when it is gone. */
    public LineHandle createMic(String name, int mixerIndex, int lineIndex) {
        LineHandle[] lines = getMicLines();
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].mixerIndex == mixerIndex && lines[i].lineIndex == lineIndex && lines[i].name.equals(name))
                return lines[i];
        }
        return null;
    }

    /** The first open line, or null. */
    public LineHandle findMicrophone() {
        LineHandle[] lines = getMicLines();
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].isOpen()) return lines[i];
        }
        return null;
    }

    /** Releases the lines, so that they are looked up again. */
    public synchronized void resetMicState() {
        if (micLines != null) {
            for (int i = 0; i < micLines.length; i++) micLines[i].release();
        }
        micLines = null;
    }

    public class LineHandle {
        private String name;
        private int mixerIndex;
        private int lineIndex;
        private TargetDataLine line = null;

        LineHandle(String name, int mixerIndex, int lineIndex) {
            this.name = name;
            this.mixerIndex = mixerIndex;
            this.lineIndex = lineIndex;
        }

        public String getName() {
            return name;
        }

        public int getMixerIndex() {
            return mixerIndex;
        }

        public int getLineIndex() {
            return lineIndex;
        }

        public synchronized TargetDataLine getLine() throws LineUnavailableException {
            if (line == null) {
                Mixer.Info mixer = AudioSystem.getMixerInfo()[mixerIndex];
                line = (TargetDataLine) AudioSystem.getMixer(mixer).getLine(targetLines(mixer)[lineIndex]);
            }
            return line;
        }

        public boolean isOpen() {
            return line != null && line.isOpen();
        }

        public void open() throws LineUnavailableException {
            getLine().open(format);
            if (verbose) System.out.println("LineSource: opened " + this);
        }

        public void stop() {
            if (line != null) line.stop();
        }

        public void close() {
            if (line != null) line.close();
        }

        public void release() {
            close();
            line = null;
        }

        public String toString() {
            return name + " (" + mixerIndex + "/" + lineIndex + ")";
        }
    }

    /** Prints the mixers and their microphone lines. */
    public class LineTracer {
        public LineTracer() {
            Mixer.Info[] mixers = AudioSystem.getMixerInfo();
            for (int m = 0; m < mixers.length; m++) {
                System.out.println("Mixer " + m + ": " + mixers[m].getName() + ", " + targetLines(mixers[m]).length + " mic lines");
            }
        }
    }
}
