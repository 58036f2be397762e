// Stand-in for Forge's net.minecraftforge.common.capabilities.Capability: a key for what an object offers.
package net.minecraftforge.common.capabilities;

public final class Capability<T> {
    @SuppressWarnings("unchecked")
    public T cast(Object instance) {
        return (T) instance;
    }
}
