// Stand-in for Minecraft's Player: the vanilla player sizes by pose, and the spectator flag.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;

public class Player extends LivingEntity {

    public boolean spectator;

    public boolean m_5833_() {
        return spectator;
    }

    /** getDimensions. */
    public EntityDimensions m_6972_(Pose pose) {
        return switch (pose) {
            case CROUCHING -> EntityDimensions.m_20395_(0.6F, 1.5F);
            case SWIMMING, FALL_FLYING, SPIN_ATTACK -> EntityDimensions.m_20395_(0.6F, 0.6F);
            // Minecraft makes sleeping and dying dimensions fixed, not scalable.
            case SLEEPING, DYING -> EntityDimensions.m_20395_(0.2F, 0.2F);
            default -> EntityDimensions.m_20395_(0.6F, 1.8F);
        };
    }
}
