/*
 * Holds one time signature placed at a tick and turns it, with the sequence resolution, into beat
 * and measure lengths in ticks. A numerator that is a multiple of three above three counts as
 * compound, with one beat for every three counted units.
 */
package app.midi;

class MeterSetting {
    int numerator, denominator, resolution, beatCount, measureTicks, beatTicks, pendingTicks;
    long tick;
    boolean compound, flagged = false; 

    public MeterSetting (int num, int den, long tick, int resolution) {
        numerator = num;
        denominator = den;
        this.tick = tick;
        this.resolution = resolution;
        computeBeats();
    }

    public MeterSetting (MeterSetting m, int resolution) {
        this(m.numerator, m.denominator, m.tick, resolution);
    }

    private void computeBeats() {
        // find how many beats in measure
        compound = (numerator % 3 == 0 && numerator > 3);
        beatCount = numerator;
        if (compound) beatCount = beatCount / 3;

        // find beat length in ticks
        beatTicks = new Float(new Float((float)4 / (float)denominator) * resolution).intValue();
        if (compound) beatTicks *= 3;
        measureTicks = beatCount * beatTicks;
    }

    public int getMeasureTicks() {
        return measureTicks;
    }
}
