// Stand-in for the maker's optional library (azureframelib): its asset index, which nothing fills
// here, so it is never ready and finds nothing.
package galnevan.net.azureframelib.resource;

import galnevan.net.azureframelib.model.HitboxSize;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public final class AzureAssetIndex {

    public static boolean isIndexReady() {
        return false;
    }

    public static Optional<ResourceLocation> findModel(String name) {
        return Optional.empty();
    }

    public static Optional<HitboxSize> getModelHitbox(ResourceLocation location) {
        return Optional.empty();
    }
}
