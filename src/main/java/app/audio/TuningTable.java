/*
 * Maps between frequencies and MIDI note numbers through an ascending frequency table, one entry
 * per note from a start note upward. A table is read from a text resource with name, start and
 * table begin/end lines, saved back in that form, or built as equal temperament. Lookups give a
 * note's frequency, its band, or the cents offset of a measured frequency. nearestNote goes the
 * other way by binary search, and the frequency lookups assume the array is sorted ascending.
 */
package app.audio;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

public class TuningTable {
    /**
     * Stored and returned only; lookups use the frequency array.
     */
    private int referencePitch = 440;
    private URL url;
    private String name;
    /**
     * Note number of the first array entry; index i stands for note startNote + i.
     */
    private int startNote;
    private double[] frequencies;

    public TuningTable(URL url) throws IOException {
        this.url = url;
        load();
    }

    public TuningTable(String name, int startNote, double[] frequencies, int referencePitch) {
        this.referencePitch = referencePitch;
        this.frequencies = frequencies;
        this.startNote = startNote;
        this.name = name;
    }

    private int toMidiNote(int note) {
        return this.startNote + note;
    }

    /**
     * Each char is written as one byte holding its low eight bits, and the line ends with carriage
     * return and line feed.
     */
    private void writeLine(DataOutputStream dos, String line) throws IOException {
        int len = line.length();
        for (int i = 0; i < len; i++) {
            dos.writeByte((byte) line.charAt(i));
        }
        dos.writeByte((byte) 13);
        dos.writeByte((byte) 10);
    }

    /**
     * Lines outside the table block other than name and start are ignored. Inside the block each
     * line must parse as a double, or loading throws NumberFormatException. startNote stays -1
     * without a start line.
     */
    private void load() throws IOException {
        InputStream is = this.url.openStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line;
        this.startNote = -1;
        this.name = null;
        Vector freqs = new Vector();
        boolean tableStarted = false;
        while (true) {
            line = reader.readLine();
            if (line == null) {
                break;
            } else if (line.startsWith("name:")) {
                this.name = line.substring(5, line.length());
            } else if (line.startsWith("start:")) {
                this.startNote = new Integer(line.substring(6, line.length())).intValue();
            } else if (line.startsWith("table begin")) {
                tableStarted = true;
            } else if (line.startsWith("table end")) {
                tableStarted = false;
            } else if (tableStarted) {
                freqs.addElement(new Double(line));
            }
        }
        this.frequencies = new double[freqs.size()];
        for (int i = 0; i < freqs.size(); i++) {
            this.frequencies[i] = ((Double) freqs.elementAt(i)).doubleValue();
        }
        reader.close();
    }

    /**
     * Binary search for i with frequencies[i] <= freq <= frequencies[i+1], or 0 when none is
     * found. For entries 100, 200, 300, 400 and freq 250, the first middle is 1, whose pair
     * 200–300 holds it, so 1 is returned.
     */
    private int findIndex(double freq) {
        boolean found = false;
        int max = this.frequencies.length - 1;
        int min = 0;
        int middle = (max + min) >> 1;
        while (!found) {
            if (max < min) {
                break;
            }
            double min_freq = this.frequencies[middle];
            double max_freq = this.frequencies[middle + 1];
            if (freq >= min_freq && freq <= max_freq) {
                found = true;
            } else if (freq < min_freq) {
                max = middle - 1;
            } else {
                min = middle + 1;
            }
            middle = (max + min) >> 1;
        }
        if (found) {
            return middle;
        }
        return 0;
    }

    public void save() throws IOException {
        // The URL's path is opened as a local file path.
        DataOutputStream dos = new DataOutputStream(new FileOutputStream(this.url.getPath()));
        writeLine(dos, "name:" + this.name);
        writeLine(dos, "start:" + Integer.toString(this.startNote));
        writeLine(dos, "table begin");
        for (int i = 0; i < this.frequencies.length; i++) {
            writeLine(dos, Double.toString(this.frequencies[i]));
        }
        writeLine(dos, "table end");
        dos.close();
    }

    public void saveTo(URL url) throws IOException {
        this.url = url;
        save();
    }

    public String getName() {
        return this.name;
    }

