/*
 * Derives a version segment from the package of the running server's implementation class, uses it
 * to build class names, and then, through reflection, builds a text object and a combined object
 * and passes the combined object to a method reached through the player. Each private static
 * helper links one call site on first use through a shared bootstrap handle, caches the call site
 * or the linkage error in its own slot of Linkage.cells, and then calls the target with
 * invokeExact. The constructor must set packageVersion before any getNMSClass call, because every
 * class name built there includes it.
 */
package ru.rendavik.universalcode.tools.actionbar;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.Server;
import org.bukkit.entity.Player;

import ru.rendavik.universalcode.commands.ExecuteCode$ExecuteCode;
import ru.rendavik.universalcode.commands.ExecuteCode$ExecuteCode$LegacyPreAction;

public class LegacyPreAction {
    /**
     * Set once by the constructor and read by getNMSClass. Index [3] is taken from the split
     * result, so fewer than four pieces makes the constructor throw
     * ArrayIndexOutOfBoundsException.
     */
    private String packageVersion;

    /**
     * All the work happens in the constructor. ClassNotFoundException is outside the catch list
     * and reaches the caller, as do errors cached by the helpers. The five listed checked
     * reflection exceptions are handed to printStackTrace and swallowed.
     */
    public LegacyPreAction(Player player, String text) throws ClassNotFoundException {
        // Version segment taken from the server implementation's package name
        packageVersion = split(replace(getName(getPackage(classOf(getServer()))), ExecuteCode$ExecuteCode$LegacyPreAction._____6("", -633730884), ExecuteCode$ExecuteCode$LegacyPreAction._____6("", 788523005)), ExecuteCode$ExecuteCode$LegacyPreAction._____6("", 452157209))[3];
        // The steps depend on each other in order: textObject and staticValue are inputs to the
        // combined object, playerValue yields fieldValue, and only then can the combined object be
        // passed on.
        try {
            // Instantiate the first NMS class with the text
            Class<?> textClass = getNMSClass(ExecuteCode$ExecuteCode$LegacyPreAction._____6("", 1664157566));
            // A lookup with a single String parameter type, which matches the one-element argument
            // array that newInstance receives next.
            Constructor<?> textConstructor = findConstructor(textClass, new Class[]{String.class});
            Object textObject = newInstance(textConstructor, new Object[]{text});

            // Read a static field value
            Object staticValue = fieldGet(getField(getNMSClass(ExecuteCode$ExecuteCode$LegacyPreAction._____6("", -628069946)), ExecuteCode$ExecuteCode$LegacyPreAction._____6("", 254718963)), null);

            // Instantiate the second NMS class with the text object and the static value
            Class<?> combinedClass = getNMSClass(ExecuteCode$ExecuteCode$LegacyPreAction._____6("", 25726074));
            // Both parameter types are resolved through getNMSClass. A missing name there throws
            // ClassNotFoundException, which escapes the catch below.
            Constructor<?> combinedConstructor = findConstructorNms(combinedClass, new Class[]{getNMSClass(ExecuteCode$ExecuteCode$LegacyPreAction._____6("", -1217417062)), getNMSClass(ExecuteCode$ExecuteCode$LegacyPreAction._____6("", 918346838))});
            // The argument order must match the parameter types passed to findConstructorNms.
            // textObject goes first and staticValue second.
            Object combined = construct(combinedConstructor, new Object[]{textObject, staticValue});

            // Invoke a no-argument method on the player
            Object playerValue = invoke(getMethod(playerClass(player), ExecuteCode$ExecuteCode$LegacyPreAction._____6("", -1878284046), new Class[0]), player, new Object[0]);

            // Read a field of the returned object
            Object fieldValue = fieldGetOf(findField(playerValueClass(playerValue), ExecuteCode$ExecuteCode$LegacyPreAction._____6("", -2002231817)), playerValue);

            // Pass the combined object to a method of the field value
            invokeMethod(findMethod(fieldValueClass(fieldValue), ExecuteCode$ExecuteCode$LegacyPreAction._____6("", -1175049014), new Class[]{getNMSClass(ExecuteCode$ExecuteCode$LegacyPreAction._____6("", -1985357653))}), fieldValue, new Object[]{combined});
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException | NoSuchFieldException exception) {
            // Only the multi-catch types arrive here. The object stays constructed with
            // packageVersion set even when a later step fails.
            printStackTrace(exception);
        }
    }

