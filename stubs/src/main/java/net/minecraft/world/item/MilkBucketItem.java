// Stand-in for Minecraft's MilkBucketItem: drinking it cures the drinker's effects and leaves an empty bucket.
package net.minecraft.world.item;

import java.util.ArrayList;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class MilkBucketItem extends Item {
    public MilkBucketItem(Properties properties) { super(properties); }

    /** finishUsingItem: on the server each effect goes through removeEffect (MobEffectEvent.Remove posted); the milk is drunk outside creative. */
    @Override public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        if (!(entity instanceof Player p && p.m_7500_())) stack.m_41774_(1);
        if (!level.f_46443_) for (MobEffectInstance e : new ArrayList<>(entity.m_21220_())) entity.m_21195_(e.m_19544_());
        return stack.m_41619_() ? new ItemStack(Items.f_42446_) : stack;
    }
}
