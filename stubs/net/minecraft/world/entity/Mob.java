// Stand-in for Minecraft's Mob: a target, goal flags, navigation, look control, and doHurtTarget.
// The stand-in's mobs all have their AI.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    private final PathNavigation navigation = new PathNavigation(this);
    private final LookControl lookControl = new LookControl();
    private LivingEntity target;

    protected Mob(EntityType<?> type, Level level) {
        super(type, level);
    }

    public LivingEntity m_5448_() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public boolean m_21525_() {
        return false;
    }

    public PathNavigation m_21573_() {
        return navigation;
    }

    public LookControl m_21563_() {
        return lookControl;
    }

    /** Hits the target with a mob attack for this mob's attack damage. */
    public boolean m_7327_(Entity target) {
        float damage = (float) m_21133_(Attributes.ATTACK_DAMAGE);
        return target instanceof LivingEntity living
                && living.m_6469_(new DamageSource(DamageType.MOB_ATTACK, this, this), damage);
    }

    @Override
    protected void aiStep() {
        navigation.tick();
    }
}
