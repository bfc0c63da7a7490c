package app.audio;

/**
 * Averages the last frequency readings; a reading of another note starts a new average.
 */
public class FrequencySmoother {

    private double[] samples;
    private int count = 0;
    private int next = 0;
    private int lastNote = -1;
    private PitchMapper mapper;

    public FrequencySmoother(int size, PitchMapper mapper) {
        samples = new double[size];
        this.mapper = mapper;
    }

    public void addSample(double frequency) {
        int note = mapper.nearestNote(frequency);
        if (note != lastNote) {
            count = 0;
            lastNote = note;
        }
        samples[next] = frequency;
        next = (next + 1) % samples.length;
        count = Math.min(count + 1, samples.length);
    }

    public double getSmoothed() {
        double sum = 0;
        for (int i = 1; i <= count; i++) {
            sum += samples[(next - i + samples.length) % samples.length];
        }
        return (count == 0) ? 0 : sum / count;
    }
}
