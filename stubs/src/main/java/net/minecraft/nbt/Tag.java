// Stand-in for Minecraft's Tag: an NBT value with its type id, written in the NBT binary format.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte getId();
    void write(DataOutput out) throws IOException;
    /** copy */
    Tag m_6426_();
}
