// Stand-in for Minecraft's IntArrayTag: plain, an int array.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class IntArrayTag implements Tag {
    final int[] value;

    public IntArrayTag(int[] value) { this.value = value; }

    @Override public byte getId() { return 11; }
    @Override public Tag m_6426_() { return new IntArrayTag(value.clone()); }
    /**
     * Minecraft prints [I;1,2]; this prints [1, 2].
     */
    @Override public String toString() { return Arrays.toString(value); }

    @Override public void write(DataOutput out) throws IOException {
        out.writeInt(value.length);
        for (int v : value) out.writeInt(v);
    }
}
