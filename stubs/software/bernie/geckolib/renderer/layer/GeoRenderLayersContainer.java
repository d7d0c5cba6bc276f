// Stand-in for GeckoLib's render layers container: holds its renderer; no layers are drawn.
package software.bernie.geckolib.renderer.layer;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;

public class GeoRenderLayersContainer<T extends GeoAnimatable> {

    private final GeoRenderer<T> renderer;

    public GeoRenderLayersContainer(GeoRenderer<T> renderer) {
        this.renderer = renderer;
    }
}
