// Stand-in for Minecraft's LivingEntity: hurt and death times, head and body yaw.
package net.minecraft.world.entity;

public class LivingEntity extends Entity {

    public int f_20916_;
    public int f_20919_;
    public float f_20885_;
    public float f_20883_;
}
