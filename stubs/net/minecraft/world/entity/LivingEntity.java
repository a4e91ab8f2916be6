// Stand-in for Minecraft's LivingEntity: health, hurt (with Forge's attack and damage events and the
// hurt cooldown), effects (with Forge's applicable event), attributes, and a tick Forge may cancel.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, Double> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();
    private final Brain<?> brain = new Brain<>(Set.of());
    private float health = 20.0F;
    private float lastHurt;
    private float yHeadRot;
    public float f_20883_;

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public float getHealth() {
        return health;
    }

    public double m_21133_(Attribute attribute) {
        return attributes.getOrDefault(attribute, attribute.defaultValue());
    }

    public void setBaseValue(Attribute attribute, double value) {
        attributes.put(attribute, value);
    }

    public Brain<?> m_6274_() {
        return brain;
    }

    public void m_5616_(float yaw) {
        yHeadRot = yaw;
    }

    public boolean m_21224_() {
        return health <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && health > 0.0F;
    }

    /** A hit within the hurt cooldown only deals what it exceeds the last one by. */
    public boolean m_6469_(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        // No client-side check: the real hurt returns false on the client, but here a client copy
        // takes damage too.
        if (m_21224_()) return false;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) return false;
            actuallyHurt(amount - lastHurt);
        } else {
            f_19802_ = 20;
            actuallyHurt(amount);
        }
        lastHurt = amount;
        return true;
    }

    /**
     * Posts only LivingDamageEvent on the whole amount; the real one first posts LivingHurtEvent
     * and subtracts armor, enchantments and absorption.
     */
    private void actuallyHurt(float amount) {
        LivingDamageEvent event = new LivingDamageEvent(this, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        health = Math.max(0.0F, health - event.getAmount());
    }

    public boolean m_7292_(MobEffectInstance effect) {
        MobEffectEvent.Applicable event = new MobEffectEvent.Applicable(this, effect);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getResult() == Event.Result.DENY) return false;
        // Replaces any same-type effect; the real addEffect merges into the existing instance
        // instead.
        effects.put(effect.m_19544_(), effect);
        return true;
    }

    public MobEffectInstance getEffect(MobEffect effect) {
        return effects.get(effect);
    }

    /** Forge's LivingTickEvent comes first; cancelled, the entity does nothing this tick. */
    @Override
    public void tick() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        aiStep();
        super.tick();
    }

    protected void aiStep() {
    }
}
