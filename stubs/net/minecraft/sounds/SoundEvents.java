// Stand-in for Minecraft's SoundEvents: the sounds the mod plays, registered by id.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Holds only the sounds listed, not Minecraft's full set, and registers them through
 * ForgeRegistries rather than Minecraft's built-in sound registry.
 */
public class SoundEvents {
    public static final SoundEvent f_11668_ = register("block.anvil.land");
    public static final SoundEvent f_11687_ = register("entity.arrow.shoot");
    public static final SoundEvent f_11843_ = register("item.crossbow.loading_start");
    public static final SoundEvent f_11867_ = register("entity.evoker.prepare_attack");
    public static final SoundEvent f_12052_ = register("item.shield.block");
    public static final SoundEvent f_12314_ = register("entity.player.attack.knockback");
    public static final SoundEvent f_12315_ = register("entity.player.attack.nodamage");
    public static final SoundEvent f_12316_ = register("entity.player.attack.strong");
    public static final SoundEvent f_12317_ = register("entity.player.attack.sweep");
    public static final SoundEvent f_12346_ = register("block.anvil.place");
    public static final Holder<SoundEvent> f_12170_ = holder("block.note_block.banjo");
    public static final Holder<SoundEvent> f_12208_ = holder("block.note_block.basedrum");
    public static final Holder<SoundEvent> f_12209_ = holder("block.note_block.bass");
    public static final Holder<SoundEvent> f_12210_ = holder("block.note_block.bell");
    public static final Holder<SoundEvent> f_12211_ = holder("block.note_block.chime");
    public static final Holder<SoundEvent> f_12215_ = holder("block.note_block.hat");

    private static SoundEvent register(String path) {
        ResourceLocation id = new ResourceLocation("minecraft", path);
        return ForgeRegistries.SOUND_EVENTS.register(id.toString(), new SoundEvent(id));
    }

    private static Holder<SoundEvent> holder(String path) {
        SoundEvent sound = register(path);
        // A lambda returning the sound, not a registry reference as in Minecraft.
        return () -> sound;
    }
}
