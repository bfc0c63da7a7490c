/*
 * Records audio to a WAV file on its own thread. Callers push sample buffers into a bounded
 * PersistentQueue, and the thread drains them into a temporary file. When recording stops, it
 * writes a RIFF header and format chunk to the target file, then copies the raw data after them.
 * configure must run before startRecording, since the format and file name are read when the file
 * is finished. A stop saves the queued data, while a pause discards the whole recording. Listeners
 * get state numbers through onStop and error text through onStart.
 */
package app.midi;

import app.util.FileUtil;
import app.util.PersistentQueue;
import app.util.SwingUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;

public class WaveRecorder implements Runnable {
    private File tempFile;
    private DataOutputStream output = null;
    /**
     * Set by writeRiffHeader to the RIFF size field it writes.
     */
    private int byteCount = 0;
    private String fileName = null;

    private AudioFormat format;
    private PersistentQueue sampleQueue;

    private byte[] riffTag = { 'R', 'I', 'F', 'F' };
    private byte[] waveTag = { 'W', 'A', 'V', 'E' };
    private byte[] fmtTag = { 'f', 'm', 't', ' ' };
    private byte[] dataTag = { 'd', 'a', 't', 'a'};

    private Thread recorderThread;
    private Vector listeners;
    private int state;

    /**
     * stateStarting is what pauseRecording sets; run treats it as a request to end without saving.
     */
    private static int stateStarting = 3, stateRecording = 4, stateStopping = 5, stateIdle = 6;

    public WaveRecorder() {
        state = stateIdle;
        sampleQueue = new PersistentQueue(256);
        listeners = new Vector();
    }

    private void setState(int i) {
        state = i;
        notifyStateChanged(state); 
    }

    /**
     * Needs the thread as well as the state, so it stays false until run sets stateRecording on
     * the new thread.
     */
    private boolean isRecording() {
        if (state == stateRecording && recorderThread != null) return true;
        return false;
    }

    /**
     * Reverses the bytes from SwingUtils.longToBytes; every numeric header field is written
     * through this.
     */
    private byte[] toLittleEndian(long x, int size) {
        byte[] buff = SwingUtils.longToBytes(x, size);
        byte[] swap = new byte[size];

        for (int i = 0; i < buff.length; i++) {
            swap[buff.length-1-i] = buff[i];
        }
        return swap;
    }

    private File createTempFile() throws IOException {
        File temp = File.createTempFile("wav", ".tmp");
        temp.deleteOnExit();
        return temp;
    }

    private DataOutputStream openTempStream(File tempFile) throws IOException {
        return new DataOutputStream(new FileOutputStream(tempFile));
    }

    private DataInputStream openReader(File tempFile) throws IOException {
        return new DataInputStream(new FileInputStream(tempFile));
    }

    private DataOutputStream openOutput(String fileName) throws IOException {
        File f = new File(fileName);
        return new DataOutputStream(new FileOutputStream(f));
    }

    private void writeRiffHeader(DataOutputStream output, int dataSize) throws IOException {
        // Four bytes for WAVE, 24 for the fmt chunk (8-byte header and 16-byte body) and 8 for the
        // data chunk header; 1000 data bytes give 1036.
        byteCount = 4 + 24 + 8 + dataSize;
        output.write(riffTag);
        output.write(toLittleEndian(byteCount, 4));
        output.write(waveTag);
    }

    /**
     * Stereo 16-bit audio at 44100 Hz gives a blockAlign of 2*16/8 = 4 and 44100*4 = 176400 bytes
     * per second.
     */
    private void writeFormatChunk(DataOutputStream output) throws IOException {
        int channels = format.getChannels();
        int samples = new Float(format.getSampleRate()).intValue();
        int bits = format.getSampleSizeInBits();
        int blockAlign = channels * bits / 8;
        int bytesPerSecond = samples * blockAlign;            

        output.write(fmtTag);
        output.write(toLittleEndian(16, 4));        // size of fmt chunk
        output.write(toLittleEndian(1, 2));         // PCM=1
        output.write(toLittleEndian(channels, 2));  // channels
        output.write(toLittleEndian(samples, 4));   // samples/second
        output.write(toLittleEndian(bytesPerSecond, 4));
        output.write(toLittleEndian(blockAlign, 2));
        output.write(toLittleEndian(bits, 2));      // bits per sample
    }
    
    private void writeSamples(DataOutputStream output, byte[] samples) throws IOException {
        if(output == null) return;
        // Samples wider than 8 bits arrive high byte first, as addShortSamples builds them, and
        // are swapped in place in the caller's array before writing.
        if(format.getSampleSizeInBits() > 8) swapSampleBytes(samples);
        output.write(samples, 0, samples.length);
    }

    /**
     * Swaps each byte pair; a trailing odd byte is left untouched.
     */
    private void swapSampleBytes(byte[] samples) {
        byte temp;
        int next = 0;
        for (int i = 0; i < samples.length/2; i++) {
            temp = samples[next];
            samples[next] = samples[next+1];
            samples[next+1] = (byte)temp;
            next += 2;
        }
    }

