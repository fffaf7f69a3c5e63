// Stand-in for Minecraft's AbstractClientPlayer: plain; the default skin, as Minecraft picks it from the UUID.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class AbstractClientPlayer extends Player {
    public AbstractClientPlayer(Level level, String name, UUID id) {
        super(level, name, id);
    }

    /** getModelName */
    public String m_108564_() { return slim() ? "slim" : "default"; }

    /** getSkinTextureLocation: no skins are downloaded, so the default one */
    public ResourceLocation m_108560_() {
        return new ResourceLocation("minecraft", slim() ? "textures/entity/alex.png" : "textures/entity/steve.png");
    }

    private boolean slim() { return (m_20148_().hashCode() & 1) == 1; }
}
