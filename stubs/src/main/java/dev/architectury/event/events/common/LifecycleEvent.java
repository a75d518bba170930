// Stand-in for the Architectury API's LifecycleEvent (not served by any registry here).
package dev.architectury.event.events.common;

import dev.architectury.event.Event;

import net.minecraft.server.MinecraftServer;

public final class LifecycleEvent {
    /** Fired once the server has started. */
    public static final Event<MinecraftServer> SERVER_STARTED = new Event<>();

    private LifecycleEvent() {
    }
}
