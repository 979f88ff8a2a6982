// Stand-in for the Mixin weaving Fabric Loader does as it loads classes (Knot with sponge-mixin): plain replacement.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The mixins named by the mods' mixin configs, applied without rewriting classes: a stand-in class that a mixin
 * targets calls {@link #inject} where the woven class runs its injectors ({@code "HEAD"} on entry, {@code "TAIL"}
 * before the last return). Each {@code @Inject} handler runs on an instance of its mixin class with a new
 * {@link CallbackInfo}, as the woven code does; when a handler cancels, the target returns at once.
 */
public final class Mixins {
    private static final Set<String> CONFIGS = new HashSet<>();
    private static final Map<String, List<Handler>> INJECTORS = new HashMap<>();

    private Mixins() {}

    private record Handler(Object mixin, Method method, boolean cancellable) {}

    /** Applies a mixin config from the class path: its "mixins", plus "client" or "server" for the side. */
    public static synchronized void addConfiguration(String resource, EnvType env) {
        if (!CONFIGS.add(resource + "@" + env)) return;
        try (InputStream in = Mixins.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) throw new IllegalStateException("Mixin config " + resource + " is not on the class path");
            JsonObject cfg = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            String pkg = cfg.get("package").getAsString();
            for (String list : List.of("mixins", env == EnvType.CLIENT ? "client" : "server")) {
                if (!cfg.has(list)) continue;
                for (JsonElement name : cfg.getAsJsonArray(list)) apply(Class.forName(pkg + "." + name.getAsString()));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not apply mixin config " + resource, e);
        }
    }

    private static void apply(Class<?> mixin) throws Exception {
        List<String> targets = new ArrayList<>();
        // @Mixin stays in the class file only (it is not visible at run time): read it there, as Mixin does.
        try (InputStream in = mixin.getClassLoader().getResourceAsStream(Type.getInternalName(mixin) + ".class")) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                    if (!desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")) return null;
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitArray(String name) {
                            return !name.equals("value") ? null : new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visit(String n, Object value) {
                                    targets.add(((Type) value).getClassName());
                                }
                            };
                        }
                    };
                }
            }, ClassReader.SKIP_CODE);
        }
        Object instance = instantiate(mixin);
        for (Method m : mixin.getDeclaredMethods()) {
            Inject inject = m.getAnnotation(Inject.class);
            if (inject == null) continue;
            m.setAccessible(true);
            for (String target : targets) {
                for (String method : inject.method()) {
                    for (At at : inject.at()) {
                        INJECTORS.computeIfAbsent(target + "#" + method + "@" + at.value(), k -> new ArrayList<>())
                                .add(new Handler(instance, m, inject.cancellable()));
                    }
                }
            }
        }
    }

    /** A mixin class is abstract: its handlers run on an instance of a subclass that only has a constructor. */
    private static Object instantiate(Class<?> mixin) throws ReflectiveOperationException {
        String superName = Type.getInternalName(mixin);
        ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        cw.visit(Opcodes.V17, Opcodes.ACC_PUBLIC | Opcodes.ACC_SUPER, superName + "$Applied", null, superName, null);
        MethodVisitor init = cw.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
        init.visitCode();
        init.visitVarInsn(Opcodes.ALOAD, 0);
        init.visitMethodInsn(Opcodes.INVOKESPECIAL, superName, "<init>", "()V", false);
        init.visitInsn(Opcodes.RETURN);
        init.visitMaxs(0, 0);
        init.visitEnd();
        cw.visitEnd();
        Class<?> applied = MethodHandles.privateLookupIn(mixin, MethodHandles.lookup()).defineClass(cw.toByteArray());
        return applied.getConstructor().newInstance();
    }

    /**
     * Runs the injectors of {@code target}'s method at a point ("HEAD" or "TAIL") with the method's arguments;
     * true when one of them cancelled, and the target method then returns.
     */
    public static boolean inject(Object target, String method, String at, Object... args) {
        List<Handler> handlers;
        synchronized (Mixins.class) {
            handlers = INJECTORS.get(target.getClass().getName() + "#" + method + "@" + at);
        }
        if (handlers == null) return false;
        for (Handler h : handlers) {
            CallbackInfo ci = new CallbackInfo(method, h.cancellable());
            Object[] withCi = Arrays.copyOf(args, args.length + 1);
            withCi[args.length] = ci;
            try {
                h.method().invoke(h.mixin(), withCi);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException r) throw r;
                if (e.getCause() instanceof Error err) throw err;
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (ci.isCancelled()) return true;
        }
        return false;
    }
}
