// Stand-in for Minecraft's PlayerModel (with HumanoidModel's limbs): plain parts, posed and shown or hidden.
package net.minecraft.client.model;

import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> {
    /** rightArm, leftArm, rightLeg, leftLeg */
    public final ModelPart f_102811_ = part(), f_102812_ = part(), f_102813_ = part(), f_102814_ = part();
    /** leftSleeve, rightSleeve, leftPants, rightPants */
    public final ModelPart f_103374_ = part(), f_103375_ = part(), f_103376_ = part(), f_103377_ = part();
    /** Slim arms differ only in their cubes, which are not kept here. */
    public PlayerModel(boolean slim) {}

    private static ModelPart part() { return new ModelPart(Map.of()); }
}
