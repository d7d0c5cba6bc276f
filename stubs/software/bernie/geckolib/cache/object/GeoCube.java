// Stand-in for GeckoLib's GeoCube: a box's size and origin, in model units.
package software.bernie.geckolib.cache.object;

import net.minecraft.world.phys.Vec3;

public record GeoCube(Vec3 size, Vec3 origin) {
}
