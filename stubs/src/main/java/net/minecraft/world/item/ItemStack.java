// Stand-in for Minecraft's ItemStack: plain, an item, a count and an NBT tag; only what this mod calls.
package net.minecraft.world.item;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);
    @Nullable private final Item item;
    int count;
    @Nullable private CompoundTag tag;

    public ItemStack(@Nullable ItemLike item) { this(item, 1); }
    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    /** getItem: air when empty. */
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }
    /** getCount */
    public int m_41613_() { return m_41619_() ? 0 : count; }
    /** isEmpty */
    public boolean m_41619_() { return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0; }
    public boolean isEmpty() { return m_41619_(); }
    /** is(Item) */
    public boolean m_150930_(Item i) { return m_41720_() == i; }
    /** isSameItem */
    public static boolean m_41656_(ItemStack a, ItemStack b) { return a.m_150930_(b.m_41720_()); }

    /** copy */
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack c = new ItemStack(item, count);
        if (tag != null) c.tag = tag.m_6426_();
        return c;
    }

    /** getDestroySpeed: the tool's speed on blocks it is made for, else 1. */
    public float m_41691_(BlockState state) { return m_41720_().destroySpeed(state); }
    /** isCorrectToolForDrops */
    public boolean m_41735_(BlockState state) { return m_41720_().correctFor(state); }
    /** shrink */
    public void m_41774_(int n) { count -= n; }
    /** finishUsingItem: the item's own end of use (eating) */
    public ItemStack m_41671_(Level level, LivingEntity entity) { return m_41720_().m_5922_(this, level, entity); }
    /** isEnchanted */
    public boolean m_41793_() { return tag != null && tag.m_128441_("Enchantments"); }

    /** setHoverName: kept under display.Name, as vanilla does. */
    public ItemStack m_41714_(Component name) {
        if (tag == null) tag = new CompoundTag();
        CompoundTag display = tag.m_128469_("display");
        display.m_128359_("Name", name.getString());
        tag.m_128365_("display", display);
        return this;
    }

    @Override public String toString() { return m_41613_() + " " + m_41720_(); }
}
