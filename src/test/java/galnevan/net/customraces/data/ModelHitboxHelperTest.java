/*
 * Checks ModelHitboxHelper's hitbox extraction from raw model JSON in several layouts and from a
 * baked GeckoLib model, plus its caching of both results and misses. Sizes are in model units, 16
 * to a block. For example, the two stacked 8x16x8 JSON cubes join into 8 by 32 units, which is 0.5
 * by 2.0.
 */
package galnevan.net.customraces.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import galnevan.net.customraces.data.ModelHitboxHelper.HitboxDimensions;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;

class ModelHitboxHelperTest {

    /** A body cube larger than the hitbox, which must not count, and two stacked 8x16x8 hitbox cubes. */
    private static final String BONES = "\"bones\": [{\"name\": \"body\", \"cubes\": [{\"origin\": [0, 0, 0], \"size\": [40, 40, 40]}]},"
            + " {\"name\": \"hitbox_legs\", \"cubes\": [{\"origin\": [0, 0, 0], \"size\": [8, 16, 8]}, {\"origin\": [0, 16, 0], \"size\": [8, 16, 8]}]}]";

    @BeforeEach
    void clear() {
        // Both static caches are emptied, so no test sees another's cached hitbox or baked model.
        ModelHitboxHelper.clearCaches();
        GeckoLibCache.getBakedModels().clear();
    }

    private static void assertHitbox(float width, float height, HitboxDimensions hitbox) {
        // A tight tolerance works here because 0.5, 1.0 and 2.0 are exact in binary.
        assertEquals(width, hitbox.width, 1e-6);
        assertEquals(height, hitbox.height, 1e-6);
    }

    @Test
    void jsonLayoutsGiveTheUnionOfHitboxCubesWithinBounds() {
        // Layouts: a geometry array, a geometry object, another geometry key, and bones at the top
        // level; all four give the same union.
        for (String json : new String[] {"{\"minecraft:geometry\": [{" + BONES + "}]}", "{\"minecraft:geometry\": {" + BONES + "}}",
                "{\"geometry.wolf\": {" + BONES + "}}", "{" + BONES + "}"}) {
            assertHitbox(0.5F, 2.0F, ModelHitboxHelper.extractFromJson(json));
        }
        // Without a hitbox bone the large body cube is ignored and the result is null.
        assertNull(ModelHitboxHelper.extractFromJson("{\"bones\": [{\"name\": \"body\", \"cubes\": [{\"origin\": [0, 0, 0], \"size\": [8, 8, 8]}]}]}"));
        // A 1-unit-wide hitbox cube and a 330-unit-tall one both fall outside the accepted bounds
        // and give null, as does a JSON array root.
        assertNull(ModelHitboxHelper.extractFromJson("{\"bones\": [{\"name\": \"hitbox\", \"cubes\": [{\"origin\": [0, 0, 0], \"size\": [1, 16, 1]}]}]}"));
        assertNull(ModelHitboxHelper.extractFromJson("{\"bones\": [{\"name\": \"hitbox\", \"cubes\": [{\"origin\": [0, 0, 0], \"size\": [16, 330, 16]}]}]}"));
        assertNull(ModelHitboxHelper.extractFromJson("[]"));
    }

    @Test
    void bakedModelsGiveTheLargestHitboxCubeEvenInAChildBone() {
        GeoBone body = new GeoBone("body", new Vec3(0, 0, 0), null);
        GeoBone hitbox = new GeoBone("collider", new Vec3(0, 0, 0), true);
        hitbox.getCubes().add(new GeoCube(new Vec3(8, 16, 8), new Vec3(0, 0, 0)));
        hitbox.getCubes().add(new GeoCube(new Vec3(8, 16, 8), new Vec3(0, 16, 0)));
        body.getChildBones().add(hitbox);
        BakedGeoModel model = new BakedGeoModel(java.util.List.of(body));
        // The cache key must match the location that resolveModelHitbox builds from "baked/bear".
        GeckoLibCache.getBakedModels().put(new ResourceLocation("customraces:geo/baked/bear.geo.json"), model);
        // The baked path gives one 8x16 cube's size, 0.5 by 1.0, not the 32-unit union the JSON
        // path gave, and it finds that cube inside body's child bone.
        assertHitbox(0.5F, 1.0F, ModelHitboxHelper.resolveModelHitbox("baked/bear"));
    }

    @Test
    void resultsAndMissesAreCachedUntilCleared() throws Exception {
        RaceData race = new RaceData();
        race.id = "ghost";
        race.wereModelPath = "ghost.geo.json";
        // A file in the working directory, found because resolve tries the path as given first.
        Path file = Path.of("ghost.geo.json");
        try {
            // With no file the result is null, and that miss is cached.
            assertNull(ModelHitboxHelper.getWereModelHitbox(race));
            Files.writeString(file, "{" + BONES + "}");
            // The file now exists, but the cached miss still answers null.
            assertNull(ModelHitboxHelper.getWereModelHitbox(race));
            ModelHitboxHelper.clearCaches();
            assertHitbox(0.5F, 2.0F, ModelHitboxHelper.getWereModelHitbox(race));
            Files.writeString(file, "{\"bones\": [{\"name\": \"hitbox\", \"cubes\": [{\"origin\": [0, 0, 0], \"size\": [16, 16, 16]}]}]}");
            // After the rewrite, the cached 0.5 by 2.0 is still returned until the caches are
            // cleared.
            assertHitbox(0.5F, 2.0F, ModelHitboxHelper.getWereModelHitbox(race));
            ModelHitboxHelper.clearCaches();
            // The new single 16-unit cube gives 1.0 by 1.0.
            assertHitbox(1.0F, 1.0F, ModelHitboxHelper.getWereModelHitbox(race));
        } finally {
            // Removed even when an assertion fails, so the file does not linger in the working
            // directory.
            Files.deleteIfExists(file);
        }
    }
}
