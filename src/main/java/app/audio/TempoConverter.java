package app.audio;

/**
 * Beat length in ticks of a time signature meta event, by the rule of app.midi.MeterSetting.
 */
public class TempoConverter {

    private int beatLength;

    public TempoConverter(byte[] timeSignature, int resolution) {
        int numerator = timeSignature[0];
        int denominator = 1 << timeSignature[1];
        beatLength = 4 * resolution / denominator;
        if (numerator % 3 == 0 && numerator > 3) beatLength *= 3;
    }

    public int getBeatLength() {
        return beatLength;
    }
}
