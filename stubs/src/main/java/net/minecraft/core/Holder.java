// Stand-in for Minecraft's Holder: only the tag test this mod calls; the owner of T answers it.
package net.minecraft.core;

import net.minecraft.tags.TagKey;

@FunctionalInterface
public interface Holder<T> {
    boolean m_203656_(TagKey<T> tag);
}
