package app.audio;

import app.util.CacheListener;
import app.util.CacheManager;
import app.util.CacheWorker;
import app.util.TypedValue2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.Arrays;
import java.util.Vector;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/*
 * Plays an audio file from a URL, fetched through the download cache when one is set:
 * WAV, and what a Java Sound decoder on the class path reads (OGG with vorbisspi).
 * Listeners hear on the event thread: onClose the download percent, onData the position
 * percent and the length in seconds, onStateChanged KIND_3 downloaded, TYPE_OBJECT ready,
 * KIND_5 started, KIND_6 stopped, KIND_7 finished; onError LEVEL_4 not found, LEVEL_5 no
 * server and no cached copy, LEVEL_6 unsupported format, other levels any other problem.
 */
public class AudioEngine implements Runnable {
    private static final int ERROR = 0, STATE = 1, DOWNLOAD = 2, POSITION = 3;

    protected AudioFormat format;       // 16-bit signed little-endian PCM
    protected byte[] data = null;       // the decoded audio
    private volatile int frame = 0;
    private URL url = null;
    private CacheManager cache = null;
    private Vector listeners = new Vector();
    private int volume = 100;
    private boolean loop = false;
    private boolean playWhenReady = false;
    private boolean prepared = false;
    private volatile boolean paused = false;
    private volatile Thread thread = null;
    private SourceDataLine line = null;
    private int loads = 0;
    private final Object reading = new Object();

    public void setCacheManager(CacheManager cache) {
        this.cache = cache;
    }

    public void addListener(RecorderListener listener) {
        listeners.addElement(listener);
    }

