/*
 * Immutable value holding one beep's frequency, start, duration, volume and decay flag; equality
 * and hashing compare every field, so instances can serve as map keys or set members.
 */
package app.audio;

/** A single beep's parameters. */
public final class BeepParams {
    public final double frequency;
    public final double start;
    public final double duration;
    public final double volume;
    public final boolean decay;

    public BeepParams(double frequency, double start, double duration, double volume, boolean decay) {
        this.frequency = frequency;
        this.start = start;
        this.duration = duration;
        this.volume = volume;
        this.decay = decay;
    }

    /**
     * Double.compare is used rather than ==, so two NaN values count as equal and 0.0 differs from
     * -0.0, which keeps equals consistent with Double.hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BeepParams)) return false;
        BeepParams other = (BeepParams) o;
        if (Double.compare(this.frequency, other.frequency) != 0) return false;
        if (Double.compare(this.start, other.start) != 0) return false;
        if (Double.compare(this.duration, other.duration) != 0) return false;
        if (Double.compare(this.volume, other.volume) != 0) return false;
        if (this.decay != other.decay) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Folds each field in declaration order with the multiplier 31; reordering changes the
        // hash values but not equality.
        int result = Double.hashCode(frequency);
        result = 31 * result + Double.hashCode(start);
        result = 31 * result + Double.hashCode(duration);
        result = 31 * result + Double.hashCode(volume);
        result = 31 * result + Boolean.hashCode(decay);
        return result;
    }

    @Override
    public String toString() {
        return "Beep(freq=" + frequency + ", start=" + start + ", dur=" + duration + ", vol=" + volume + ", decay=" + decay + ")";
    }
}
