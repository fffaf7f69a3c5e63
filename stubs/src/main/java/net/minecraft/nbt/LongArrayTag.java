// Stand-in for Minecraft's LongArrayTag: plain, a long array.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class LongArrayTag implements Tag {
    final long[] value;

    public LongArrayTag(long[] value) { this.value = value; }

    @Override public byte getId() { return 12; }
    @Override public Tag m_6426_() { return new LongArrayTag(value.clone()); }
    /**
     * Minecraft prints [L;1L,2L]; this prints [1, 2].
     */
    @Override public String toString() { return Arrays.toString(value); }

    @Override public void write(DataOutput out) throws IOException {
        out.writeInt(value.length);
        for (long v : value) out.writeLong(v);
    }
}
