// Stand-in for Forge's mod loading, in the order Forge does it: fresh event buses, the mod constructed
// (registering its config specs and listeners), each spec read from config/<modid>-<type>.toml in the
// game directory when that file exists, the @Mod.EventBusSubscriber classes of the mod registered on
// the Forge bus, then common setup posted on the mod bus.
package net.minecraftforge.fml;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.Reader;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class ModLoader {
    public static Object load(Class<?> modClass, Path gameDir) throws Exception {
        String modId = modClass.getAnnotation(Mod.class).value();
        MinecraftForge.EVENT_BUS = new IEventBus();
        FMLJavaModLoadingContext.reset();
        ModLoadingContext.get().configs().clear();
        ModLoadingContext.get().activeModId = modId;
        Object mod = modClass.getConstructor().newInstance();
        for (ModConfig config : ModLoadingContext.get().configs()) {
            Path file = gameDir.resolve("config").resolve(config.getFileName());
            config.spec().load(Files.exists(file) ? read(file) : null);
        }
        for (Class<?> c : classesBeside(modClass)) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub != null && sub.modid().equals(modId) && sub.bus() == Mod.EventBusSubscriber.Bus.FORGE
                    && List.of(sub.value()).contains(DistExecutor.DIST)) {
                MinecraftForge.EVENT_BUS.register(c);
            }
        }
        FMLJavaModLoadingContext.get().getModEventBus().post(new FMLCommonSetupEvent());
        return mod;
    }

    private static UnmodifiableConfig read(Path file) throws IOException {
        try (Reader in = Files.newBufferedReader(file)) {
            return new TomlParser().parse(in);
        }
    }

    /** Forge scans the mod file; the stand-in scans the mod class's package in its class folder. */
    private static List<Class<?>> classesBeside(Class<?> modClass) throws IOException, URISyntaxException {
        Path root = Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path pkg = root.resolve(modClass.getPackageName().replace('.', '/'));
        try (Stream<Path> files = Files.walk(pkg)) {
            return files.filter(p -> p.toString().endsWith(".class")).map(p -> {
                String name = root.relativize(p).toString().replace('/', '.').replace(".class", "");
                try {
                    return Class.forName(name, false, modClass.getClassLoader());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }).<Class<?>>map(c -> c).toList();
        }
    }
}
