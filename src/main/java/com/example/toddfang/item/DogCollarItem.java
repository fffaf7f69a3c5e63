/*
 * Defines a plain collar item and a factory that builds one stack of the registered DOG_COLLAR,
 * naming it after a dog when a usable name is given.
 */
package com.example.toddfang.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A collar item that can carry a dog's name. */
public class DogCollarItem extends Item {
    public DogCollarItem(Properties props) { super(props); }

    /** A collar stack named after the given dog, or unnamed when no name is given. */
    public static ItemStack forDog(String dogName) {
        ItemStack stack = new ItemStack(ToddItems.DOG_COLLAR.get());
        // A name such as "Rex" gives "Rex's Collar". Null, empty or whitespace-only names leave
        // the stack untouched.
        if (dogName != null && !dogName.isBlank()) {
            stack.m_41714_(net.minecraft.network.chat.Component.m_237113_(dogName + "'s Collar"));
        }
        return stack;
    }
}
