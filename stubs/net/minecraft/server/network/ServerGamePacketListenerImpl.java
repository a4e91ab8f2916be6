// Stand-in for Minecraft's server-side player connection: what the player's client received.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

public class ServerGamePacketListenerImpl {
    /** Each message as the client decoded it. */
    public final List<Object> received = new ArrayList<>();
    /** Whether the player plays on the client of this process, which then handles the messages. */
    public boolean local;
}
