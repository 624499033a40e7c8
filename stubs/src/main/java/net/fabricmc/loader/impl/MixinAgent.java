// Stand-in for Fabric Loader: a java agent that bootstraps Mixin and MixinExtras, adds the mixin
// configs named in each fabric.mod.json, and transforms the game's classes as they load.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import net.fabricmc.api.EnvType;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {

    /** The side this process runs: the agent argument "client" makes it a client. */
    public static EnvType side = EnvType.SERVER;

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        // The side comes from this agent argument, not from the launcher as in Fabric Loader, and
        // any value other than "client" means a server.
        side = "client".equals(args) ? EnvType.CLIENT : EnvType.SERVER;
        MixinBootstrap.init();
        for (JsonObject mod : StandInLoader.modDescriptions()) {
            if (!mod.has("mixins")) {
                continue;
            }
            for (JsonElement entry : mod.getAsJsonArray("mixins")) {
                if (entry.isJsonPrimitive()) {
                    Mixins.addConfiguration(entry.getAsString());
                } else if (appliesTo(entry.getAsJsonObject())) {
                    Mixins.addConfiguration(entry.getAsJsonObject().get("config").getAsString());
                }
            }
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        IMixinTransformer transformer = StandInMixinService.createTransformer();
        MixinExtrasBootstrap.init();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                    ProtectionDomain domain, byte[] bytes) {
                // Only classes under net/minecraft/ go through Mixin here, while Fabric Loader's
                // class loader offers Mixin every class it defines, mod classes included.
                if (className == null || !className.startsWith("net/minecraft/")) {
                    return null;
                }
                String name = className.replace('/', '.');
                try {
                    byte[] result = transformer.transformClassBytes(name, name, bytes);
                    StandInMixinService.LOADED.add(name);
                    return result == bytes ? null : result;
                } catch (Throwable e) {
                    // The JVM drops a transformer's exception silently, so it is reported here.
                    e.printStackTrace();
                    throw e;
                }
            }
        });
    }

    private static boolean appliesTo(JsonObject entry) {
        String environment = entry.has("environment") ? entry.get("environment").getAsString() : "*";
        return environment.equals("*") || environment.equalsIgnoreCase(side.name());
    }
}
