// Stand-in for Minecraft's MeshDefinition: plain, the root of a part tree.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.PartPose;

public class MeshDefinition {
    private final PartDefinition root = new PartDefinition(new PartPose(0, 0, 0, 0, 0, 0));

    /** getRoot */
    public PartDefinition m_171576_() { return root; }
}
