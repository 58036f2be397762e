// Stand-in for Forge's net.minecraftforge.eventbus.api.IEventBusInvokeDispatcher: wraps each listener call.
package net.minecraftforge.eventbus.api;

public interface IEventBusInvokeDispatcher {
    void invoke(IEventListener listener, Event event);
}
