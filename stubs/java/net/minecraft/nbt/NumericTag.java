// Stand-in for Minecraft's numeric NBT tags (int, long, double, byte): one immutable number.
package net.minecraft.nbt;

public final class NumericTag implements Tag {
    private final Number value;

    public NumericTag(Number value) {
        this.value = value;
    }

    public Number value() {
        return value;
    }

    @Override
    public Tag m_6426_() {
        return this;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NumericTag tag && tag.value.getClass() == value.getClass() && tag.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        // This prints the bare number, unlike Minecraft, which adds a type suffix, such as 5L for
        // a long.
        return String.valueOf(value);
    }
}
