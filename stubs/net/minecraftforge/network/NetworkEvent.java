// Stand-in for Forge's NetworkEvent.Context, handed to a message's consumer.
package net.minecraftforge.network;

public class NetworkEvent {
    public static class Context {
        private boolean handled;

        /** The stand-in delivers on the receiving side's main thread, so the work runs at once. */
        public void enqueueWork(Runnable work) {
            work.run();
        }

        public void setPacketHandled(boolean packetHandled) {
            handled = packetHandled;
        }

        public boolean getPacketHandled() {
            return handled;
        }
    }
}
