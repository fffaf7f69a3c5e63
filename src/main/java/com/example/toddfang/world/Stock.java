/*
 * Keeps Todd's item counts in an insertion-ordered map, plus two wear counters and a flag for the
 * first pack. Recipe symbols become either one concrete item or an item tag, so have, use, give
 * and craft all work on the same map, and tag lookups sum or drain across every item in that
 * family. Digging adds the block's drops and bumps the counter for the kind of tool used. Once
 * either counter reaches TOOL_LIFE, mend spends one item from the "log" family and two of the
 * "cobble" item and zeroes both counters. save and load round-trip the whole state through a
 * CompoundTag keyed by registry id.
 */
package com.example.toddfang.world;

import com.example.toddfang.mind.Crafts;
import com.example.toddfang.todd.Todd;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * L'inventario di Todd e la sua usura. Parte con pochi rifornimenti (il primo
 * pacco), poi si arrangia. Ogni uso di piccone/vanga fa un po' di usura; oltre
 * una vita vanno in manutenzione. Salva/ricarica col resto.
 */
public final class Stock {

    /** Usi prima che uno strumento sia "consumato". */
    public static final int TOOL_LIFE = 250;

    /** Ogni voce, quanto ne ha. */
    private final Map<Item, Integer> items = new LinkedHashMap<>();
    /**
     * Digs made with a PickaxeItem since the last mend; it only goes up, and only mend or load set
     * it back.
     */
    private int pickUses;
    private int shovelUses;
    /**
     * Saved with the rest, so the first pack is handed out once per saved stock and not once per
     * object.
     */
    private boolean packed;

    /** Il primo pacco. Una volta sola. */
    public void pack() {
        // The flag is set before adding, so a second call, or a call after a load that restored
        // the flag, adds nothing.
        if (packed) return;
        packed = true;
        add(Items.f_41937_, 8);
        add(Items.f_41938_, 8);
        add(Items.f_42616_, 6);
        add(Items.f_42413_, 2);
    }

    public void add(ItemStack s) {
        // Stacks for which m_41619_ is true are skipped; otherwise the stack's item and count go
        // through add(Item, int).
        if (!s.m_41619_()) add(s.m_41720_(), s.m_41613_());
    }

    public void add(Item i, int n) {
        // merge sums onto an existing count or inserts n for a new item. An item keeps its first
        // insertion position, which sets the order used by describe, save and tag draining.
        items.merge(i, n, Integer::sum);
    }

    public int count(Item i) {
        return items.getOrDefault(i, 0);
    }

    /**
     * All or nothing: with fewer than n held it returns false and changes nothing. An exact match
     * removes the key, so the map never keeps zero counts; for example, 8 held and 8 taken empties
     * the entry.
     */
    public boolean take(Item i, int n) {
        int have = count(i);
        if (have < n) return false;
        if (have == n) items.remove(i);
        else items.put(i, have - n);
        return true;
    }

    /** Quante ne ha di una famiglia (es. ogni tipo di legna). */
    public int count(TagKey<Item> tag) {
        int n = 0;
        // Every entry whose item is in the tag contributes, so 3 of one item and 5 of another in
        // the same tag give 8.
        for (Map.Entry<Item, Integer> e : items.entrySet())
            if (e.getKey().m_204114_().m_203656_(tag)) n += e.getValue();
        return n;
    }

    /** Prende N della famiglia, da qualunque voce. */
    public boolean take(TagKey<Item> tag, int n) {
        // The total is checked first, so a shortfall leaves every entry untouched.
        if (count(tag) < n) return false;
        int left = n;
        // Iterates over a copied key array because take(Item, int) can remove keys, which would
        // break iteration over the live key set.
        for (Item i : items.keySet().toArray(new Item[0])) {
            if (left == 0) break;
            if (i.m_204114_().m_203656_(tag)) {
                // Drains in insertion order. Needing 5 with 3 and 4 held takes 3, then 2, and
                // leaves 2 of the second item.
                int t = Math.min(left, count(i));
                take(i, t);
                left -= t;
            }
        }
        return true;
    }

    /** Ha lana? */
    public boolean hasWool() {
        // Uses the same tag that the "wool" symbol maps to in family().
        return count(ItemTags.f_13167_) > 0;
    }

    // ---- i simboli, tradotti in oggetti ----

    /** Il bene concreto di un simbolo. Famiglie (es. "log") gestite a parte. */
    private static Item item(String name) {
        // Unknown symbols throw IllegalArgumentException, so give or craft with an unlisted name
        // fails immediately.
        return switch (name) {
            case "planks" -> Items.f_42700_;
            case "cobble" -> Items.f_42594_;
            case "iron" -> Items.f_151050_;
            case "coal" -> Items.f_42413_;
            case "stick" -> Items.f_42398_;
            case "wool" -> Items.f_41870_;
            case "carpet" -> Items.f_42198_;
            case "torch" -> Items.f_42000_;
            case "bed" -> Items.f_42571_;
            case "chest" -> Items.f_42009_;
            case "barrel" -> Items.f_42768_;
            case "stairs" -> Items.f_42111_;
            case "fence" -> Items.f_42039_;
            case "table" -> Items.f_41960_;
            case "banner" -> Items.f_42727_;
            case "lantern" -> Items.f_42778_;
            case "campfire" -> Items.f_42781_;
            case "log" -> Items.f_41838_;
            default -> throw new IllegalArgumentException(name);
        };
    }

