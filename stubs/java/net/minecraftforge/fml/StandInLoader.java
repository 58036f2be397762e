// Stand-in for Forge's mod loader (FML): finds the mod by its mods.toml, constructs its @Mod class with the mod
// event bus, registers @Mod.EventBusSubscriber classes on the bus and side they name, posts the registry events,
// loads the registered COMMON configs and, on the client, posts RegisterShadersEvent.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public final class StandInLoader {
    private static final String MOD = Type.getDescriptor(Mod.class);
    private static final String SUBSCRIBER = Type.getDescriptor(Mod.EventBusSubscriber.class);
    private static String loadedModId;

    private StandInLoader() {
    }

    /** Loads the mod once per JVM on the given side and returns its id. */
    public static synchronized String load(Dist dist) throws Exception {
        if (loadedModId != null) {
            return loadedModId;
        }
        FMLEnvironment.dist = dist;
        URL toml = StandInLoader.class.getClassLoader().getResource("META-INF/mods.toml");
        String text;
        try (InputStream in = toml.openStream()) {
            text = new String(in.readAllBytes());
        }
        // Only the first modId is used; Forge loads every mod listed in mods.toml.
        Matcher id = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(text);
        if (!id.find()) {
            throw new IllegalStateException("mods.toml names no modId");
        }
        String modId = id.group(1);
        URI uri = toml.toURI();
        Path root = ("jar".equals(uri.getScheme()) ? FileSystems.newFileSystem(uri, Map.of()).getPath("/META-INF/mods.toml")
                : Path.of(uri)).getParent().getParent();
        List<ClassInfo> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(path -> path.toString().endsWith(".class"))::iterator) {
                classes.add(scan(Files.readAllBytes(file)));
            }
        }
        ModList.get().addLoaded(modId);
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        for (ClassInfo info : classes) {
            if (modId.equals(info.modValue)) {
                Class.forName(info.name).getConstructor().newInstance();
            }
        }
        for (ClassInfo info : classes) {
            if (info.subscriber && (info.dists.isEmpty() || info.dists.contains(dist.name()))
                    && (info.modid == null || info.modid.equals(modId))) {
                (info.modBus ? modBus : MinecraftForge.EVENT_BUS).register(Class.forName(info.name));
            }
        }
        // Only the mob effect registry gets a RegisterEvent here; Forge posts one for each
        // registry.
        modBus.post(new RegisterEvent(ForgeRegistries.MOB_EFFECTS));
        for (ModLoadingContext.Registered config : ModLoadingContext.get().getConfigs()) {
            // SERVER configs never load here; Forge loads them when a server starts.
            if (config.type() == ModConfig.Type.COMMON || config.type() == ModConfig.Type.CLIENT && dist == Dist.CLIENT) {
                config.spec().load();
            }
        }
        if (dist == Dist.CLIENT) {
            // Posted once after configs; Forge posts it at each resource reload on the client.
            modBus.post(new RegisterShadersEvent());
        }
        loadedModId = modId;
        return modId;
    }

    private static final class ClassInfo {
        String name;
        String modValue;
        boolean subscriber;
        boolean modBus;
        String modid;
        final List<String> dists = new ArrayList<>();
    }

    private static ClassInfo scan(byte[] bytes) throws IOException {
        ClassInfo info = new ClassInfo();
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                info.name = name.replace('/', '.');
            }

            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (descriptor.equals(MOD)) {
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            info.modValue = (String) value;
                        }
                    };
                }
                if (!descriptor.equals(SUBSCRIBER)) {
                    return null;
                }
                info.subscriber = true;
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        if ("modid".equals(name)) {
                            info.modid = (String) value;
                        }
                    }

                    @Override
                    public void visitEnum(String name, String descriptor, String value) {
                        if ("bus".equals(name)) {
                            info.modBus = "MOD".equals(value);
                        }
                    }

                    @Override
                    public AnnotationVisitor visitArray(String name) {
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visitEnum(String arrayName, String descriptor, String value) {
                                info.dists.add(value);
                            }
                        };
                    }
                };
            }
        }, ClassReader.SKIP_CODE);
        return info;
    }
}
