// Stand-in for Forge's net.minecraftforge.common.capabilities.Capability: a named key for what an object offers.
package net.minecraftforge.common.capabilities;

public final class Capability<T> {
    private final String name;

    public Capability(String name) {
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public T cast(Object instance) {
        return (T) instance;
    }

    @Override
    public String toString() {
        return name;
    }
}
