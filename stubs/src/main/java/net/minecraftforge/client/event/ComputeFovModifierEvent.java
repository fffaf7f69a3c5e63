// Stand-in for Forge's ComputeFovModifierEvent: plain, the FOV modifier the handlers change.
package net.minecraftforge.client.event;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

public class ComputeFovModifierEvent extends Event {
    private float newFovModifier;

    public ComputeFovModifierEvent(Player player, float fovModifier) { newFovModifier = fovModifier; }

    public float getNewFovModifier() { return newFovModifier; }

    public void setNewFovModifier(float fovModifier) { newFovModifier = fovModifier; }
}
