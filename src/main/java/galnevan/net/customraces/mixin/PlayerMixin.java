package galnevan.net.customraces.mixin;

import galnevan.net.customraces.data.ModelHitboxHelper;
import galnevan.net.customraces.integration.PehkuiIntegration;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to apply custom hitbox dimensions to player entities.
 * If Pehkui is loaded, this mixin becomes a no-op.
 */
@Mixin(Player.class)
public abstract class PlayerMixin {

    /**
     * Inject into getDimensions method to return custom dimensions based on model scale.
     * Keeps the original value if the helper returns null or the same dimensions, or if Pehkui is loaded.
     */
    @Inject(method = "getDimensions", 
            at = @At("RETURN"), cancellable = true)
    private void customraces$modifyDimensions(Pose pose, CallbackInfoReturnable<EntityDimensions> cir) {
        // Skip when Pehkui is loaded
        if (PehkuiIntegration.isPehkuiLoaded()) {
            return;
        }
        
        // The cast goes through Object because the mixin class is not a Player subtype at compile
        // time; at runtime this code runs inside Player.
        Player player = (Player)(Object)this;
        // At RETURN this holds the dimensions the original method computed for the pose.
        EntityDimensions original = cir.getReturnValue();
        EntityDimensions custom = ModelHitboxHelper.getPlayerDimensions(player, original, pose);
        
        // This is an identity check, so the helper returning the same instance counts as no
        // change.
        if (custom != null && custom != original) {
            cir.setReturnValue(custom);
        }
    }
}
