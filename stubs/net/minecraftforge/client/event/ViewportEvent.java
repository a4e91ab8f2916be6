// Stand-in for Forge's ViewportEvent.ComputeCameraAngles: the camera's angles, open to change, each frame.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ViewportEvent extends Event {
    public static class ComputeCameraAngles extends ViewportEvent {
        private final double partialTick;
        private float pitch, yaw, roll;

        /**
         * Forge's event also carries the game renderer and the camera, while this one holds only
         * the partial tick and the three angles.
         */
        public ComputeCameraAngles(double partialTick, float pitch, float yaw, float roll) {
            this.partialTick = partialTick;
            this.pitch = pitch;
            this.yaw = yaw;
            this.roll = roll;
        }

        public double getPartialTick() {
            return partialTick;
        }

        public float getPitch() {
            return pitch;
        }

        public void setPitch(float pitch) {
            this.pitch = pitch;
        }

        public float getYaw() {
            return yaw;
        }

        public void setYaw(float yaw) {
            this.yaw = yaw;
        }

        public float getRoll() {
            return roll;
        }

        public void setRoll(float roll) {
            this.roll = roll;
        }
    }
}
