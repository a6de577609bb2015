// Stand-in for FML, NeoForge's mod loader (the loader is not served): finds the @Mod classes of
// the mods that META-INF/neoforge.mods.toml declares, constructs those for this side with one mod
// bus (a real net.neoforged bus), then posts the start events on it.
package net.neoforged.fml;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.Bootstrap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";

    private ModLoader() {}

    /** Starts the mods on the given side and gives their mod bus. */
    public static IEventBus load(Dist dist) {
        Bootstrap.bootStrap();
        IEventBus modBus = BusBuilder.builder().build();
        for (Class<?> modClass : findModClasses()) {
            if (!Arrays.asList(modClass.getAnnotation(Mod.class).dist()).contains(dist)) continue;
            try {
                // Only a public constructor taking just the mod bus is tried, unlike FML, which
                // also accepts a ModContainer or Dist among the constructor's parameters.
                modClass.getConstructor(IEventBus.class).newInstance(modBus);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct mod " + modClass.getName(), e);
            }
        }
        // RegisterEvent is posted for these four registries only, blocks before items, and no
        // common setup event follows, unlike FML, which covers every registry.
        modBus.post(new RegisterEvent(Registries.BLOCK));
        modBus.post(new RegisterEvent(Registries.ITEM));
        modBus.post(new RegisterEvent(Registries.BLOCK_ENTITY_TYPE));
        modBus.post(new RegisterEvent(Registries.CREATIVE_MODE_TAB));
        modBus.post(new RegisterPayloadHandlersEvent());
        if (dist == Dist.CLIENT) {
            modBus.post(new FMLClientSetupEvent());
            modBus.post(new EntityRenderersEvent.RegisterRenderers());
        }
        return modBus;
    }

    /** The classes beside the mods file whose @Mod names a declared mod id, common ones first. */
    private static List<Class<?>> findModClasses() {
        try {
            URL toml = ModLoader.class.getClassLoader().getResource(MODS_TOML);
            if (toml == null) throw new IllegalStateException("No " + MODS_TOML + " on the class path");
            // The root is the class-path directory that holds META-INF, so mods inside jar files
            // are not read, unlike FML.
            Path root = Path.of(toml.toURI()).getParent().getParent();
            List<String> modIds = new ArrayList<>();
            Matcher m = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"")
                    .matcher(Files.readString(root.resolve(MODS_TOML), StandardCharsets.UTF_8));
            while (m.find()) modIds.add(m.group(1));
            List<Class<?>> found = new ArrayList<>();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                    String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                    Class<?> c = Class.forName(name.substring(0, name.length() - ".class".length()), false,
                            ModLoader.class.getClassLoader());
                    Mod mod = c.getAnnotation(Mod.class);
                    if (mod != null && modIds.contains(mod.value())) found.add(c);
                }
            }
            found.sort(Comparator.comparingInt(c -> c.getAnnotation(Mod.class).dist().length == 2 ? 0 : 1));
            return found;
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot find the mod classes", e);
        }
    }
}
