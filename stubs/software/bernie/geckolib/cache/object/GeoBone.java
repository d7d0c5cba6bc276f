// Stand-in for GeckoLib's GeoBone: a named bone with its pivot, rotation, scale, cubes and children.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

public class GeoBone implements CoreGeoBone {

    private final String name;
    private final Vec3 pivot;
    private final Boolean neverRender;
    private final List<GeoCube> cubes = new ArrayList<>();
    private final List<GeoBone> children = new ArrayList<>();
    private boolean hidden;
    private float rotX;
    private float rotY;
    private float rotZ;

    public GeoBone(String name, Vec3 pivot, Boolean neverRender) {
        this.name = name;
        this.pivot = pivot;
        this.neverRender = neverRender;
    }

    @Override
    public String getName() {
        return name;
    }

    public Vec3 getPivot() {
        return pivot;
    }

    public Boolean shouldNeverRender() {
        return neverRender;
    }

    public List<GeoCube> getCubes() {
        return cubes;
    }

    public List<GeoBone> getChildBones() {
        return children;
    }

    /**
     * Scale is fixed at 1 with no setters, unlike GeckoLib's GeoBone, whose scale animations can
     * change it.
     */
    public float getScaleX() {
        return 1;
    }

    public float getScaleY() {
        return 1;
    }

    public float getScaleZ() {
        return 1;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public float getRotX() {
        return rotX;
    }

    @Override
    public float getRotY() {
        return rotY;
    }

    @Override
    public float getRotZ() {
        return rotZ;
    }

    @Override
    public void setRotX(float value) {
        rotX = value;
    }

    @Override
    public void setRotY(float value) {
        rotY = value;
    }

    @Override
    public void setRotZ(float value) {
        rotZ = value;
    }
}
