// Stand-in for Minecraft's DamageType: plain data, its message id and the damage type tags it is in.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.TagKey;

public record DamageType(String msgId, Set<TagKey<DamageType>> tags) {
}
