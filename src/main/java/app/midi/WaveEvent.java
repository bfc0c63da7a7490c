package app.midi;

/**
 * Event of a WaveRecorder: an error text or its new state.
 */
public class WaveEvent {

    private Object value;

    public static WaveEvent ofString(WaveRecorder ef, String val) {
        WaveEvent x = new WaveEvent();
        x.value = val;
        return x;
    }

    public static WaveEvent ofInt(WaveRecorder ef, int val) {
        WaveEvent x = new WaveEvent();
        x.value = Integer.valueOf(val);
        return x;
    }

    public String getLabel() {
        if (value instanceof String)
            return (String) value;
        return null;
    }
}
