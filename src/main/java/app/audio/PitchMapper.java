package app.audio;

/**
 * Maps frequencies to MIDI notes through a TuningTable that can be replaced.
 */
public class PitchMapper {

    private TuningTable tuning = TuningTable.createDefault();

    public void setTuning(TuningTable tuning) {
        this.tuning = tuning;
    }

    public TuningTable getTuning() {
        return tuning;
    }

    public int nearestNote(double frequency) {
        return tuning.nearestNote(frequency);
    }

    public int getCentsOffset(int note, double frequency) {
        return tuning.getCentsOffset(note, frequency);
    }

    public double[] getFrequencyBand(int note, boolean halfFrequencyToNeighbours) {
        return tuning.getFrequencyBand(note, halfFrequencyToNeighbours);
    }

    public double frequencyOf(int note) {
        return tuning.getFrequency(note);
    }
}
