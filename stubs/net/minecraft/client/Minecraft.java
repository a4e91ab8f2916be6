// Stand-in for Minecraft's client: its level and local player, a tick that posts Forge's ClientTickEvent
// around the level's tick, and a frame that posts the camera and level-stage events.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public boolean paused;
    public final Camera camera = new Camera();
    private ServerPlayer connected;

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    public boolean m_91104_() {
        return paused;
    }

    /** Joins the player's server: a client level at the server's game time, and the local player
     *  under the server player's id at its place. */
    public void connect(ServerPlayer player) {
        f_91073_ = new ClientLevel(player.m_9236_().m_46467_());
        f_91074_ = new LocalPlayer(f_91073_);
        f_91074_.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        f_91073_.putNonPlayerEntity(player.m_19879_(), f_91074_);
        player.f_8906_.local = true;
        connected = player;
    }

    public void disconnect() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        if (connected != null && connected.f_8906_ != null) connected.f_8906_.local = false;
        connected = null;
        f_91073_ = null;
        f_91074_ = null;
    }

    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91073_ != null && !paused) f_91073_.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** One frame, seen from the local player's eyes. */
    public void render(float partialTick) {
        if (f_91074_ == null) return;
        ViewportEvent.ComputeCameraAngles angles =
                new ViewportEvent.ComputeCameraAngles(partialTick, 0.0F, f_91074_.m_146908_(), 0.0F);
        MinecraftForge.EVENT_BUS.post(angles);
        camera.setup(new Vec3(f_91074_.m_20185_(), f_91074_.m_20188_(), f_91074_.m_20189_()),
                angles.getPitch(), angles.getYaw(), angles.getRoll());
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), partialTick, camera));
        }
    }
}
