// Stand-in for GeckoLib's cache: the baked models and animations by location, empty until filled.
package software.bernie.geckolib.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.loading.object.BakedAnimations;

/**
 * Nothing fills these maps here, unlike GeckoLib, which loads them on resource reload.
 */
public final class GeckoLibCache {

    private static final Map<ResourceLocation, BakedGeoModel> BAKED_MODELS = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, BakedAnimations> BAKED_ANIMATIONS = new ConcurrentHashMap<>();

    public static Map<ResourceLocation, BakedGeoModel> getBakedModels() {
        return BAKED_MODELS;
    }

    public static Map<ResourceLocation, BakedAnimations> getBakedAnimations() {
        return BAKED_ANIMATIONS;
    }
}
