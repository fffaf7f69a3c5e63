// Stand-in for Minecraft's StringTag: plain, a string value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class StringTag implements Tag {
    final String value;

    /**
     * Null is accepted here; Minecraft rejects it when constructing.
     */
    private StringTag(String value) { this.value = value; }

    /** valueOf */
    public static StringTag m_129297_(String value) { return new StringTag(value); }

    @Override public byte getId() { return 8; }
    @Override public void write(DataOutput out) throws IOException { out.writeUTF(value); }
    @Override public Tag m_6426_() { return this; }
    @Override public String toString() { return '"' + value + '"'; }
}
