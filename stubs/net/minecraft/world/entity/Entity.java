// Stand-in for Minecraft's Entity: no world, only the state the mod reads. The plain public fields
// let a host (the example) set the scene.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.phys.Vec3;

public class Entity {

    private final UUID uuid = UUID.randomUUID();
    public int f_19797_;
    /**
     * Minecraft reads these from synced flags and the pose; here they are independent fields.
     */
    public boolean invisible;
    public boolean sprinting;
    public boolean crouching;
    public Vec3 movement = new Vec3(0, 0, 0);
    public float pitch;

    public UUID m_20148_() {
        return uuid;
    }

    public boolean m_20145_() {
        return invisible;
    }

    public boolean m_20142_() {
        return sprinting;
    }

    public boolean m_6047_() {
        return crouching;
    }

    public Vec3 m_20184_() {
        return movement;
    }

    public float m_146909_() {
        return pitch;
    }
}
