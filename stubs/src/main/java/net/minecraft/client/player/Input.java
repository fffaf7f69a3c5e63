// Stand-in for Minecraft's Input (the player's movement keys): plain fields.
package net.minecraft.client.player;

public class Input {
    public float leftImpulse, forwardImpulse;
    public boolean up, down, left, right, jumping;

    public boolean hasForwardImpulse() { return forwardImpulse > 1.0E-5F; }
}
