package app.midi;

import java.io.File;
import java.util.Vector;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;
import javax.swing.SwingUtilities;

/**
 * Plays a recording (a WAV file) on the speakers; tells its TrackAdapters through onEnd when it
 * starts (PLAYING) and ends (STOPPED).
 */
public class SessionLog {

    public static int PLAYING = 1;
    public static int STOPPED = 2;

    private String path = null;
    private SourceDataLine line = null;
    private Thread thread = null;
    private int volume = 100;
    private Vector listeners = new Vector();

    public void load(String path) throws Exception {
        if (!new File(path).exists()) throw new Exception("The recording " + path + " does not exist.");
        stop();
        this.path = path;
    }

    public synchronized void play() throws Exception {
        if (path == null || thread != null) return;
        final AudioInputStream stream = AudioSystem.getAudioInputStream(new File(path));
        final SourceDataLine l = AudioSystem.getSourceDataLine(stream.getFormat());
        l.open(stream.getFormat());
        line = l;
        setVolume(volume);
        l.start();
        thread = new Thread("SessionLog") {
            public void run() {
                playStream(stream, l);
            }
        };
        thread.start();
    }

    private void playStream(AudioInputStream stream, SourceDataLine l) {
        fireState(PLAYING);
        byte[] buffer = new byte[4096];
        try {
            int count;
            while (thread == Thread.currentThread() && (count = stream.read(buffer)) != -1) {
                l.write(buffer, 0, count);
            }
            if (thread == Thread.currentThread()) l.drain();
            stream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        l.close();
        synchronized (this) {
            if (thread == Thread.currentThread()) thread = null;
        }
        fireState(STOPPED);
    }

    public synchronized void stop() {
        thread = null;
    }

    public void clear() {
        stop();
        path = null;
    }

    public void setVolume(int percent) {
        volume = percent;
        SourceDataLine l = line;
        if (l != null && l.isOpen() && l.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
            FloatControl gain = (FloatControl) l.getControl(FloatControl.Type.MASTER_GAIN);
            gain.setValue(Math.max(gain.getMinimum(), (float) (20 * Math.log10(Math.max(percent, 1) / 100.0))));
        }
    }

    private void fireState(int state) {
        final Message message = Message.ofInt(this, state);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    ((TrackAdapter) listeners.elementAt(i)).onEnd(message);
                }
            }
        });
    }

    public void addListener(TrackAdapter l) {
        listeners.addElement(l);
    }
}
