// Stand-in for Forge's NetworkEvent.Context, handed to a message's consumer.
package net.minecraftforge.network;

public class NetworkEvent {
    public static class Context {
        /** The stand-in delivers on the receiving side's main thread, so the work runs at once. */
        public void enqueueWork(Runnable work) {
            work.run();
        }

        /** The stand-in hands each message to its one consumer, so nothing else waits on this. */
        public void setPacketHandled(boolean packetHandled) {
        }
    }
}