    /**
     * Copies until read returns no more bytes; dataSize comes from the temp stream, not from the
     * bytes copied.
     */
    private void copyDataChunk(DataInputStream input, DataOutputStream output, int dataSize) throws IOException {
        byte[] buffer = new byte[8192];
        output.write(dataTag);
        output.write(toLittleEndian(dataSize, 4));

        int count = input.read(buffer, 0, buffer.length);
        
        while (count > 0) {
            output.write(buffer, 0, count);
            count = input.read(buffer, 0, buffer.length);
        }
    }

    /**
     * An I/O error pauses recording, which makes run end without saving a file.
     */
    private void flushSamples() {
        try {
            writeSamples(output, (byte[])sampleQueue.poll());
        } catch (IOException ex) {
            reportError("WaveFileWriter:" + ex.getMessage());
            pauseRecording();
        }
    }

    /**
     * When the queue is empty, it polls every 100 ms. After the loop, a stop drains the queue and
     * saves, and a pause saves nothing. Clearing the thread and returning to idle lets
     * startRecording run again.
     */
    public void run() {
        setState(stateRecording);
        prepareTempFile();

        while (isRecording()) {
            if (sampleQueue.isEmpty()) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) { }
                continue;
            }
            flushSamples(); 
        }

        if (state != stateStarting) {
            while (!sampleQueue.isEmpty()) {
                flushSamples(); 
            }
            finishFile(true);
        } else finishFile(false);
        sampleQueue.clear();
        recorderThread = null;
        setState(stateIdle);
    }

    private void prepareTempFile() {
        try {
            tempFile = createTempFile();
            output = openTempStream(tempFile);
        } catch (IOException ex) {
            reportError("WaveFileWriter:" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * dataSize stays 0 when discarding or when nothing was written, so no output file is created.
     * The inner output is a local stream for the final file, separate from the temp-file field
     * closed just before.
     */
    private void finishFile(boolean savefile) {
        int dataSize = 0;
        try {
            if (savefile) {
                output.flush();
                dataSize = output.size();
            }
            output.close();
            output = null;
            if(dataSize > 0) {
                DataInputStream input = openReader(tempFile);
                DataOutputStream output = openOutput(fileName);
                writeRiffHeader(output, dataSize);
                writeFormatChunk(output);
                copyDataChunk(input, output, dataSize);

                input.close();
                output.close();
                input = null;
                output = null;
            }
        } catch (IOException ex) {
            reportError("WaveFileWriter:" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Pausing here drops any active recording; the wav extension is added if missing.
     */
    public void configure(AudioFormat format, String fileName) {
        if (isRecording()) pauseRecording();
        if (!FileUtil.hasExtension(fileName, "wav")) 
            fileName = FileUtil.addExtension(fileName, "wav");
        this.fileName = fileName;
        this.format = format;
    }

    /**
     * Ignored unless idle; run switches the state to recording on the new thread.
     */
    public synchronized void startRecording() {
        if (state != stateIdle) return;
        recorderThread = new Thread(this);
        recorderThread.setName("WaveFileRecorder");
        recorderThread.start();
    }

    public synchronized void stopRecording() {
        if (!isRecording()) return;
        setState(stateStopping);
    }

    /**
     * true pauses and discards the recording; false stops it and saves.
     */
    public synchronized void setPaused(boolean state) {
        if (state == true) pauseRecording();
        else stopRecording();
    }

    public synchronized void pauseRecording() {
        if (!isRecording()) return;
        setState(stateStarting);
    }
    
    /**
     * Buffers are dropped while not recording, and one the full queue refuses is reported as an
     * error.
     */
    public void addByteSamples(byte[] samples) {
        if (isRecording()) {
            if (!sampleQueue.offer(samples))
                reportError("Sample queue overflow in WaveFileWriter.");
        }
    }

    /**
     * Each short becomes a high-then-low byte pair, so 0x1234 gives 0x12, 0x34, later swapped by
     * writeSamples for formats wider than 8 bits.
     */
    public void addShortSamples(short[] samples) {
        byte[] bytes = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            bytes[2 * i] = (byte) (samples[i] >> 8);
            bytes[2 * i + 1] = (byte) samples[i];
        }
        addByteSamples(bytes);
    }

    /**
     * Returns how full the queue is as a percentage, not a count of buffers.
     */
    public int getQueueSize() {
        return sampleQueue.getFillPercent();
    }

    /**
     * Error text goes out through onStart and state numbers through onStop, each wrapped in a
     * WaveEvent.
     */
    private void reportError(String s) {
        WaveEvent e = WaveEvent.ofString(this, s);

        for (int i = 0; i < listeners.size(); i++) 
            ((SignalListener)listeners.elementAt(i)).onStart(e);
    }

    private void notifyStateChanged(int i) {
        WaveEvent e = WaveEvent.ofInt(this, i);

        for (int n = 0; n < listeners.size(); n++) 
            ((SignalListener)listeners.elementAt(n)).onStop(e);    
    }

    public synchronized void addListener(SignalListener l) {
        listeners.addElement(l);
    }

    public synchronized void removeListener(SignalListener l) {
        listeners.removeElement(l);
    }
}
