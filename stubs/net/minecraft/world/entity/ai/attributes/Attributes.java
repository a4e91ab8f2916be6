// Stand-in for Minecraft's Attributes.
package net.minecraft.world.entity.ai.attributes;

/**
 * Only two attributes here.
 */
public class Attributes {
    public static final Attribute f_22279_ = new Attribute("generic.movement_speed", 0.7);
    public static final Attribute ATTACK_DAMAGE = new Attribute("generic.attack_damage", 2.0);
}
