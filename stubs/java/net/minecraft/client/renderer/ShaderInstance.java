// Stand-in for Minecraft's net.minecraft.client.renderer.ShaderInstance: a core shader program read from
// shaders/core/<name>.json (its vertex and fragment sources, attributes, samplers and uniforms). getUniform gives
// null for a uniform the json does not declare; apply() binds the program for the next draw, clear() unbinds it.
package net.minecraft.client.renderer;

import com.google.gson.Gson;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    private static final Pattern DECLARED = Pattern.compile("\\buniform\\s+\\w+\\s+(\\w+)");
    private static ShaderInstance lastAppliedShader;

    private final String name;
    private final List<String> samplerNames = new ArrayList<>();
    private final Map<String, Object> samplerMap = new LinkedHashMap<>();
    private final Map<String, Uniform> uniformMap = new LinkedHashMap<>();
    public final Uniform MODEL_VIEW_MATRIX;
    public final Uniform PROJECTION_MATRIX;

    public ShaderInstance(ResourceProvider provider, ResourceLocation location, VertexFormat format) throws IOException {
        this.name = location.toString();
        Map<?, ?> json = new Gson().fromJson(read(provider, location.getNamespace(), location.getPath() + ".json"), Map.class);
        String source = program(provider, (String) json.get("vertex"), ".vsh") + program(provider, (String) json.get("fragment"), ".fsh");
        List<String> declared = new ArrayList<>();
        for (Matcher matcher = DECLARED.matcher(source); matcher.find(); ) {
            declared.add(matcher.group(1));
        }
        for (Object attribute : (List<?>) json.get("attributes")) {
            if (!format.getElementAttributeNames().contains(attribute)) {
                throw new IOException(name + ": attribute " + attribute + " is not in the vertex format");
            }
        }
        for (Object sampler : (List<?>) json.get("samplers")) {
            samplerNames.add(declaredIn(declared, (String) ((Map<?, ?>) sampler).get("name")));
        }
        for (Object entry : (List<?>) json.get("uniforms")) {
            Map<?, ?> uniform = (Map<?, ?>) entry;
            String uniformName = declaredIn(declared, (String) uniform.get("name"));
            uniformMap.put(uniformName, new Uniform(uniformName, ((Number) uniform.get("count")).intValue()));
        }
        MODEL_VIEW_MATRIX = getUniform("ModelViewMat");
        PROJECTION_MATRIX = getUniform("ProjMat");
    }

    public Uniform getUniform(String uniformName) {
        return uniformMap.get(uniformName);
    }

    public void setSampler(String samplerName, Object texture) {
        samplerMap.put(samplerName, texture);
    }

    public void apply() {
        // Only records this instance, unlike Minecraft, where apply binds the GL program, binds
        // the sampler textures and uploads changed uniforms.
        lastAppliedShader = this;
    }

    public void clear() {
        // Only forgets the instance, unlike Minecraft, where clear also unbinds the program and
        // the sampler textures.
        lastAppliedShader = null;
    }

    /** The program a draw uses now, or null when none is bound. */
    public static ShaderInstance getLastAppliedShader() {
        return lastAppliedShader;
    }

    /** The samplers set so far, for the draw record. */
    public Map<String, Object> samplers() {
        return Map.copyOf(samplerMap);
    }

    /** The values every uniform holds now, for the draw record. */
    public Map<String, float[]> uniformValues() {
        Map<String, float[]> values = new LinkedHashMap<>();
        uniformMap.forEach((uniformName, uniform) -> {
            float[] copy = new float[uniform.getFloatBuffer().capacity()];
            uniform.getFloatBuffer().get(copy);
            values.put(uniformName, copy);
        });
        return values;
    }

    private String declaredIn(List<String> declared, String uniformName) throws IOException {
        if (!declared.contains(uniformName)) {
            throw new IOException(name + ": " + uniformName + " is not declared in the program sources");
        }
        return uniformName;
    }

    private static String program(ResourceProvider provider, String id, String extension) throws IOException {
        ResourceLocation location = new ResourceLocation(id);
        return read(provider, location.getNamespace(), location.getPath() + extension);
    }

    private static String read(ResourceProvider provider, String namespace, String file) throws IOException {
        try (InputStream in = provider.open(new ResourceLocation(namespace, "shaders/core/" + file))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
