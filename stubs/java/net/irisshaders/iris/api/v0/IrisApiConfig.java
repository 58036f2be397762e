// Stand-in for Oculus's (Iris's) net.irisshaders.iris.api.v0.IrisApiConfig: the shader-pack on/off switch.
package net.irisshaders.iris.api.v0;

public final class IrisApiConfig {
    private volatile boolean shadersEnabled;

    public boolean areShadersEnabled() {
        return shadersEnabled;
    }

    public void setShadersEnabledAndApply(boolean enabled) {
        shadersEnabled = enabled;
    }
}
