// Stand-in for GeckoLib's CoreGeoBone: a bone's name, visibility and rotation in radians.
package software.bernie.geckolib.core.animatable.model;

public interface CoreGeoBone {

    String getName();

    boolean isHidden();

    void setHidden(boolean hidden);

    float getRotX();

    float getRotY();

    float getRotZ();

    void setRotX(float value);

    void setRotY(float value);

    void setRotZ(float value);
}
