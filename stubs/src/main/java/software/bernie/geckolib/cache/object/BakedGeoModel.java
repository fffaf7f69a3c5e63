// Stand-in for GeckoLib's BakedGeoModel: plain, the bone tree read from a .geo.json file.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public record BakedGeoModel(List<GeoBone> topLevelBones) {
    private static final float RAD = (float) Math.PI / 180F;

    /** Bones of the first geometry, as GeckoLib bakes them: pivot x and rotations x, y mirrored. */
    public static BakedGeoModel bake(JsonObject geo) {
        JsonObject geometry = geo.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
        Map<String, GeoBone> bones = new HashMap<>();
        List<GeoBone> top = new ArrayList<>();
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : geometry.getAsJsonArray("bones")) list.add(e.getAsJsonObject());
        for (JsonObject b : list) {
            float[] p = floats(b, "pivot"), r = floats(b, "rotation");
            String name = b.get("name").getAsString();
            // Only pivot and rotation are read. Cubes and model properties, which GeckoLib's baked
            // model also holds, are skipped.
            bones.put(name, new GeoBone(name, -p[0], p[1], p[2], -r[0] * RAD, -r[1] * RAD, r[2] * RAD));
        }
        for (JsonObject b : list) {
            GeoBone bone = bones.get(b.get("name").getAsString());
            if (b.has("parent")) bones.get(b.get("parent").getAsString()).getChildBones().add(bone);
            else top.add(bone);
        }
        return new BakedGeoModel(top);
    }

    private static float[] floats(JsonObject o, String key) {
        JsonArray a = o.has(key) ? o.getAsJsonArray(key) : null;
        return a == null ? new float[3] : new float[]{a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat()};
    }
}
