/*
 * Records from a microphone found through a LineSource into a WAVE file on a background thread,
 * reporting state changes and errors to listeners. startRecording launches the thread. The thread
 * opens the microphone, sets the recording state and blocks in AudioSystem.write until stop stops
 * and closes the line. setFileName must come before startRecording, since the thread builds its
 * output file from that name.
 */
package app.audio;

import java.io.File;
import java.util.Vector;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.TargetDataLine;

public class PyAudioRecorder {
    private LineSource config;
    private String fileName = null;
    private Vector listeners = new Vector();
    private LineSource.LineHandle microphone = null;
    /**
     * Holds -1 until the first state change; later it holds the TypedValue kinds passed to
     * setState.
     */
    private int state = -1;

    class RecordingThread extends Thread {
        @Override
        public void run() {
            try {
                File file = new File(PyAudioRecorder.this.fileName);
                if (PyAudioRecorder.this.openMicrophone()) {
                    TargetDataLine line = PyAudioRecorder.this.microphone.getLine();
                    AudioInputStream ais = new AudioInputStream(line);
                    // Stopping and flushing before start discards audio already buffered in the
                    // line, so the file starts with fresh input.
                    line.stop();
                    line.flush();
                    line.start();
                    // Set before write because write blocks for the whole recording; isRecording
                    // turns true here.
                    PyAudioRecorder.this.setState(TypedValue.KIND_4);
                    // The stream over a line has no known length, so write keeps reading until the
                    // line is stopped or closed.
                    AudioSystem.write(ais, AudioFileFormat.Type.WAVE, file);
                }
            } catch (Exception ex) {
                PyAudioRecorder.this.fireError(TypedValue.LEVEL_1, "PyAudioRecorder error:" + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    public PyAudioRecorder(LineSource config) {
        this.config = config;
    }

    /**
     * Shares the object's lock with stop, so stop cannot run while the microphone is being looked
     * up.
     */
    private synchronized boolean openMicrophone() {
        this.microphone = this.config.findMicrophone();
        if (this.microphone == null) {
            if (this.config.verbose) {
                System.out.println("PyAudioRecorder: No open microphone found.");
            }
            // Listeners get the error, and the false result makes the thread skip recording.
            fireError(TypedValue.LEVEL_7, "No open microphone found.");
            return false;
        }
        if (this.config.verbose) {
            System.out.println("PyAudioRecorder: Using microphone: " + this.microphone);
        }
        return true;
    }

    public void startRecording() {
        new RecordingThread().start();
    }

    public boolean isRecording() {
        if (this.state == TypedValue.KIND_4) {
            return true;
        }
        return false;
    }

    /**
     * Acts only in the recording state; a call before the thread has set that state does nothing.
     */
    public synchronized void stop() {
        if (isRecording()) {
            try {
                this.microphone.stop();
                this.microphone.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            setState(TypedValue.KIND_6);
        }
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void clearListeners() {
        this.listeners.removeAllElements();
    }

    /**
     * Listeners run on whichever thread raises the event, which may be the recording thread.
     */
    private void fireError(int level, String error) {
        TypedValue tmv = TypedValue.ofStringAndInt(this, level, error);
        for (int i = 0; i < this.listeners.size(); i++) {
            ((RecorderListener) this.listeners.elementAt(i)).onError(tmv);
        }
    }

    private void setState(int state) {
        this.state = state;
        TypedValue tmv = TypedValue.ofInt(this, state);
        for (int i = 0; i < this.listeners.size(); i++) {
            ((RecorderListener) this.listeners.elementAt(i)).onStateChanged(tmv);
        }
    }

    /**
     * The vector allows duplicates, so a listener added twice is notified twice.
     */
    public void addListener(RecorderListener listener) {
        if (this.config.debug) {
            System.out.println("Total PyAudioRecorder listeners = " + this.listeners.size());
        }
        this.listeners.addElement(listener);
    }

    public void removeListener(RecorderListener listener) {
        this.listeners.removeElement(listener);
    }
}
