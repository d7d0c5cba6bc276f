// Stand-in for Forge's mod launcher: bootstraps Mixin with the mod's mixin config and runs a main
// class through a class loader that passes the build's own classes (stand-ins, mod, example)
// through Mixin's transformer. Usage: ModLauncher <main class> [args...]
package net.minecraftforge.fml.loading.launcher;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.util.IConsumer;

public class ModLauncher extends ClassLoader {

    static IMixinTransformer transformer;
    static IConsumer<MixinEnvironment.Phase> phaseConsumer;
    private final String ownOutput = ModLauncher.class.getProtectionDomain().getCodeSource().getLocation().toString();

    public ModLauncher(ClassLoader parent) {
        super(parent);
    }

    public static void main(String[] args) throws Exception {
        run(ModLauncher.class.getClassLoader(), args[0], Arrays.copyOfRange(args, 1, args.length));
    }

    /** Runs mainClass's main, loaded child-first from the build's output, on top of parent. */
    public static synchronized void run(ClassLoader parent, String mainClass, String... args) throws Exception {
        // Mixin is bootstrapped once per JVM; later runs reuse the transformer and phase.
        if (transformer == null) {
            MixinBootstrap.init();
            Mixins.addConfiguration("customraces.mixins.json");
            phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
        }
        // Each run gets a new loader, so build classes are defined and initialised afresh, unlike
        // Forge's single transforming loader for a whole launch.
        new ModLauncher(parent).loadClass(mainClass).getMethod("main", String[].class).invoke(null, (Object) args);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded != null) return loaded;
            URL url = name.startsWith(ModLauncher.class.getPackageName() + ".") ? null
                    : getParent().getResource(name.replace('.', '/') + ".class");
            if (url == null || !url.toString().startsWith(ownOutput)) {
                return super.loadClass(name, resolve);
            }
            try (InputStream in = url.openStream()) {
                byte[] bytes = transformer.transformClassBytes(name, name, in.readAllBytes());
                return defineClass(name, bytes, 0, bytes.length);
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
        }
    }
}
