// Stand-in for GeckoLib's DefaultedEntityGeoModel: plain; model and texture paths, bones baked from the model file.
package software.bernie.geckolib.model;

import java.io.IOException;
import java.io.UncheckedIOException;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.cache.object.BakedGeoModel;

/** Animations are not run from files here, so only the model and texture are found. */
public class DefaultedEntityGeoModel<T extends GeoEntity> {
    private final String namespace, path;
    private BakedGeoModel baked;

    /** The head bone turns with the entity's look in GeckoLib; no bone is posed here, so it is not kept. */
    public DefaultedEntityGeoModel(ResourceLocation assetSubpath, String headBone) {
        String id = assetSubpath.toString();
        namespace = id.substring(0, id.indexOf(':'));
        path = assetSubpath.m_135815_();
    }

    public ResourceLocation getModelResource(T animatable) {
        return new ResourceLocation(namespace, "geo/entity/" + path + ".geo.json");
    }

    public ResourceLocation getTextureResource(T animatable) {
        return new ResourceLocation(namespace, "textures/entity/" + path + ".png");
    }

    /** Baked on first use; a missing or malformed model file fails, as GeckoLib's loading does. */
    public BakedGeoModel getBakedModel(T animatable) {
        if (baked == null) {
            try {
                baked = BakedGeoModel.bake(Minecraft.json(DefaultedEntityGeoModel.class.getClassLoader(),
                        getModelResource(animatable).toString()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return baked;
    }
}
