// Stand-in for Minecraft's Blocks: the blocks this mod names, plus the few the world and its classes need.
package net.minecraft.world.level.block;

import static net.minecraft.world.level.block.SoundType.*;

import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block.Properties;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Also the flat world's own (air, bedrock, dirt, grass), water, lava, fire, and one wooden door, gate,
 * trapdoor and leaves for the block classes the mod tests. */
public class Blocks {
    private static final VoxelShape CARPET = Shapes.m_83048_(0, 0, 0, 1, 1 / 16.0, 1);
    private static final String AXE = "mineable/axe", PICK = "mineable/pickaxe", SHOVEL = "mineable/shovel";

    public static final Block f_50016_ = new Block(p("air", 0, STONE).shape(Shapes.m_83040_()).replaceable());
    public static final Block f_50752_ = new Block(p("bedrock", -1, STONE));
    public static final Block f_50493_ = new Block(p("dirt", 0.5f, GRAVEL).tags("dirt", SHOVEL));
    public static final Block f_50440_ = new Block(p("grass_block", 0.6f, GRASS).tags("dirt", SHOVEL).drops(() -> Items.f_42329_));
    public static final Block f_50546_ = new Block(p("coarse_dirt", 0.5f, GRAVEL).tags("dirt", SHOVEL));
    public static final Block f_152481_ = new Block(p("dirt_path", 0.65f, GRASS).tags(SHOVEL).drops(() -> Items.f_42329_));
    /**
     * Moss gets the GRASS sound here, unlike Minecraft, which gives moss its own sound type.
     */
    public static final Block f_152544_ = new Block(p("moss_block", 0.1f, GRASS).tags("dirt"));
    public static final Block f_152543_ = new Block(p("moss_carpet", 0.1f, GRASS).shape(CARPET));
    public static final Block f_49994_ = new Block(p("gravel", 0.6f, GRAVEL).tags(SHOVEL));
    public static final Block f_50129_ = new Block(p("clay", 0.6f, GRAVEL).tags(SHOVEL));
    public static final Block f_50127_ = new Block(p("snow_block", 0.2f, WOOL).tags(SHOVEL).tool());
    public static final Block f_50062_ = new Block(p("sandstone", 0.8f, STONE).tags(PICK).tool());
    public static final Block f_50394_ = new Block(p("red_sandstone", 0.8f, STONE).tags(PICK).tool());
    public static final Block f_50652_ = new Block(p("cobblestone", 2, STONE).tags(PICK).tool());
    public static final Block f_50080_ = new Block(p("obsidian", 50, STONE).tags(PICK).tool());
    /** An ore (the forge:ores tag Todd's Mine digs) for a world a test builds; drops raw iron. */
    public static final Block f_49996_ = new Block(p("iron_ore", 3, STONE).tags("ores", PICK).tool().drops(() -> Items.f_151050_));
    public static final Block f_50000_ = new RotatedPillarBlock(p("spruce_log", 2, WOOD).tags("logs", AXE).flammable());
    public static final Block f_50050_ = new LeavesBlock(p("oak_leaves", 0.2f, GRASS).tags("leaves").flammable());
    public static final Block f_50191_ = new Block(p("vine", 0.2f, GRASS).shape(Shapes.m_83040_()).tags("climbable").replaceable().flammable());
    public static final Block f_50685_ = new Block(p("sweet_berry_bush", 0, GRASS).shape(Shapes.m_83040_()));
    public static final Block f_50108_ = new Block(p("red_wool", 0.8f, WOOL).flammable());
    public static final Block f_50109_ = new Block(p("black_wool", 0.8f, WOOL).flammable());
    public static final Block f_50351_ = new Block(p("black_carpet", 0.1f, WOOL).shape(CARPET).flammable());
    /**
     * The bed, chest and barrel get a plain BlockEntity here, unlike Minecraft, which gives each
     * its own block entity class.
     */
    public static final Block f_50029_ = new BedBlock(p("black_bed", 0.2f, WOOD).shape(Shapes.m_83048_(0, 0, 0, 1, 9 / 16.0, 1)).tags("beds").entity(BlockEntity::new));
    public static final Block f_50087_ = new ChestBlock(p("chest", 2.5f, WOOD).tags(AXE).entity(BlockEntity::new));
    public static final Block f_50618_ = new Block(p("barrel", 2.5f, WOOD).tags(AXE).entity(BlockEntity::new));
    public static final Block f_50091_ = new Block(p("crafting_table", 2.5f, WOOD).tags(AXE).flammable());
    public static final Block f_50479_ = new Block(p("spruce_fence", 2, WOOD).tags("fences", "wooden_fences", AXE).flammable());
    public static final Block f_50269_ = new StairBlock(p("spruce_stairs", 2, WOOD).tags(AXE).flammable());
    public static final Block f_50428_ = new BannerBlock(p("red_banner", 1, WOOD).shape(Shapes.m_83040_()).tags(AXE).entity(BannerBlockEntity::new));
    /**
     * The lantern's shape stops at 7/16 high; Minecraft's adds a narrower top up to 9/16 and uses
     * a lantern sound, not METAL.
     */
    public static final Block f_50681_ = new LanternBlock(p("lantern", 3.5f, METAL).shape(Shapes.m_83048_(5 / 16.0, 0, 5 / 16.0, 11 / 16.0, 7 / 16.0, 11 / 16.0)).tags(PICK).tool().light(15));
    /**
     * The campfire is a plain Block with no lit or facing state, unlike Minecraft's campfire
     * block.
     */
    public static final Block f_50683_ = new Block(p("campfire", 2, WOOD).shape(Shapes.m_83048_(0, 0, 0, 1, 7 / 16.0, 1)).tags(AXE).light(15).entity(CampfireBlockEntity::new));
    public static final Block f_50081_ = new Block(p("torch", 0, WOOD).shape(Shapes.m_83040_()).light(14));
    public static final Block f_50083_ = new BaseFireBlock(p("fire", 0, WOOL).shape(Shapes.m_83040_()).tags("fire").replaceable().light(15));
    public static final Block f_50154_ = new DoorBlock(p("oak_door", 3, WOOD).tags("doors", "wooden_doors", AXE));
    public static final Block f_50166_ = new DoorBlock(p("iron_door", 5, METAL).tags("doors", PICK).tool());
    public static final Block f_50192_ = new FenceGateBlock(p("oak_fence_gate", 2, WOOD).tags("fence_gates", AXE).flammable());
    public static final Block f_50216_ = new TrapDoorBlock(p("oak_trapdoor", 3, WOOD).tags("wooden_trapdoors", AXE));
    public static final Block f_50376_ = new TrapDoorBlock(p("iron_trapdoor", 5, METAL).tags(PICK).tool());
    /**
     * Water and lava are plain blocks with no level property here, unlike Minecraft's liquid
     * blocks.
     */
    public static final Block f_49990_ = new Block(p("water", 100, STONE).shape(Shapes.m_83040_()).replaceable().fluid(Fluid.WATER));
    public static final Block f_49991_ = new Block(p("lava", 100, STONE).shape(Shapes.m_83040_()).replaceable().fluid(Fluid.LAVA).light(15));

    private static Properties p(String id, float hardness, SoundType sound) { return new Properties(id, hardness, sound); }
}
