// Part of the host example: what Mixin makes of the mods' accessor interfaces, for the host runs no mixin transformer.
package host;

import java.lang.annotation.Annotation;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * The mods' accessor mixins: interfaces annotated {@code @Mixin(Target.class)} whose {@code @Invoker} methods call the
 * target's own method. Mixin adds them to the target and so to its subclasses; here a subclass of the class made, defined
 * at run time, implements the accessors of it and of its superclasses, for the stand-ins that make such objects (TFC's
 * placed-item pile, the item display).
 */
final class Accessors {
    static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String INVOKER = "org.spongepowered.asm.mixin.gen.Invoker";

    /** The accessor interfaces, by the internal name of the class they target. */
    private static final Map<String, List<String>> BY_TARGET = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Class<?>> MADE = new ConcurrentHashMap<>();

    private Accessors() {
    }

    /** Reads the targets of a mod interface's @Mixin annotation: the interface is an accessor of each. */
    static AnnotationVisitor targets(String accessor) {
        return new AnnotationVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitArray(String name) {
                return name.equals("value") ? this : null;
            }

            @Override
            public void visit(String name, Object value) {
                if (value instanceof Type t) {
                    BY_TARGET.computeIfAbsent(t.getInternalName(), k -> new CopyOnWriteArrayList<>()).add(accessor);
                }
            }
        };
    }

    /** The target's constructor of those parameters, in the subclass implementing its accessors (the target when none). */
    static Constructor<?> constructor(Class<?> target, Class<?>... parameters) {
        try {
            return MADE.computeIfAbsent(target, Accessors::make).getConstructor(parameters);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Once the mods are read: the item display type makes its displays of the subclass implementing Display's accessors. */
    static void apply() {
        Constructor<?> display = constructor(Display.ItemDisplay.class, EntityType.class, Level.class);
        EntityType.EntityFactory<Display.ItemDisplay> factory = (type, level) -> {
            try {
                return (Display.ItemDisplay) display.newInstance(type, level);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        };
        try {
            Field field = EntityType.class.getDeclaredField("factory");
            field.setAccessible(true);
            field.set(EntityType.ITEM_DISPLAY, factory);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Class<?> make(Class<?> target) {
        String owner = Type.getInternalName(target);
        List<String> accessors = new ArrayList<>();
        for (Class<?> c = target; c != null; c = c.getSuperclass()) {
            accessors.addAll(BY_TARGET.getOrDefault(Type.getInternalName(c), List.of()));
        }
        if (accessors.isEmpty()) {
            return target;
        }
        ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        cw.visit(Opcodes.V21, Opcodes.ACC_PUBLIC | Opcodes.ACC_SUPER, owner + "$Accessors", null, owner,
                accessors.stream().map(a -> a.replace('.', '/')).toArray(String[]::new));
        for (Constructor<?> c : target.getDeclaredConstructors()) {
            if (!Modifier.isPrivate(c.getModifiers())) {
                forward(cw, Opcodes.INVOKESPECIAL, "<init>", owner, Type.getConstructorDescriptor(c), "<init>");
            }
        }
        try {
            for (String a : accessors) {
                for (Method m : Class.forName(a, false, target.getClassLoader()).getMethods()) {
                    String invoked = invoker(m);
                    if (invoked != null) {
                        forward(cw, Opcodes.INVOKEVIRTUAL, m.getName(), owner, Type.getMethodDescriptor(m), invoked);
                    }
                }
            }
            cw.visitEnd();
            return MethodHandles.privateLookupIn(target, MethodHandles.lookup()).defineClass(cw.toByteArray());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not apply the accessors of " + target, e);
        }
    }

    /** The name of the target method an @Invoker method calls, or null for another method. */
    private static String invoker(Method m) throws ReflectiveOperationException {
        for (Annotation a : m.getAnnotations()) {
            if (a.annotationType().getName().equals(INVOKER)) {
                return (String) a.annotationType().getMethod("value").invoke(a);
            }
        }
        return null;
    }

    /** A public method that hands this and its arguments on to the owner's method and returns what it returns. */
    private static void forward(ClassWriter cw, int opcode, String name, String owner, String desc, String target) {
        MethodVisitor mv = cw.visitMethod(Opcodes.ACC_PUBLIC, name, desc, null, null);
        mv.visitCode();
        mv.visitVarInsn(Opcodes.ALOAD, 0);
        int slot = 1;
        for (Type t : Type.getArgumentTypes(desc)) {
            mv.visitVarInsn(t.getOpcode(Opcodes.ILOAD), slot);
            slot += t.getSize();
        }
        mv.visitMethodInsn(opcode, owner, target, desc, false);
        mv.visitInsn(Type.getReturnType(desc).getOpcode(Opcodes.IRETURN));
        mv.visitMaxs(0, 0);
        mv.visitEnd();
    }
}
