// Stand-in for Minecraft's CampfireBlockEntity: four spots where raw food cooks and pops out done.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CampfireCookingRecipe;
import net.minecraft.world.level.block.state.BlockState;

public class CampfireBlockEntity extends BlockEntity {
    /** Vanilla's campfire_cooking recipes for the foods there are items for; 600 ticks each. */
    private static final Map<Item, Item> COOKS = Map.of(Items.f_42579_, Items.f_42580_, Items.f_42485_, Items.f_42486_,
            Items.f_42658_, Items.f_42659_, Items.f_42581_, Items.f_42582_, Items.f_42697_, Items.f_42698_,
            Items.f_42526_, Items.f_42530_);
    private final ItemStack[] items = new ItemStack[4];
    private final CampfireCookingRecipe[] recipes = new CampfireCookingRecipe[4];
    private final int[] cooked = new int[4];

    public CampfireBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
        Arrays.fill(items, ItemStack.f_41583_);
    }

    /** getCookableRecipe: none when every spot is taken or the item does not cook. */
    public Optional<CampfireCookingRecipe> m_59051_(ItemStack stack) {
        if (Arrays.stream(items).noneMatch(ItemStack::m_41619_)) return Optional.empty();
        return Optional.ofNullable(COOKS.get(stack.m_41720_())).map(r -> new CampfireCookingRecipe(r, 600));
    }

    /** placeFood: one of the item on the first free spot. */
    public boolean m_238284_(@Nullable Entity cook, ItemStack stack, int cookTime) {
        var recipe = m_59051_(stack);
        for (int i = 0; i < 4 && recipe.isPresent(); i++) {
            if (!items[i].m_41619_()) continue;
            items[i] = new ItemStack(stack.m_41720_());
            recipes[i] = new CampfireCookingRecipe(recipe.get().result(), cookTime);
            cooked[i] = 0;
            return true;
        }
        return false;
    }

    @Override public void tick() {
        for (int i = 0; i < 4; i++) {
            if (items[i].m_41619_() || ++cooked[i] < recipes[i].m_43753_()) continue;
            level.m_7967_(new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5,
                    new ItemStack(recipes[i].result())));
            items[i] = ItemStack.f_41583_;
        }
    }
}
