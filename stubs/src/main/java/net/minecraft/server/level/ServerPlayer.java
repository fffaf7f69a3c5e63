// Stand-in for Minecraft's ServerPlayer: plain and connection-free; messages sent to the player are
// printed as lines on standard output and kept in `messages`.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    /** connection: only its teleport is used */
    public class Connection {
        /** teleport: X_ROT and Y_ROT in rel add to the player's own rotation */
        public void m_9780_(double x, double y, double z, float yRot, float xRot, Set<RelativeMovement> rel) {
            m_7678_(x, y, z, rel.contains(RelativeMovement.Y_ROT) ? m_146908_() + yRot : yRot,
                    rel.contains(RelativeMovement.X_ROT) ? m_146909_() + xRot : xRot);
        }
    }

    public final Connection f_8906_ = new Connection();
    /** gameMode: breaking blocks and clicks on them */
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode(this);
    /** every message sent to this player, in order */
    public final List<String> messages = new ArrayList<>();
    private final ResourceKey<Level> respawnDimension;
    @Nullable private BlockPos respawnPos;

    public ServerPlayer(ServerLevel level, String name, UUID id) {
        super(level, name, id);
        respawnDimension = level.m_46472_();
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    /** sendSystemMessage */
    public void m_213846_(Component message) {
        String line = message.getString();
        messages.add(line);
        System.out.println(line);
    }

    /** getRespawnPosition: the last bed slept in */
    @Nullable public BlockPos m_8961_() { return respawnPos; }
    public ResourceKey<Level> m_8963_() { return respawnDimension; }

    @Override
    public void m_5802_(BlockPos pos) {
        respawnPos = pos;
        super.m_5802_(pos);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (respawnPos != null) tag.m_128356_("SpawnPos", respawnPos.m_121878_());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        respawnPos = tag.m_128441_("SpawnPos") ? BlockPos.m_122022_(tag.m_128454_("SpawnPos")) : null;
    }
}
