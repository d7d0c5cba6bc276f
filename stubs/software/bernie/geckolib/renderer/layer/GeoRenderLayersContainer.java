// Stand-in for GeckoLib's render layers container: no layers are drawn.
package software.bernie.geckolib.renderer.layer;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;

public class GeoRenderLayersContainer<T extends GeoAnimatable> {

    public GeoRenderLayersContainer(GeoRenderer<T> renderer) {
    }
}
