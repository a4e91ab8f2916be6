// Stand-in for Minecraft's Entity: id, UUID, position, motion and a tick that moves it by its delta
// movement, with gravity, drag and ground friction over the flat floor of its level.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger IDS = new AtomicInteger();

    private int id = IDS.incrementAndGet();
    private final UUID uuid = UUID.randomUUID();
    private final EntityType<?> type;
    private final Level level;
    private final Set<String> tags = new HashSet<>();
    private final RandomSource random = new RandomSource();
    private double x, y, z;
    public double f_19854_, f_19855_, f_19856_;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private boolean onGround;
    protected boolean noGravity;
    private boolean removed;
    public boolean f_19864_;
    public int f_19802_;
    public int tickCount;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public int m_19879_() {
        return id;
    }

    /** A client copy takes the id of the server entity it shows. */
    public void setId(int id) {
        this.id = id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public Level m_9236_() {
        return level;
    }

    public Set<String> m_19880_() {
        return tags;
    }

    public RandomSource m_217043_() {
        return random;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public double m_20188_() {
        // Eyes sit at 0.85 of the height for every type here; in the game a standing player's eyes
        // are at 1.62, not 1.53.
        return y + type.height * 0.85;
    }

    public double m_20227_(double scale) {
        return y + type.height * scale;
    }

    public float m_20205_() {
        return type.width;
    }

    public float m_20206_() {
        return type.height;
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20334_(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    public void m_5997_(double x, double y, double z) {
        m_20334_(deltaMovement.f_82479_ + x, deltaMovement.f_82480_ + y, deltaMovement.f_82481_ + z);
    }

    public boolean m_20096_() {
        return onGround;
    }

    public boolean m_20068_() {
        return noGravity;
    }

    public boolean m_20069_() {
        // Any fluid in the feet block counts here, lava too; the real isInWater is a water-only
        // flag updated each tick.
        return !level.m_8055_(m_20183_()).m_60819_().m_76178_();
    }

    public BlockPos m_20183_() {
        return new BlockPos(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
    }

    public AABB m_20191_() {
        double r = type.width / 2.0;
        return new AABB(x - r, y, z - r, x + r, y + type.height, z + r);
    }

    public float m_20270_(Entity other) {
        return (float) Math.sqrt(m_20280_(other));
    }

    public double m_20280_(Entity other) {
        return m_20275_(other.x, other.y, other.z);
    }

    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public float m_146908_() {
        return yRot;
    }

    public void m_146922_(float yaw) {
        yRot = yaw;
    }

    public boolean m_6084_() {
        return !removed;
    }

    public boolean m_213877_() {
        return removed;
    }

    public void discard() {
        removed = true;
    }

    /**
     * Every entity moves by its motion, with gravity and drag, right here; in the game Entity.tick
     * does not move it, and subclasses do, living ones through travel in aiStep.
     */
    public void tick() {
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        tickCount++;
        if (f_19802_ > 0) f_19802_--;
        Vec3 d = deltaMovement;
        x += d.f_82479_;
        y += d.f_82480_;
        z += d.f_82481_;
        onGround = y <= Level.FLOOR_Y && d.f_82480_ <= 0.0;
        double vy = d.f_82480_;
        if (onGround) {
            y = Level.FLOOR_Y;
            vy = 0.0;
        }
        // Vanilla's friction: a stone floor keeps 0.6 * 0.91 of the horizontal motion, the air 0.91.
        double friction = onGround ? 0.546 : 0.91;
        deltaMovement = new Vec3(d.f_82479_ * friction, (noGravity ? vy : vy - 0.08) * 0.98, d.f_82481_ * friction);
    }
}