    /** La famiglia, se il simbolo ne ha una. */
    @Nullable
    private static TagKey<Item> family(String name) {
        // Only these three symbols get a tag; have and use then treat any item in the tag as
        // interchangeable, while give still adds the single item from item().
        return switch (name) {
            case "log" -> ItemTags.f_13182_;
            case "wool" -> ItemTags.f_13167_;
            case "planks" -> ItemTags.f_13168_;
            default -> null;
        };
    }

    /**
     * Checks the family first, so "log", "wool" and "planks" are counted by tag and never by their
     * concrete item.
     */
    public int have(String name) {
        TagKey<Item> f = family(name);
        return f != null ? count(f) : count(item(name));
    }

    public boolean use(String name, int n) {
        TagKey<Item> f = family(name);
        return f != null ? take(f, n) : take(item(name), n);
    }

    /** Aggiunge N del simbolo alle saccocce di Todd. */
    public void give(String name, int n) {
        add(item(name), n);
    }

    /** Fabbrica un simbolo se gli ingredienti bastano: li scala e aggiunge il prodotto. False se non bastano. */
    public boolean craft(String name) {
        // Every ingredient is checked before any is used, so a missing input leaves the stock
        // unchanged.
        Crafts.Recipe r = Crafts.recipe(name);
        for (Map.Entry<String, Integer> in : r.in().entrySet())
            if (have(in.getKey()) < in.getValue()) return false;
        // The results of use are not checked, because the loop above already found each amount
        // held; after this, r.makes() of the symbol is added.
        r.in().forEach(this::use);
        give(name, r.makes());
        return true;
    }

    /**
     * Ha rotto un blocco con quello strumento: raccoglie i drop e fa usura se era
     * piccone/vanga.
     */
    public void dug(ServerLevel level, BlockPos pos, BlockState st, Todd todd, ItemStack tool) {
        // Drops come from the block state, the block entity at pos, Todd as breaker and the given
        // tool, and each drop is added through add(ItemStack).
        for (ItemStack drop : Block.m_49874_(st, level, pos, level.m_7702_(pos), todd, tool))
            add(drop);
        // Only pickaxes and shovels wear down; any other stack still yields drops but counts no
        // use.
        if (tool.m_41720_() instanceof PickaxeItem) pickUses++;
        else if (tool.m_41720_() instanceof ShovelItem) shovelUses++;
    }

    /** Ha uno strumento sul limite: la manutenzione è dovuta. */
    public boolean worn() {
        // One counter at 250 is enough. The counters keep rising past TOOL_LIFE until a mend.
        return pickUses >= TOOL_LIFE || shovelUses >= TOOL_LIFE;
    }

    /** Pezzi per la manutenzione: un tronco e due ciottoli. */
    public boolean canMend() {
        // Needs the tools to be worn as well as holding the parts, which mend itself does not
        // check.
        return worn() && count(ItemTags.f_13182_) >= 1 && count(Items.f_42594_) >= 2;
    }

    /** La rimette a posto: resetta l'usura e consuma i pezzi. */
    public boolean mend() {
        // Does not require worn(), so it can run early and still spends one log-family item and
        // two cobble items.
        if (count(ItemTags.f_13182_) < 1 || count(Items.f_42594_) < 2) return false;
        take(ItemTags.f_13182_, 1);
        take(Items.f_42594_, 2);
        // Both counters reset together, even when only one tool had reached the limit.
        shovelUses = 0;
        pickUses = 0;
        return true;
    }

    // ---- persistenza / lettura ----

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        CompoundTag it = new CompoundTag();
        // Keys are registry id strings, so load can map them back through the same registry.
        items.forEach((i, n) -> it.m_128405_(BuiltInRegistries.f_257033_.m_7981_(i).toString(), n));
        t.m_128365_("items", it);
        t.m_128405_("pick", pickUses);
        t.m_128405_("shovel", shovelUses);
        t.m_128379_("packed", packed);
        return t;
    }

    public void load(CompoundTag t) {
        items.clear();
        // The map is cleared first, so load replaces the contents instead of merging; ids that
        // resolve to Items.f_41852_ are skipped.
        CompoundTag it = t.m_128469_("items");
        for (String k : it.m_128431_()) {
            Item i = BuiltInRegistries.f_257033_.m_7745_(ResourceLocation.m_135820_(k));
            if (i != Items.f_41852_) items.put(i, it.m_128451_(k));
        }
        pickUses = t.m_128451_("pick");
        shovelUses = t.m_128451_("shovel");
        packed = t.m_128471_("packed");
    }

    /** "12 cobblestone, 3 oak_planks | pickaxe 40/250, shovel 12/250". */
    public String describe() {
        StringBuilder s = new StringBuilder();
        // The comma is added only once something has been appended, so the first entry has no
        // leading separator; each entry is the count, a space, then m_135815_ of the item's id.
        items.forEach((i, n) -> s.append(s.length() == 0 ? "" : ", ").append(n).append(' ')
                .append(BuiltInRegistries.f_257033_.m_7981_(i).m_135815_()));
        // An empty map prints "nothing" in front of the two wear figures.
        return (s.length() == 0 ? "nothing" : s)
                + " | pickaxe " + pickUses + "/" + TOOL_LIFE
                + ", shovel " + shovelUses + "/" + TOOL_LIFE;
    }
}
