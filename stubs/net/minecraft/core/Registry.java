// Stand-in for Minecraft's Registry type, named by registry keys; the entries live in ForgeRegistry.
package net.minecraft.core;

public interface Registry<T> {
}
