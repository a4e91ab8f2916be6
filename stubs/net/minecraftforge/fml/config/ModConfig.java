// Stand-in for Forge's ModConfig: a spec registered under a type, read from config/<modid>-<type>.toml.
package net.minecraftforge.fml.config;

import net.minecraftforge.common.ForgeConfigSpec;

public record ModConfig(Type type, ForgeConfigSpec spec, String modId) {
    public enum Type { COMMON, CLIENT }

    public String getFileName() {
        return modId + "-" + type.name().toLowerCase() + ".toml";
    }
}
