// Stand-in for Minecraft's ClientPacketListener, the target of ClientTimeMixin. Mixin is not applied
// in the stand-in host; tests call the mixin's handler as Mixin would.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
