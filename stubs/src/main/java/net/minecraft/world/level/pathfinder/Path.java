// Stand-in for Minecraft's Path: plain, a list of nodes walked one after another.
package net.minecraft.world.level.pathfinder;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;

public class Path {
    private final List<Node> nodes;
    private final boolean reached;
    private int next;

    public Path(List<Node> nodes, BlockPos target, boolean reached) {
        this.nodes = nodes;
        this.reached = reached;
    }

    /** getNode */
    public Node m_77375_(int i) { return nodes.get(i); }
    /** isDone */
    public boolean m_77392_() { return next >= nodes.size(); }
    /** setNextNodeIndex */
    public void m_77393_(int i) { next = i; }
    /** getEndNode */
    @Nullable public Node m_77395_() { return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1); }
    /** getNodeCount */
    public int m_77398_() { return nodes.size(); }
    /** getNextNodeIndex */
    public int m_77399_() { return next; }
    /** getNextNode */
    public Node m_77401_() { return nodes.get(next); }
    /** canReach */
    public boolean m_77403_() { return reached; }
}
