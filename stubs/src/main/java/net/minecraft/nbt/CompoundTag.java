// Stand-in for Minecraft's CompoundTag: named tags with real typed values; getters give 0, false,
// empty or a new compound when the key is missing or of another type, as Minecraft does.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Keys keep insertion order here, so key sets and written files follow put order; Minecraft's
     * compound uses a HashMap with no set order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override public byte getId() { return 10; }

    @Override public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    @Override public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    @Override public String toString() { return tags.toString(); }

    // ---- keys ----
    public Tag m_128365_(String key, Tag value) { return tags.put(key, value); }
    public Tag m_128423_(String key) { return tags.get(key); }
    public boolean m_128441_(String key) { return tags.containsKey(key); }
    /** contains with a type id; 99 is any number. */
    public boolean m_128425_(String key, int type) {
        Tag t = tags.get(key);
        return t != null && (t.getId() == type || type == 99 && t instanceof NumericTag);
    }
    public Set<String> m_128431_() { return tags.keySet(); }
    public boolean m_128456_() { return tags.isEmpty(); }
    public void m_128473_(String key) { tags.remove(key); }

    // ---- putters ----
    public void m_128344_(String key, byte v) { tags.put(key, new NumericTag(1, v)); }
    public void m_128405_(String key, int v) { tags.put(key, new NumericTag(3, v)); }
    public void m_128356_(String key, long v) { tags.put(key, new NumericTag(4, v)); }
    public void m_128347_(String key, double v) { tags.put(key, new NumericTag(6, v)); }
    public void m_128379_(String key, boolean v) { m_128344_(key, (byte) (v ? 1 : 0)); }
    public void m_128359_(String key, String v) { tags.put(key, StringTag.m_129297_(v)); }
    public void m_128385_(String key, int[] v) { tags.put(key, new IntArrayTag(v)); }
    public void m_128362_(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        m_128385_(key, new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    // ---- getters ----
    private Number num(String key) { return tags.get(key) instanceof NumericTag n ? n.value : 0; }
    public byte m_128445_(String key) { return num(key).byteValue(); }
    /**
     * A double or float value is truncated toward zero here (-1.5 gives -1); Minecraft floors it,
     * giving -2.
     */
    public int m_128451_(String key) { return num(key).intValue(); }
    public long m_128454_(String key) { return num(key).longValue(); }
    public double m_128459_(String key) { return num(key).doubleValue(); }
    public boolean m_128471_(String key) { return m_128445_(key) != 0; }
    public int[] m_128465_(String key) { return tags.get(key) instanceof IntArrayTag t ? t.value : new int[0]; }
    public long[] m_128467_(String key) { return tags.get(key) instanceof LongArrayTag t ? t.value : new long[0]; }
    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.value : ""; }
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    public boolean m_128403_(String key) { return m_128465_(key).length == 4; }
    public UUID m_128342_(String key) {
        int[] a = m_128465_(key);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }
}
