// Stand-in for the maker's core library (authcore) VoxelBodyPart: plain, the body parts callers name.
package com.rezero.authcore.voxel.common;

public enum VoxelBodyPart {
    HEAD, BODY, RIGHT_ARM, LEFT_ARM, RIGHT_LEG, LEFT_LEG
}
