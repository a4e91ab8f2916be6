// Stand-in for Minecraft's ClientboundSetTimePacket: the server's game time.
package net.minecraft.network.protocol.game;

public class ClientboundSetTimePacket {
    private final long gameTime;

    public ClientboundSetTimePacket(long gameTime) {
        this.gameTime = gameTime;
    }

    public long m_133358_() {
        return gameTime;
    }
}