    /**
     * Frequencies at or beyond either end of the table return 0. Otherwise the closer of the two
     * bracketing entries wins: with 440 at index n and 466.16 at n+1, 450 gives startNote + n and
     * 460 gives startNote + n + 1.
     */
    public int nearestNote(double frequency) {
        int max = this.frequencies.length - 1;
        if (frequency <= this.frequencies[0]) {
            return 0;
        }
        if (frequency >= this.frequencies[max]) {
            return 0;
        }
        int n = findIndex(frequency);
        if (frequency - this.frequencies[n] < this.frequencies[n + 1] - frequency) {
            return toMidiNote(n);
        }
        return toMidiNote(n + 1);
    }

    /**
     * Returns low, centre and high around the note's frequency, each side spaced by the distance
     * to that neighbour, halved when requested. For neighbours 400 and 480 around 440 with
     * halving, the result is 420, 440, 460. A missing side copies the other; notes outside the
     * table give null.
     */
    public double[] getFrequencyBand(int note, boolean halfFrequencyToNeighbours) {
        int n = note - this.startNote;
        if (n < 0 || n >= this.frequencies.length) {
            return null;
        }
        double fmin;
        double fcenter = this.frequencies[n];
        double fmax = 0.0d;
        int divisor = halfFrequencyToNeighbours ? 2 : 1;
        if (n > 0) {
            fmin = (fcenter - this.frequencies[n - 1]) / ((double) divisor);
        } else {
            fmin = 0.0d;
        }
        if (n < this.frequencies.length - 2) {
            fmax = (this.frequencies[n + 1] - fcenter) / ((double) divisor);
        }
        if (fmin == 0.0d) {
            fmin = fmax;
        } else if (fmax == 0.0d) {
            fmax = fmin;
        }
        double[] result = new double[]{fcenter - fmin, fcenter, fcenter + fmax};
        return result;
    }

    /**
     * Notes outside the table are clamped to the first or last entry.
     */
    public double getFrequency(int note) {
        int n = Math.min(Math.max(note - this.startNote, 0), this.frequencies.length - 1);
        return this.frequencies[n];
    }

    /**
     * The distance is a percentage of the step to the neighbouring entry on that side, truncated
     * toward zero. With 440 and the next entry 466.16, 453.08 gives 50. Beyond the table's ends it
     * gives -100 or 100, and notes outside the table give 0.
     */
    public int getCentsOffset(int note, double frequency) {
        int max = this.frequencies.length - 1;
        int n = note - this.startNote;
        if (n < 0) {
            return 0;
        }
        if (n > max) {
            return 0;
        }
        double target_frequency = this.frequencies[n];
        if (frequency == target_frequency) {
            return 0;
        }
        if (frequency < target_frequency) {
            if (n == 0) {
                return -100;
            }
            return new Double(-100.0d * ((target_frequency - frequency) / (target_frequency - this.frequencies[n - 1]))).intValue();
        } else if (n == max) {
            return 100;
        } else {
            return new Double(100.0d * ((frequency - target_frequency) / (this.frequencies[n + 1] - target_frequency))).intValue();
        }
    }

    public static TuningTable createDefault() {
        return createEqualTemperament(440);
    }

    /**
     * Fills notes 21 to 108, 88 entries, starting at reference/16, four octaves below: 27.5 Hz for
     * 440, which is note 21 in the table. Each octave's first entry comes from doubling, and the
     * eleven notes after it from repeated semitone steps.
     */
    public static TuningTable createEqualTemperament(int reference_freq) {
        int min_note = 21;
        int max_note = 108;
        double base_freq = ((double) reference_freq) / 16.0d;
        double[] freqs = new double[((max_note - min_note) + 1)];
        double octave_freq = base_freq;
        // The twelfth root of two; twelve steps double a frequency, so each octave restart lands
        // where the chain would arrive.
        double semitone_multiplier = 1.059463094359295d;
        int i = 0;
        int max = freqs.length - 1;
        // each octave starts at twice the frequency of the previous one
        while (i <= max) {
            freqs[i++] = octave_freq;
            octave_freq *= 2.0d;
            for (int k = 1; i <= max && k < 12; k++, i++) {
                freqs[i] = freqs[i - 1] * semitone_multiplier;
            }
        }
        return new TuningTable("Equal Temperament", min_note, freqs, reference_freq);
    }

    public int getReferencePitch() {
        return this.referencePitch;
    }
}
