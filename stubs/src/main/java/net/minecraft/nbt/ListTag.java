// Stand-in for Minecraft's ListTag: a list of tags of one type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Mixed tag types are accepted here; Minecraft's list rejects them.
 */
public class ListTag extends ArrayList<Tag> implements Tag {
    @Override public byte getId() { return 9; }

    @Override public Tag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag t : this) copy.add(t.m_6426_());
        return copy;
    }

    @Override public void write(DataOutput out) throws IOException {
        out.writeByte(isEmpty() ? 0 : get(0).getId());
        out.writeInt(size());
        for (Tag t : this) t.write(out);
    }
}
