// Stand-in for Forge's net.minecraftforge.eventbus.api.IEventListener: one registered listener.
package net.minecraftforge.eventbus.api;

public interface IEventListener {
    void invoke(Event event);
}
