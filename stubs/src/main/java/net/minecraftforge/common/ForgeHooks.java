// Stand-in for Forge's ForgeHooks: the attribute suppliers mods give their entity types.
package net.minecraftforge.common;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;

public class ForgeHooks {
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> ATTRIBUTES = new HashMap<>();

    /** Filled by EntityAttributeCreationEvent when the stand-in loader runs; a living entity reads its type's supplier here. */
    public static Map<EntityType<? extends LivingEntity>, AttributeSupplier> getAttributesView() { return ATTRIBUTES; }
}
