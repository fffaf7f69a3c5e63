// Stand-in for Forge's Dist: the physical side; the stand-in loader says which one runs.
package net.minecraftforge.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
