/*
 * Converts an audio file or URL into a 16-bit little-endian signed PCM WAVE file. Each convert
 * call opens a source stream through AudioSystem and wraps it in a decoded stream that keeps the
 * source's sample rate and channel count. It then writes that stream to the output file and closes
 * both streams. Failures are caught, printed and kept as a message, so callers test the boolean
 * result and then read getError.
 */
package app.audio;

import java.io.File;
import java.net.URL;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class AudioFileDecoder {
    private AudioInputStream sourceStream;
    private AudioInputStream decodedStream;
    private AudioFormat format;
    /**
     * Holds the message of the latest failed conversion; a later successful conversion leaves it
     * in place.
     */
    private String error = null;

    private void createDecodedStream() throws Exception {
        AudioFormat audio_format = this.sourceStream.getFormat();
        System.out.println("AudioFileDecoder AudioFormat: " + audio_format);
        // Frame size in bytes is two bytes per 16-bit sample times the channel count, e.g. 4 for
        // stereo.
        int sample_size = audio_format.getChannels() * 2;
        // Frame rate equals sample rate because each PCM frame holds one sample per channel; the
        // final false selects little-endian order.
        this.format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, audio_format.getSampleRate(), 16, audio_format.getChannels(), sample_size, audio_format.getSampleRate(), false);
        // Throws when no installed codec can convert the source encoding to this PCM format.
        this.decodedStream = AudioSystem.getAudioInputStream(this.format, this.sourceStream);
        System.out.println("AudioFileDecoder DecodedFormatWAV AudioFormat: " + this.decodedStream.getFormat());
    }

    private void open(URL url) throws Exception {
        try {
            this.sourceStream = AudioSystem.getAudioInputStream(url);
            createDecodedStream();
        } catch (Exception e) {
            // Any failure, from reading the header or from finding a converter, becomes one
            // message naming the source, which convertUrl stores for getError.
            throw new Exception("Unable to open audio file: " + url.toExternalForm() + " (" + e.getMessage() + ")");
        }
    }

    private void open(File file) throws Exception {
        try {
            this.sourceStream = AudioSystem.getAudioInputStream(file);
            createDecodedStream();
        } catch (Exception e) {
            throw new Exception("Unable to open audio file: " + file.getAbsolutePath() + " (" + e.getMessage() + ")");
        }
    }

    /**
     * The decoded stream is closed before the source it reads from; the source is closed only
     * inside the decoded-stream branch.
     */
    private void closeStreams() {
        if (this.decodedStream != null) {
            try {
                this.decodedStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.decodedStream = null;
            if (this.sourceStream != null) {
                try {
                    this.sourceStream.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                this.sourceStream = null;
            }
        }
    }

    public boolean convertUrl(URL url, String outfilename) {
        try {
            open(url);
            File outfile = new File(outfilename);
            System.out.println("AudioFileDecoder Converting to AudioFormat: " + this.decodedStream.getFormat());
            AudioSystem.write(this.decodedStream, AudioFileFormat.Type.WAVE, outfile);
            // Reached only after a successful write; if write throws, control goes to the catch
            // and the streams are not closed here.
            closeStreams();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            this.error = ex.getMessage();
            return false;
        }
    }

    public boolean convertFile(File infile, String outfilename) {
        try {
            open(infile);
            File outfile = new File(outfilename);
            System.out.println("AudioFileDecoder Converting to AudioFormat: " + this.decodedStream.getFormat());
            AudioSystem.write(this.decodedStream, AudioFileFormat.Type.WAVE, outfile);
            closeStreams();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            this.error = ex.getMessage();
            return false;
        }
    }

    public String getError() {
        return this.error;
    }
}
