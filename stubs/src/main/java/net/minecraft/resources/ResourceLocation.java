// Stand-in for Minecraft's ResourceLocation: plain namespace:path id, only what this mod calls.
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    public ResourceLocation {
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+"))
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in location: " + namespace + ":" + path);
    }

    /** tryParse: "ns:path" or "path" (namespace minecraft); null when not a valid id. */
    public static ResourceLocation m_135820_(String id) {
        int i = id.indexOf(':');
        try {
            return i < 0 ? new ResourceLocation("minecraft", id) : new ResourceLocation(i == 0 ? "minecraft" : id.substring(0, i), id.substring(i + 1));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String m_135815_() { return path; }

    @Override public String toString() { return namespace + ":" + path; }
}
