// Stand-in for Minecraft's SoundEvents: the vanilla sounds this mod plays, as plain ids.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/**
 * Each vanilla sound is only built as a plain id in the minecraft namespace and is not registered,
 * unlike Minecraft, which registers every SoundEvent in its sound event registry.
 */
public class SoundEvents {
    public static final SoundEvent f_11784_ = of("block.campfire.crackle");
    public static final SoundEvent f_11915_ = of("entity.generic.extinguish_fire");
    public static final SoundEvent f_11940_ = of("entity.fishing_bobber.splash");
    public static final SoundEvent f_11941_ = of("entity.fishing_bobber.throw");
    public static final SoundEvent f_11942_ = of("item.flintandsteel.use");
    public static final SoundEvent f_11996_ = of("item.hoe.till");
    public static final SoundEvent f_12025_ = of("block.lantern.place");
    public static final SoundEvent f_12313_ = of("entity.player.attack.crit");
    public static final SoundEvent f_12317_ = of("entity.player.attack.sweep");
    public static final SoundEvent f_12318_ = of("entity.player.attack.weak");
    public static final SoundEvent f_12319_ = of("entity.player.big_fall");
    public static final SoundEvent f_12322_ = of("entity.player.death");
    public static final SoundEvent f_12323_ = of("entity.player.hurt");
    public static final SoundEvent f_12324_ = of("entity.player.hurt_drown");
    public static final SoundEvent f_12357_ = of("entity.ravager.attack");
    public static final SoundEvent f_12363_ = of("entity.ravager.roar");
    public static final SoundEvent f_12406_ = of("block.wood.place");
    public static final SoundEvent f_12447_ = of("block.stone.place");
    public static final SoundEvent f_12503_ = of("entity.villager.trade");
    public static final SoundEvent f_12507_ = of("entity.villager.no");
    public static final SoundEvent f_12509_ = of("entity.villager.yes");
    public static final SoundEvent f_12515_ = of("item.trident.hit_ground");
    public static final SoundEvent f_12520_ = of("item.trident.throw");
    public static final SoundEvent f_12618_ = of("entity.wolf.death");
    public static final SoundEvent f_12619_ = of("entity.wolf.growl");
    public static final SoundEvent f_12620_ = of("entity.wolf.howl");
    public static final SoundEvent f_12621_ = of("entity.wolf.hurt");
    public static final SoundEvent f_12634_ = of("block.wood.hit");
    public static final SoundEvent f_12635_ = of("block.wood.break");
    public static final SoundEvent f_215762_ = of("entity.warden.heartbeat");

    private static SoundEvent of(String path) { return new SoundEvent(new ResourceLocation("minecraft", path)); }
}
