// Stand-in for GeckoLib's RenderUtils: plain pose moves for bones.
package software.bernie.geckolib.util;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import software.bernie.geckolib.cache.object.GeoBone;

/**
 * Only these three bone helpers exist; GeckoLib's also scales and translates to bones.
 */
public final class RenderUtils {
    private RenderUtils() {}

    public static void translateToPivotPoint(PoseStack pose, GeoBone bone) {
        pose.m_252880_(bone.getPivotX() / 16F, bone.getPivotY() / 16F, bone.getPivotZ() / 16F);
    }

    public static void translateAwayFromPivotPoint(PoseStack pose, GeoBone bone) {
        pose.m_252880_(-bone.getPivotX() / 16F, -bone.getPivotY() / 16F, -bone.getPivotZ() / 16F);
    }

    public static void rotateMatrixAroundBone(PoseStack pose, GeoBone bone) {
        pose.m_252781_(Axis.ZP.m_252961_(bone.getRotZ()));
        pose.m_252781_(Axis.YP.m_252961_(bone.getRotY()));
        pose.m_252781_(Axis.XP.m_252961_(bone.getRotX()));
    }
}
