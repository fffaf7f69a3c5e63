// Stand-in for Minecraft's ArmorItem: a piece of armour of a material.
package net.minecraft.world.item;

public class ArmorItem extends Item {
    private final ArmorMaterials material;

    public ArmorItem(ArmorMaterials material, Properties properties) {
        super(properties);
        this.material = material;
    }

    /** getMaterial */
    public ArmorMaterials m_40401_() { return material; }
}