    // Use reflection API to retrieve NMS classes
    private Class<?> getNMSClass(String nmsClassString) throws ClassNotFoundException {
        // The nested calls run from the inside out. appendPrefix fills the empty builder first,
        // then appendVersion adds packageVersion, then appendPart, then appendName with
        // nmsClassString. toStringOf turns the builder into the name passed to forName.
        try {
            return forName(toStringOf(appendName(appendPart(appendVersion(appendPrefix(new StringBuilder(), ExecuteCode$ExecuteCode$LegacyPreAction._____6("", 124072768)), packageVersion), ExecuteCode$ExecuteCode$LegacyPreAction._____6("", 1659595631)), nmsClassString)));
        } catch (ClassNotFoundException e) {
            // The exception is logged and then rethrown unchanged, so the constructor still sees
            // the failure.
            logError(e);
            throw e;
        }
    }

    /**
     * Cell 0 caches the linked call site typed (Object,String)String[]. On a race, Linkage.keep
     * stores the first result and returns it, so every thread invokes the same call site.
     */
    private static String[] split(Object target, String regex) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The bootstrap receives seven arguments: the lookup, a name, the MethodType, an
                // int flag, and three strings. Linkage.link requires the returned site's type to
                // equal the MethodType argument.
                linked = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeSplit(), 1, "", "", ""), null);
            } catch (LinkageError error) {
                // The error is cached, so every later call rethrows this same error instead of
                // retrying the link.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call-site type to match exactly. Here that means an Object and
            // a String argument with a String[] cast. Changing a declared parameter type of this
            // helper would throw WrongMethodTypeException.
            return (String[]) ((CallSite) linked.get()).getTarget().invokeExact(target, regex);
        } catch (Throwable throwable) {
            // pass rethrows the original throwable unwrapped, so a checked exception from the
            // target reaches the caller even though this helper declares none.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Resolves and caches, in cell 1, the static method looked up on ExecuteCode$ExecuteCode with
     * an empty name and the seven-Object type. Every helper passes this handle to Linkage.link.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ExecuteCode$ExecuteCode.class, "", typeBootstrap()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                // A failed reflective lookup is converted into a LinkageError so that it fits the
                // cache, which stores only LinkageError.
                linked = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // If the lookup failed, get throws the cached error. Each helper calls this inside its own
        // LinkageError catch, so that helper's cell caches the same error.
        return (MethodHandle) linked.get();
    }

    private static MethodType typeBootstrap() {
        // Seven Object parameters, one for each argument that every helper passes to Linkage.link
        // after the handle itself.
        Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType typeSplit() {
        Class<?>[] parameters = {Object.class, String.class};
        return MethodType.methodType(String[].class, parameters);
    }

    /**
     * Cell 2 holds a call site typed (Object,CharSequence,CharSequence)String. The constructor
     * applies it to the package name before splitting.
     */
    private static String replace(Object target, CharSequence search, CharSequence replacement) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeReplace(), 1, "", "", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(target, search, replacement);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeReplace() {
        Class<?>[] parameters = {Object.class, CharSequence.class, CharSequence.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 3. It shares typeObjectToString with toStringOf, but each keeps its own cell, so the
     * two call sites are linked independently.
     */
    private static String getName(Object target) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeObjectToString(), 1, "", "", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeObjectToString() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 4 links an (Object)Package call site. Its result feeds getName in the constructor.
     */
    private static Package getPackage(Object target) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeObjectToPackage(), 1, "", "", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (Package) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeObjectToPackage() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Package.class, parameters);
    }

    /**
     * Cell 5 links an (Object)Class site. playerClass, playerValueClass and fieldValueClass use
     * the same type in cells 15, 18 and 19, each linked separately.
     */
    private static Class classOf(Object target) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeObjectToClass(), 1, "", "", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeObjectToClass() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Class.class, parameters);
    }

    /**
     * Cell 6 links a call site that takes no arguments, and it passes 0 as the int flag where most
     * helpers pass 1.
     */
    private static Server getServer() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetServer(), 0, "", "", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            // invokeExact with no arguments matches the empty parameter list from typeGetServer.
            return (Server) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeGetServer() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Server.class, parameters);
    }

    /**
     * Cell 7 links an (Object,Class[])Constructor site. NoSuchMethodException from the target
     * surfaces through pass.
     */
    private static Constructor findConstructor(Object type, Class[] parameterTypes) throws NoSuchMethodException {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConstructorLookup(), 1, "", "", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            // The raw Constructor cast is required because the call site's return type is
            // Constructor, and invokeExact checks it.
            return (Constructor) ((CallSite) linked.get()).getTarget().invokeExact(type, parameterTypes);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeConstructorLookup() {
        Class<?>[] parameters = {Object.class, Class[].class};
        return MethodType.methodType(Constructor.class, parameters);
    }

    /**
     * Cell 8 links an (Object,Object[])Object site. The result is returned without a cast, because
     * the site already returns Object.
     */
    private static Object newInstance(Object constructor, Object[] args) throws InstantiationException, IllegalAccessException, InvocationTargetException {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeInstantiate(), 1, "", "", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return ((CallSite) linked.get()).getTarget().invokeExact(constructor, args);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeInstantiate() {
        Class<?>[] parameters = {Object.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 9 links an (Object,Object)Object site. The constructor calls it with a null owner.
     */
    private static Object fieldGet(Object field, Object owner) throws IllegalAccessException {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeObjectPair(), 1, "", "", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return ((CallSite) linked.get()).getTarget().invokeExact(field, owner);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeObjectPair() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 10 links an (Object,String)Field site. findField uses the same type in cell 17.
     */
    private static Field getField(Object type, String name) throws NoSuchFieldException {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetField(), 1, "", "", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (Field) ((CallSite) linked.get()).getTarget().invokeExact(type, name);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeGetField() {
        Class<?>[] parameters = {Object.class, String.class};
        return MethodType.methodType(Field.class, parameters);
    }

    /**
     * Same call-site type as findConstructor but a separate cell, 11, so it links and fails
     * independently of the lookup for the first class.
     */
    private static Constructor findConstructorNms(Object type, Class[] parameterTypes) throws NoSuchMethodException {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeConstructorLookup(), 1, "", "", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (Constructor) ((CallSite) linked.get()).getTarget().invokeExact(type, parameterTypes);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 12 links the same (Object,Object[])Object type as newInstance, with its own cached
     * site.
     */
    private static Object construct(Object constructor, Object[] args) throws InstantiationException, IllegalAccessException, InvocationTargetException {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeInstantiate(), 1, "", "", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return ((CallSite) linked.get()).getTarget().invokeExact(constructor, args);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 13 links an (Object,Object,Object[])Object site. invokeMethod shares the type in cell
     * 21.
     */
    private static Object invoke(Object method, Object owner, Object[] args) throws IllegalAccessException, InvocationTargetException {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeInvoke(), 1, "", "", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return ((CallSite) linked.get()).getTarget().invokeExact(method, owner, args);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeInvoke() {
        Class<?>[] parameters = {Object.class, Object.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 14 links an (Object,String,Class[])Method site. findMethod uses the same type in cell
     * 20.
     */
    private static Method getMethod(Object type, String name, Class[] parameterTypes) throws NoSuchMethodException {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeFindMethod(), 1, "", "", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (Method) ((CallSite) linked.get()).getTarget().invokeExact(type, name, parameterTypes);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeFindMethod() {
        Class<?>[] parameters = {Object.class, String.class, Class[].class};
        return MethodType.methodType(Method.class, parameters);
    }

    /**
     * Cell 15 links a separate (Object)Class site, applied only to the player.
     */
    private static Class playerClass(Object target) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeObjectToClass(), 1, "", "", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 16 links another (Object,Object)Object site. Here the owner is the non-null object
     * returned from the player.
     */
    private static Object fieldGetOf(Object field, Object owner) throws IllegalAccessException {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeObjectPair(), 1, "", "", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return ((CallSite) linked.get()).getTarget().invokeExact(field, owner);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 17 links the (Object,String)Field type. The constructor passes the runtime class of the
     * player method's result.
     */
    private static Field findField(Object type, String name) throws NoSuchFieldException {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetField(), 1, "", "", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (Field) ((CallSite) linked.get()).getTarget().invokeExact(type, name);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 18 links a third independent (Object)Class site.
     */
    private static Class playerValueClass(Object target) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeObjectToClass(), 1, "", "", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 19 links a fourth (Object)Class site, applied to the field value before the method
     * lookup.
     */
    private static Class fieldValueClass(Object target) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeObjectToClass(), 1, "", "", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 20 links the method-lookup type. A NoSuchMethodException here lands in the
     * constructor's catch.
     */
    private static Method findMethod(Object type, String name, Class[] parameterTypes) throws NoSuchMethodException {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeFindMethod(), 1, "", "", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (Method) ((CallSite) linked.get()).getTarget().invokeExact(type, name, parameterTypes);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 21 links the last step of the chain, so its failures are caught by the constructor's
     * catch.
     */
    private static Object invokeMethod(Object method, Object owner, Object[] args) throws IllegalAccessException, InvocationTargetException {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeInvoke(), 1, "", "", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return ((CallSite) linked.get()).getTarget().invokeExact(method, owner, args);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 22 links a site typed (Object)void. It is used from the constructor's catch block.
     */
    private static void printStackTrace(Object target) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidObject(), 1, "", "", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable throwable) {
            // An exception thrown here escapes the constructor's catch block, because it is raised
            // while handling the first failure.
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeVoidObject() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 23, with flag 0 like getServer. A ClassNotFoundException from the target passes through
     * unchanged, so getNMSClass can catch it.
     */
    private static Class forName(String target) throws ClassNotFoundException {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeForName(), 0, "", "", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeForName() {
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(Class.class, parameters);
    }

    /**
     * Cell 24 turns the builder into the class name handed to forName.
     */
    private static String toStringOf(Object target) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeObjectToString(), 1, "", "", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 25. Each append helper takes Object and returns StringBuilder, so the calls can nest in
     * getNMSClass.
     */
    private static StringBuilder appendName(Object builder, String value) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend(), 1, "", "", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeAppend() {
        Class<?>[] parameters = {Object.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 26. It has the same type as the other append helpers and its own cached site.
     */
    private static StringBuilder appendPart(Object builder, String value) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend(), 1, "", "", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 27. It receives packageVersion in getNMSClass, so it runs after that field is set.
     */
    private static StringBuilder appendVersion(Object builder, String value) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend(), 1, "", "", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 28. It is called first in the nesting, on the newly created StringBuilder.
     */
    private static StringBuilder appendPrefix(Object builder, String value) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend(), 1, "", "", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 29 is the highest index in use. A new helper needs a larger array in Linkage.
     */
    private static void logError(Object target) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidObject(), 1, "", "", ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Holds one link outcome: either a resolved value with a null error, or a null value with the
     * LinkageError to rethrow.
     */
    private static final class Linkage {
        /**
         * Thirty slots cover indexes 0 through 29. Each slot starts null, which marks it as not
         * yet linked.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(30);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int index, Object value, LinkageError error) {
            // The new entry is installed only if the slot is still null. A thread that loses the
            // race discards its entry and returns the winner, so each index holds one outcome for
            // good.
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        Object get() {
            // The same error instance is thrown on every call, so its stack trace is the one from
            // the first failed link.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object link(MethodHandle target, Object... args) {
            try {
                // Invokes the bootstrap with the helper's seven arguments, so args[2] is the
                // MethodType.
                Object result = target.invokeWithArguments(args);
                // A ClassCastException or WrongMethodTypeException thrown here is caught by the
                // Throwable clause below and wrapped in BootstrapMethodError. That is a
                // LinkageError, so the helpers cache it.
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The exact type check guarantees the later invokeExact in the helper matches. For
                // example, split requires (Object,String)String[].
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                // Errors, including LinkageError, pass through unwrapped so the helper can cache
                // them.
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle target, Object... args) {
            try {
                // The target must take at least two parameters, and the first must be
                // MethodHandles.Lookup. Otherwise BootstrapMethodError is thrown before invoking.
                if (target.type().parameterCount() < 2 || target.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The target's result goes through an identity handle for the class in args[2], so
                // the invoke call converts it to that class or throws.
                return MethodHandles.identity((Class<?>) args[2]).invoke(target.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Returns the cause directly when it is already a LinkageError. Otherwise builds a
         * matching error type carrying the exception's message.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }

            LinkageError result = new IncompatibleClassChangeError(exception.getMessage());
            // Each later check overwrites the default, so an IllegalAccessException becomes
            // IllegalAccessError. Any other subtype keeps IncompatibleClassChangeError.
            if (exception instanceof IllegalAccessException) {
                result = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(exception.getMessage());
            }
            // The exception itself becomes the cause only when it has none. For example, a
            // NoSuchMethodException with no cause yields a NoSuchMethodError whose cause is that
            // exception.
            if (exception.getCause() == null) {
                result.initCause(exception);
            } else {
                result.initCause(exception.getCause());
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // T is inferred as RuntimeException at each call site, so a checked throwable is
            // rethrown without being declared. The method never returns, and its return type only
            // lets callers write throw.
            throw (T) throwable;
        }
    }
}
