// Stand-in for Minecraft's LocalPlayer: plain; its movement keys, its walked distance, Forge's input event.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.common.MinecraftForge;

public class LocalPlayer extends AbstractClientPlayer {
    public Input input = new Input();
    /** Distance walked, grown by 0.6 per block moved across the ground in each tick. */
    public float walkDistO, walkDist;

    public LocalPlayer(Level level, String name, UUID id) {
        super(level, name, id);
    }

    @Override
    public void m_8119_() {
        double x = m_20185_(), z = m_20189_();
        walkDistO = walkDist;
        super.m_8119_();
        walkDist += (float) Math.hypot(m_20185_() - x, m_20189_() - z) * 0.6F;
    }

    /** hurt: the client never hurts its player; the server does and tells it (handleDamageEvent). */
    @Override
    public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) { return false; }

    /** aiStep: Forge posts the input update here, before the player moves. */
    @Override
    protected void m_8107_() {
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, input));
        super.m_8107_();
    }
}
