// Stand-in for the game's mod launcher (the host's part): a Java agent that boots Mixin and MixinExtras and weaves sona.mixins.json into classes as they load.
package standin.host;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

import org.spongepowered.include.com.google.gson.Gson;
import org.spongepowered.include.com.google.gson.annotations.SerializedName;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public final class MixinAgent {
    /** Classes never handed to Mixin: the JDK, the weaving libraries, test and math libraries, this host. */
    private static final String[] SKIP = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
            "com/llamalad7/", "org/objectweb/", "org/junit/", "org/opentest4j/", "org/apiguardian/", "org/apache/",
            "org/joml/", "standin/host/"};
    private static final List<String> FAILURES = new ArrayList<>();
    private static final List<Config> CONFIGS = new ArrayList<>();
    private static IMixinTransformer transformer;

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation inst) {
        if (System.getProperty("mixin.debug.strict.targets") == null) {
            System.setProperty("mixin.debug.strict.targets", "true"); // a mixin whose target class is missing fails
        }
        try {
            MixinBootstrap.init();
            Mixins.addConfiguration(args == null || args.isEmpty() ? "sona.mixins.json" : args);
            CONFIGS.addAll(Mixins.getConfigs()); // Mixin empties that set once it has read them
            transformer = HostMixinService.transformerFactory().createTransformer();
            MixinExtrasBootstrap.init();
            HostMixinService.gotoPhase(MixinEnvironment.Phase.DEFAULT);
            MixinEnvironment.getCurrentEnvironment().setSide(MixinEnvironment.Side.CLIENT); // each phase has its own side
            // Mixin reads its configs on the first class it sees: show it one now, so config errors surface at boot.
            String self = MixinAgent.class.getName();
            transformer.transformClassBytes(self, self, HostMixinService.bytes(self));
        } catch (Throwable t) {
            fail("Mixin boot failed", t);
        }
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                return loader == null || name == null || transformer == null || skipped(name) ? null : weave(name.replace('/', '.'), bytes);
            }
        });
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (!failures().isEmpty()) {
                System.err.println("[MixinAgent] " + failures().size() + " weaving failure(s); exiting with status 1");
                Runtime.getRuntime().halt(1);
            }
        }));
    }

    private static boolean skipped(String name) {
        for (String prefix : SKIP) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static synchronized byte[] weave(String name, byte[] bytes) {
        HostMixinService.loaded(name);
        try {
            byte[] woven = transformer.transformClassBytes(name, name, bytes);
            return woven == bytes ? null : woven;
        } catch (Throwable t) {
            fail("Weaving " + name + " failed", t);
            return null;
        }
    }

    static void fail(String what, Throwable t) {
        String line = t == null ? what : what + ": " + t;
        synchronized (FAILURES) {
            FAILURES.add(line);
        }
        System.err.println("[MixinAgent] FAILURE " + line);
        if (t != null) {
            t.printStackTrace();
        }
    }

    /** Every weaving failure so far (a mixin that did not apply, an error Mixin logged); empty when all is well. */
    public static List<String> failures() {
        synchronized (FAILURES) {
            return List.copyOf(FAILURES);
        }
    }

    /** Throws when anything failed to weave. */
    public static void check() {
        List<String> failures = failures();
        if (!failures.isEmpty()) {
            throw new IllegalStateException("Mixin weaving failed:\n  " + String.join("\n  ", failures));
        }
    }

    /** Loads every target class of every mixin config (so each mixin applies), checks that every listed mixin applied. */
    public static Set<String> applyAll() {
        if (transformer == null) {
            throw new IllegalStateException("the Mixin agent is not running (start the JVM with -javaagent)");
        }
        Set<String> targets = new TreeSet<>();
        for (Config config : CONFIGS) {
            targets.addAll(config.getConfig().getTargets());
        }
        for (String target : targets) {
            try {
                Class.forName(target.replace('/', '.'), false, MixinAgent.class.getClassLoader()); // loading weaves it
            } catch (Throwable t) {
                fail("Loading mixin target " + target + " failed", t);
            }
        }
        transformer.audit(MixinEnvironment.getCurrentEnvironment());
        for (Config config : CONFIGS) {
            for (String mixin : listed(config.getName())) {
                // Mixin files an applied mixin under the mixin's own ClassInfo, not the target's
                if (Mixins.getMixinsForClass(mixin).isEmpty()) {
                    fail("Mixin " + mixin + " applied to no class (is its @Pseudo target missing?)", null);
                }
            }
        }
        check();
        return targets;
    }

    /** The mixins a config lists for the client side ("mixins" and "client"), as class names. */
    private static List<String> listed(String resource) {
        List<String> names = new ArrayList<>();
        try (Reader in = new InputStreamReader(MixinAgent.class.getClassLoader().getResourceAsStream(resource), StandardCharsets.UTF_8)) {
            Listing listing = new Gson().fromJson(in, Listing.class);
            for (List<String> list : Arrays.asList(listing.mixins, listing.client)) {
                for (String name : list == null ? List.<String>of() : list) {
                    names.add(listing.pkg + "." + name);
                }
            }
        } catch (Exception e) {
            fail("Reading " + resource + " failed", e);
        }
        return names;
    }

    private static final class Listing {
        @SerializedName("package")
        String pkg;
        List<String> mixins;
        List<String> client;
    }
}
