// Stand-in for the Architectury API's ClientLifecycleEvent (not served by any registry here).
package dev.architectury.event.events.client;

import dev.architectury.event.Event;

import net.minecraft.client.Minecraft;

public final class ClientLifecycleEvent {
    /** Fired once the client has started. */
    public static final Event<Minecraft> CLIENT_STARTED = new Event<>();

    private ClientLifecycleEvent() {
    }
}