    public void removeListener(RecorderListener listener) {
        listeners.removeElement(listener);
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public URL getUrl() {
        return url;
    }

    public boolean isLoaded() {
        return data != null;
    }

    public boolean isPlaying() {
        return thread != null && !paused;
    }

    public boolean isPaused() {
        return thread != null && paused;
    }

    public void load(URL url) {
        load(url, false);
    }

    /** loads in the background; plays when ready unless <code>hold</code> is set */
    public void load(final URL url, boolean hold) {
        stop();
        closeLine();
        final int id;
        synchronized (this) {
            this.url = url;
            data = null;
            frame = 0;
            prepared = false;
            playWhenReady = !hold;
            id = ++loads;
        }
        new Thread("AudioEngine") {
            public void run() {
                fetch(url, id);
            }
        }.start();
    }

    private void fetch(URL source, int id) {
        try {
            if (cache != null && !"file".equals(source.getProtocol()))
                source = download(source);
            if (source == null)
                return;
            fireState(TypedValue.KIND_3);
            synchronized (reading) {
                if (id != loads)
                    return;
                byte[] audio = read(source);
                synchronized (this) {
                    if (id != loads)
                        return;
                    data = audio;
                    if (prepared)
                        openLine();
                }
            }
            fireState(TypedValue.TYPE_OBJECT);
            firePosition();
            if (playWhenReady)
                play();
        } catch (UnsupportedAudioFileException e) {
            fireError(TypedValue.LEVEL_6, "Unsupported audio format: " + source);
        } catch (FileNotFoundException e) {
            fireError(TypedValue.LEVEL_4, "Not found: " + source);
        } catch (Exception e) {
            fireError(TypedValue.LEVEL_1, e.toString());
        }
    }

    // fetches into the cache; the cached copy, or null when there is none
    private URL download(URL source) {
        final CacheWorker worker = cache.createWorker(source, false);
        final int[] failure = { TypedValue.LEVEL_1 };
        Timer progress = new Timer(200, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fire(DOWNLOAD, TypedValue.ofFloat(AudioEngine.this, worker.getProgress()));
            }
        });
        progress.start();
        worker.startWithListener(new CacheListener() {
            public void onStart(TypedValue2 value) {
                failure[0] = value.getIndex();
            }

            public void onChange(TypedValue2 value) {
            }

            public void onEnd(TypedValue2 value) {
            }
        });
        progress.stop();
        worker.notifyDone();
        if (!worker.isCached()) {
            fireError(failure[0], "Unable to download " + source);
            return null;
        }
        fire(DOWNLOAD, TypedValue.ofFloat(this, 100));
        return worker.getCacheUrl();
    }

    /** the decoded audio of <code>source</code>; sets the format */
    protected byte[] read(URL source) throws Exception {
        AudioInputStream in = decode(source, null);
        format = in.getFormat();
        return readAll(in);
    }

    /** 16-bit signed little-endian PCM in <code>target</code>, or in the source's own rate and channels */
    protected static AudioInputStream decode(URL source, AudioFormat target) throws Exception {
        AudioInputStream in = AudioSystem.getAudioInputStream(source);
        AudioFormat f = in.getFormat();
        AudioFormat pcm = new AudioFormat(f.getSampleRate(), 16, f.getChannels(), true, false);
        if (!f.matches(pcm))
            in = AudioSystem.getAudioInputStream(pcm, in);
        if (target != null && !pcm.matches(target))
            in = AudioSystem.getAudioInputStream(target, in);
        return in;
    }

    protected static byte[] readAll(AudioInputStream in) throws Exception {
        byte[] bytes = in.readAllBytes();
        in.close();
        return Arrays.copyOf(bytes, bytes.length - bytes.length % in.getFormat().getFrameSize());
    }

    /** copies <code>frames</code> frames from <code>from</code> on into the buffer */
    protected void render(byte[] buffer, int from, int frames) {
        int size = format.getFrameSize();
        System.arraycopy(data, from * size, buffer, 0, frames * size);
    }

    private int frameCount() {
        return data == null ? 0 : data.length / format.getFrameSize();
    }

    public synchronized void play() {
        if (data == null) {
            playWhenReady = true;
            return;
        }
        paused = false;
        if (thread != null)
            return;
        thread = new Thread(this, "AudioEngine");
        thread.start();
    }

    public void pause() {
        if (thread != null)
            paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void stop() {
        Thread t = thread;
        thread = null;
        paused = false;
        playWhenReady = false;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(1000);
            } catch (InterruptedException e) {
            }
        }
    }

    /** moves to a percent of the length */
    public void seek(float percent) {
        frame = Math.max(0, Math.min(frameCount(), Math.round(frameCount() * percent / 100)));
    }

    public void setPosition(double seconds) {
        if (format != null)
            frame = Math.max(0, Math.min(frameCount(), (int) (seconds * format.getFrameRate())));
    }

    /** the position in seconds */
    public double position() {
        return format == null ? 0 : frame / format.getFrameRate();
    }

    /** opens the output line ahead, so that play starts without delay */
    public synchronized void prepare() {
        prepared = true;
        if (data != null)
            openLine();
    }

    private void openLine() {
        if (line != null)
            return;
        try {
            line = AudioSystem.getSourceDataLine(format);
            line.open(format);
        } catch (Exception e) {
            line = null;
        }
    }

    private synchronized void closeLine() {
        if (line != null)
            line.close();
        line = null;
    }

    private synchronized SourceDataLine takeLine() throws Exception {
        SourceDataLine out = line;
        line = null;
        if (out == null) {
            out = AudioSystem.getSourceDataLine(format);
            out.open(format);
        }
        return out;
    }

    public void run() {
        Thread me = Thread.currentThread();
        SourceDataLine out = null;
        boolean finished = false;
        try {
            out = takeLine();
            out.start();
            fireState(TypedValue.KIND_5);
            int size = format.getFrameSize();
            byte[] buffer = new byte[size * 2048];
            while (thread == me) {
                if (paused) {
                    out.stop();
                    while (paused && thread == me)
                        Thread.sleep(20);
                    out.start();
                    continue;
                }
                int frames = Math.min(buffer.length / size, frameCount() - frame);
                if (frames <= 0) {
                    if (!loop) {
                        finished = true;
                        break;
                    }
                    frame = 0;
                    continue;
                }
                render(buffer, frame, frames);
                scale(buffer, frames * size);
                out.write(buffer, 0, frames * size);
                frame += frames;
                firePosition();
            }
            if (finished)
                out.drain();
        } catch (Exception e) {
            fireError(TypedValue.LEVEL_1, "Unable to play " + url + ": " + e.getMessage());
        } finally {
            if (out != null)
                out.close();
            if (thread == me)
                thread = null;
        }
        if (finished)
            frame = 0;
        fireState(finished ? TypedValue.KIND_7 : TypedValue.KIND_6);
    }

    private void scale(byte[] buffer, int length) {
        if (volume == 100)
            return;
        for (int i = 0; i < length; i += 2) {
            int s = (short) ((buffer[i] & 0xFF) | (buffer[i + 1] << 8)) * volume / 100;
            buffer[i] = (byte) s;
            buffer[i + 1] = (byte) (s >> 8);
        }
    }

    /** writes the audio as WAV; an existing file only when <code>overwrite</code> is set */
    public void writeTo(String path, boolean overwrite) {
        if (overwrite || !new File(path).exists())
            write(path, AudioFileFormat.Type.WAVE);
    }

    protected boolean write(String path, AudioFileFormat.Type type) {
        if (data == null)
            return false;
        byte[] all = new byte[data.length];
        render(all, 0, frameCount());
        try {
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(all), format, frameCount()), type, new File(path));
            return true;
        } catch (Exception e) {
            fireError(TypedValue.LEVEL_1, "Unable to write " + path + ": " + e.getMessage());
            return false;
        }
    }

    private void firePosition() {
        int total = frameCount();
        if (total > 0)
            fire(POSITION, TypedValue.ofFloatPair(this, 100f * frame / total, total / format.getFrameRate()));
    }

    private void fireState(int state) {
        fire(STATE, TypedValue.ofInt(this, state));
    }

    protected void fireError(int level, String message) {
        fire(ERROR, TypedValue.ofStringAndInt(this, level, message));
    }

    private void fire(final int kind, final TypedValue value) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    RecorderListener l = (RecorderListener) listeners.elementAt(i);
                    if (kind == ERROR)
                        l.onError(value);
                    else if (kind == STATE)
                        l.onStateChanged(value);
                    else if (kind == DOWNLOAD)
                        l.onClose(value);
                    else
                        l.onData(value);
                }
            }
        });
    }
}
