// Stand-in for Minecraft's ServerPlayerGameMode: plain, a player breaking blocks and clicking on them, posting Forge's events where Forge does.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    /** destroyBlock: posts BlockEvent.BreakEvent; unless cancelled the block breaks, dropping outside creative. */
    public boolean m_9280_(BlockPos pos) {
        Level level = player.m_9236_();
        BlockState st = level.m_8055_(pos);
        if (st.m_60795_() || MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, st, player))) return false;
        return level.m_46953_(pos, !player.m_7500_(), player);
    }

    /**
     * useItemOn: posts PlayerInteractEvent.RightClickBlock; unless cancelled, a block with a block
     * entity (a chest) opens (nothing to show here), else the held item is used against the face;
     * a block it placed posts BlockEvent.EntityPlaceEvent and, cancelled, is taken back.
     */
    public InteractionResult m_7179_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos(), at = pos.m_121945_(hit.m_82434_());
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit))) return InteractionResult.PASS;
        if (level.m_7702_(pos) != null) return InteractionResult.CONSUME;
        BlockState before = level.m_8055_(at);
        InteractionResult r = stack.m_41720_().useOn(player, level, at, stack);
        BlockState now = level.m_8055_(at);
        if (now == before) return r;
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, at, now, player))) {
            level.m_7731_(at, before, 3);
            return InteractionResult.PASS;
        }
        if (!player.m_7500_()) stack.m_41774_(1);
        return r;
    }
}
