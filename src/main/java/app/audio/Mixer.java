package app.audio;

import java.io.File;
import java.net.URL;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

/*
 * Plays a recording (channel 1) over the original it was recorded to (channel 2), each at
 * its own volume, in the microphone's rate and channels; saves the mix. The sources are
 * ready with TYPE_OBJECT.
 */
public class Mixer extends AudioEngine {
    private short[][] channels = new short[3][];
    private int[] volumes = { 0, 50, 50 };
    private String original;

    public Mixer(LineSource source) {
        AudioFormat f = source.getAudioFormat();
        format = new AudioFormat(f.getSampleRate(), 16, f.getChannels(), true, false);
    }

    public void setSource(String recording, String original) {
        this.original = original;
        try {
            load(new File(recording).toURI().toURL(), true);
        } catch (Exception e) {
            fireError(TypedValue.LEVEL_1, e.toString());
        }
    }

    protected byte[] read(URL recording) throws Exception {
        // the recorder may still be finishing the file
        File file = new File(recording.toURI());
        for (long size = -1, i = 0; i < 50 && (size != file.length() || size == 0); i++) {
            size = file.length();
            Thread.sleep(100);
        }
        channels[1] = samples(readAll(decode(recording, format)));
        channels[2] = samples(readAll(decode(new File(original).toURI().toURL(), format)));
        return new byte[2 * Math.max(channels[1].length, channels[2].length)];
    }

    private static short[] samples(byte[] bytes) {
        short[] s = new short[bytes.length / 2];
        for (int i = 0; i < s.length; i++)
            s[i] = (short) ((bytes[2 * i] & 0xFF) | (bytes[2 * i + 1] << 8));
        return s;
    }

    protected void render(byte[] buffer, int from, int frames) {
        int at = from * format.getChannels();
        for (int i = 0; i < frames * format.getChannels(); i++) {
            int s = (sample(1, at + i) * volumes[1] + sample(2, at + i) * volumes[2]) / 100;
            s = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, s));
            buffer[2 * i] = (byte) s;
            buffer[2 * i + 1] = (byte) (s >> 8);
        }
    }

    private int sample(int channel, int i) {
        short[] s = channels[channel];
        return s != null && i < s.length ? s[i] : 0;
    }

    public void setChannelVolume(int channel, int volume) {
        volumes[channel] = volume;
    }

    /** the channel's peak in percent of full scale */
    public int getChannelLevel(int channel) {
        int peak = 0;
        for (int i = 0; channels[channel] != null && i < channels[channel].length; i++)
            peak = Math.max(peak, Math.abs(channels[channel][i]));
        return peak * 100 / Short.MAX_VALUE;
    }

    /** saves the mix in the file type of the given extension (WAV when none matches) */
    public boolean saveTo(String path, String type) {
        AudioFileFormat.Type[] types = AudioSystem.getAudioFileTypes();
        for (int i = 0; i < types.length; i++)
            if (types[i].getExtension().equalsIgnoreCase(type))
                return write(path, types[i]);
        return write(path, AudioFileFormat.Type.WAVE);
    }
}
