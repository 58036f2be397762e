// Stand-in for the game's mod launcher (the host's part): the Mixin service that serves classes and bytecode from the app class loader.
package standin.host;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.ITransformer;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;
import org.spongepowered.asm.util.IConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class HostMixinService extends MixinServiceAbstract
        implements IClassProvider, IClassBytecodeProvider, ITransformerProvider, IClassTracker {
    private static final ClassLoader LOADER = HostMixinService.class.getClassLoader();
    private static final Set<String> LOADED = ConcurrentHashMap.newKeySet();
    private static IMixinTransformerFactory factory;
    private static IConsumer<MixinEnvironment.Phase> phases;

    static IMixinTransformerFactory transformerFactory() {
        return factory;
    }

    static void gotoPhase(MixinEnvironment.Phase phase) {
        phases.accept(phase);
    }

    static void loaded(String name) {
        LOADED.add(name);
    }

    static byte[] bytes(String name) throws ClassNotFoundException, IOException {
        try (InputStream in = LOADER.getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) {
                throw new ClassNotFoundException(name);
            }
            return in.readAllBytes();
        }
    }

    @Override
    public void offer(IMixinInternal internal) {
        if (internal instanceof IMixinTransformerFactory f) {
            factory = f;
        }
        super.offer(internal);
    }

    @Override
    public void wire(MixinEnvironment.Phase phase, IConsumer<MixinEnvironment.Phase> phaseConsumer) {
        super.wire(phase, phaseConsumer);
        phases = phaseConsumer;
    }

    @Override
    public String getName() {
        return "StandinHost";
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public MixinEnvironment.CompatibilityLevel getMaxCompatibilityLevel() {
        return MixinEnvironment.CompatibilityLevel.JAVA_17;
    }

    @Override
    protected ILogger createLogger(String name) {
        return new Log(name);
    }

    @Override
    public IClassProvider getClassProvider() {
        return this;
    }

    @Override
    public IClassBytecodeProvider getBytecodeProvider() {
        return this;
    }

    @Override
    public ITransformerProvider getTransformerProvider() {
        return this;
    }

    @Override
    public IClassTracker getClassTracker() {
        return this;
    }

    /**
     * Mixin's ModLauncher service returns an audit trail here; this stub gives null.
     */
    @Override
    public IMixinAuditTrail getAuditTrail() {
        return null;
    }

    @Override
    public Collection<String> getPlatformAgents() {
        return List.of();
    }

    @Override
    public IContainerHandle getPrimaryContainer() {
        return new ContainerHandleVirtual(getName());
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        return LOADER.getResourceAsStream(name);
    }

    // IClassProvider
    @Override
    public URL[] getClassPath() {
        return new URL[0];
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        return Class.forName(name, false, LOADER);
    }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, LOADER);
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, LOADER);
    }

    // IClassBytecodeProvider: the class file as it is on the class path
    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        return getClassNode(name, true);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, ClassReader.EXPAND_FRAMES);
    }

    /**
     * runTransformers is ignored, so the node is always the class file as it sits on the class
     * path. Mixin's ModLauncher service instead hands back the bytes after the launcher's other
     * transformers when that flag is true.
     */
    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException, IOException {
        ClassNode node = new ClassNode();
        new ClassReader(bytes(name)).accept(node, readerFlags);
        return node;
    }

    // ITransformerProvider: the host runs no other transformers
    @Override
    public Collection<ITransformer> getTransformers() {
        return List.of();
    }

    @Override
    public Collection<ITransformer> getDelegatedTransformers() {
        return List.of();
    }

    @Override
    public void addTransformerExclusion(String name) {
    }

    // IClassTracker: the classes the agent has seen load
    @Override
    public void registerInvalidClass(String name) {
    }

    /**
     * Only names the agent has passed to weaving count here. Classes under its skipped prefixes,
     * such as the JDK, always read as not loaded.
     */
    @Override
    public boolean isClassLoaded(String name) {
        return LOADED.contains(name.replace('/', '.'));
    }

    @Override
    public String getClassRestrictions(String name) {
        return "";
    }

    /** Mixin's log: warnings and errors go to stderr, and every error counts as a weaving failure. */
    static final class Log extends LoggerAdapterAbstract {
        Log(String name) {
            super(name);
        }

        @Override
        public String getType() {
            return "StandinHost";
        }

        @Override
        public void catching(Level level, Throwable t) {
            log(level, "Catching", t);
        }

        @Override
        public void log(Level level, String message, Object... params) {
            FormattedMessage m = new FormattedMessage(message, params);
            log(level, m.getMessage(), m.getThrowable());
        }

        @Override
        public void log(Level level, String message, Throwable t) {
            // Mixin's usual adapters print through Log4j; this one turns FATAL and ERROR into
            // weaving failures, prints WARN to stderr and drops INFO and below.
            if (level.compareTo(Level.ERROR) <= 0) {
                MixinAgent.fail("[" + getId() + "] " + message, t);
            } else if (level == Level.WARN) {
                System.err.println("[Mixin/" + getId() + "] WARN " + message);
            }
        }

        @Override
        public <T extends Throwable> T throwing(T t) {
            return t;
        }
    }
}
