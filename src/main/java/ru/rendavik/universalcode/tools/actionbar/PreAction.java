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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.Server;
import org.bukkit.entity.Player;

import ru.rendavik.universalcode.commands.ExecuteCode$ExecuteCode;
import ru.rendavik.universalcode.commands.ExecuteCode$ExecuteCode$LegacyPreAction;

public class PreAction {
    // Segment taken from the package name of the running server implementation
    private String packageVersion;

    public PreAction(Player player, String message) throws ClassNotFoundException {
        packageVersion = split(replace(asString(getPackage(asClass(getServer()))),
                ExecuteCode$ExecuteCode$LegacyPreAction._____6("", -1561217757),
                ExecuteCode$ExecuteCode$LegacyPreAction._____6("", -1854764864)),
                ExecuteCode$ExecuteCode$LegacyPreAction._____6("", -868084237))[3];
        try {
            Constructor<?> componentConstructor =
                    getConstructor(getNMSClass(ExecuteCode$ExecuteCode$LegacyPreAction._____6("", 1477823229)),
                            new Class<?>[] {String.class});
            Object component =
                    newInstance(componentConstructor, new Object[] {message});
            Object messageType =
                    readField(getDeclaredField(getNMSClass(ExecuteCode$ExecuteCode$LegacyPreAction._____6("", 443452179)),
                            ExecuteCode$ExecuteCode$LegacyPreAction._____6("", -795362080)), null);
            Class<?> packetClass = getNMSClass(ExecuteCode$ExecuteCode$LegacyPreAction._____6("", 291881534));
            Constructor<?> packetConstructor = findConstructor(packetClass, new Class<?>[] {
                    getNMSClass(ExecuteCode$ExecuteCode$LegacyPreAction._____6("", 1570438564)),
                    getNMSClass(ExecuteCode$ExecuteCode$LegacyPreAction._____6("", -2092153929)),
                    forName(ExecuteCode$ExecuteCode$LegacyPreAction._____6("", -2095918532))});
            Object packet = newObject(packetConstructor, new Object[] {
                    component,
                    messageType,
                    getUuid(player)});
            Method handleMethod = getMethod(getClassOf(player),
                    ExecuteCode$ExecuteCode$LegacyPreAction._____6("", 1667629670), new Class<?>[0]);
            Object handle = invoke(handleMethod, player, new Object[0]);
            Field connectionField = findField(getObjectClass(handle),
                    ExecuteCode$ExecuteCode$LegacyPreAction._____6("", 1084844913));
            Object connection = getFieldValue(connectionField, handle);
            Method sendMethod = findMethod(classOf(connection),
                    ExecuteCode$ExecuteCode$LegacyPreAction._____6("", 1738382231),
                    new Class<?>[] {getNMSClass(ExecuteCode$ExecuteCode$LegacyPreAction._____6("", -1741270943))});
            invokeMethod(sendMethod, connection, new Object[] {packet});
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException | NoSuchFieldException e) {
            printStackTrace(e);
        }
    }

    private Class<?> getNMSClass(final String name) throws ClassNotFoundException {
        try {
            return loadClass(builderToString(appendName(appendSeparator(appendVersion(appendPrefix(new StringBuilder(), ExecuteCode$ExecuteCode$LegacyPreAction._____6("", -1164196189)), packageVersion), ExecuteCode$ExecuteCode$LegacyPreAction._____6("", 886788423)), name)));
        } catch (ClassNotFoundException e) {
            reportError(e);
            throw e;
        }
    }

    // Caches each linked call site, or the error raised while linking it, per slot
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(32);
        final Object value;
        final LinkageError error;
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }
        Object get() {
            if (error != null)
                throw error;
            return value;
        }
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite))
                    throw new ClassCastException();
                CallSite cs = (CallSite) made;
                if (!cs.getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return cs;
            } catch (Error err) {
                throw err;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error err) {
                throw err;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError)
                return (LinkageError) cause.getCause();
            LinkageError err = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException)
                err = new IllegalAccessError(cause.getMessage());
            if (cause instanceof NoSuchMethodException)
                err = new NoSuchMethodError(cause.getMessage());
            if (cause instanceof NoSuchFieldException)
                err = new NoSuchFieldError(cause.getMessage());
            err.initCause(cause.getCause() == null ? cause : cause.getCause());
            return err;
        }
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
    private static String[] split(Object target, String regex) {
        Linkage site = Linkage.cells.get(0);
        if (site == null) try {
            site = Linkage.keep(0, Linkage.site(bootstrap(), MethodHandles.lookup(), "", splitType(), 1, "", "", ""), null);
        } catch (LinkageError err) {
            site = Linkage.keep(0, null, err);
        }
        try {
            return (String[]) ((CallSite) site.get()).getTarget().invokeExact(target, regex);
        } catch (Throwable e) { throw Linkage.<RuntimeException>pass(e); }
    }
    private static MethodHandle bootstrap() {
        Linkage site = Linkage.cells.get(1);
        if (site == null) try {
            site = Linkage.keep(1, MethodHandles.lookup().findStatic(ExecuteCode$ExecuteCode.class, "", bootstrapType()), null);
        } catch (ReflectiveOperationException err) {
            site = Linkage.keep(1, null, Linkage.failure(err));
        } catch (LinkageError err) {
            site = Linkage.keep(1, null, err);
        }
        return (MethodHandle) site.get();
    }
    private static MethodType bootstrapType() {
        Class<?>[] pt = {Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, pt);
    }
    private static MethodType splitType() {
        Class<?>[] pt = {Object.class, String.class};
        return MethodType.methodType(String[].class, pt);
    }
    private static String replace(Object target, CharSequence search, CharSequence replacement) {
        Linkage site = Linkage.cells.get(2);
        if (site == null) try {
            site = Linkage.keep(2, Linkage.site(bootstrap(), MethodHandles.lookup(), "", replaceType(), 1, "", "", ""), null);
        } catch (LinkageError err) {
            site = Linkage.keep(2, null, err);
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(target, search, replacement);
        } catch (Throwable e) { throw Linkage.<RuntimeException>pass(e); }
    }
    private static MethodType replaceType() {
        Class<?>[] pt = {Object.class, CharSequence.class, CharSequence.class};
        return MethodType.methodType(String.class, pt);
    }
    private static String asString(Object target) {
        Linkage site = Linkage.cells.get(3);
        if (site == null) try {
            site = Linkage.keep(3, Linkage.site(bootstrap(), MethodHandles.lookup(), "", stringType(), 1, "", "", ""), null);
        } catch (LinkageError err) {
            site = Linkage.keep(3, null, err);
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(target);
        } catch (Throwable e) { throw Linkage.<RuntimeException>pass(e); }
    }
    private static MethodType stringType() {
        Class<?>[] pt = {Object.class};
        return MethodType.methodType(String.class, pt);
    }
    private static Package getPackage(Object target) {
        Linkage site = Linkage.cells.get(4);
        if (site == null) try {
            site = Linkage.keep(4, Linkage.site(bootstrap(), MethodHandles.lookup(), "", packageType(), 1, "", "", ""), null);
        } catch (LinkageError err) {
            site = Linkage.keep(4, null, err);
        }
        try {
            return (Package) ((CallSite) site.get()).getTarget().invokeExact(target);
        } catch (Throwable e) { throw Linkage.<RuntimeException>pass(e); }
    }
    private static MethodType packageType() {
        Class<?>[] pt = {Object.class};
        return MethodType.methodType(Package.class, pt);
    }
    private static Class asClass(Object target) {
        Linkage site = Linkage.cells.get(5);
        if (site == null) try {
            site = Linkage.keep(5, Linkage.site(bootstrap(), MethodHandles.lookup(), "", classType(), 1, "", "", ""), null);
        } catch (LinkageError err) {
            site = Linkage.keep(5, null, err);
        }
        try {
            return (Class) ((CallSite) site.get()).getTarget().invokeExact(target);
        } catch (Throwable e) { throw Linkage.<RuntimeException>pass(e); }
    }
    private static MethodType classType() {
        Class<?>[] pt = {Object.class};
        return MethodType.methodType(Class.class, pt);
    }
    private static Server getServer() {
        Linkage site = Linkage.cells.get(6);
        if (site == null) try {
            site = Linkage.keep(6, Linkage.site(bootstrap(), MethodHandles.lookup(), "", serverType(), 0, "", "", ""), null);
        } catch (LinkageError err) {
            site = Linkage.keep(6, null, err);
        }
        try {
            return (Server) ((CallSite) site.get()).getTarget().invokeExact();
        } catch (Throwable e) { throw Linkage.<RuntimeException>pass(e); }
    }
    private static MethodType serverType() {
        Class<?>[] pt = {};
        return MethodType.methodType(Server.class, pt);
    }
    private static Constructor getConstructor(Object type, Class<?>[] parameterTypes) throws NoSuchMethodException {
        Linkage site = Linkage.cells.get(7);
        if (site == null) try {
            site = Linkage.keep(7, Linkage.site(bootstrap(), MethodHandles.lookup(), "", constructorType(), 1, "", "", ""), null);
        } catch (LinkageError err) {
            site = Linkage.keep(7, null, err);
        }
        try {
            return (Constructor) ((CallSite) site.get()).getTarget().invokeExact(type, parameterTypes);
        } catch (Throwable e) { throw Linkage.<RuntimeException>pass(e); }
    }
    private static MethodType constructorType() {
        Class<?>[] pt = {Object.class, Class[].class};
        return MethodType.methodType(Constructor.class, pt);
    }
    private static Object newInstance(Object constructor, Object[] args)
            throws InstantiationException, IllegalAccessException, InvocationTargetException {
        Linkage site = Linkage.cells.get(8);
        if (site == null) try {
            site = Linkage.keep(8, Linkage.site(bootstrap(), MethodHandles.lookup(), "", objectArrayType(), 1, "", "", ""), null);
        } catch (LinkageError err) {
            site = Linkage.keep(8, null, err);
        }
        try {
            return ((CallSite) site.get()).getTarget().invokeExact(constructor, args);
        } catch (Throwable e) { throw Linkage.<RuntimeException>pass(e); }
    }
    private static MethodType objectArrayType() {
        Class<?>[] pt = {Object.class, Object[].class};
        return MethodType.methodType(Object.class, pt);
    }
    private static Object readField(Object field, Object owner) throws IllegalAccessException {
        Linkage site = Linkage.cells.get(9);
        if (site == null) try {
            site = Linkage.keep(9, Linkage.site(bootstrap(), MethodHandles.lookup(), "", objectPairType(), 1, "", "", ""), null);
        } catch (LinkageError err) {
            site = Linkage.keep(9, null, err);
        }
        try {
            return ((CallSite) site.get()).getTarget().invokeExact(field, owner);
        } catch (Throwable e) { throw Linkage.<RuntimeException>pass(e); }
    }
    private static MethodType objectPairType() {
        Class<?>[] pt = {Object.class, Object.class};
        return MethodType.methodType(Object.class, pt);
    }
    private static Field getDeclaredField(Object type, String name) throws NoSuchFieldException {
        Linkage site = Linkage.cells.get(10);
        if (site == null) try {
            site = Linkage.keep(10, Linkage.site(bootstrap(), MethodHandles.lookup(), "", fieldLookupType(), 1, "", "", ""), null);
        } catch (LinkageError err) {
            site = Linkage.keep(10, null, err);
        }
        try {
            return (Field) ((CallSite) site.get()).getTarget().invokeExact(type, name);
        } catch (Throwable e) { throw Linkage.<RuntimeException>pass(e); }
    }
    private static MethodType fieldLookupType() {
        Class<?>[] pt = {Object.class, String.class};
        return MethodType.methodType(Field.class, pt);
    }
    private static Class forName(String target) throws ClassNotFoundException {
        Linkage site = Linkage.cells.get(11);
        if (site == null) try {
            site = Linkage.keep(11, Linkage.site(bootstrap(), MethodHandles.lookup(), "", forNameType(), 0, "", "", ""), null);
        } catch (LinkageError err) {
            site = Linkage.keep(11, null, err);
        }
        try {
            return (Class) ((CallSite) site.get()).getTarget().invokeExact(target);
        } catch (Throwable e) { throw Linkage.<RuntimeException>pass(e); }
    }
    private static MethodType forNameType() {
        Class<?>[] pt = {String.class};
        return MethodType.methodType(Class.class, pt);
    }
    private static Constructor findConstructor(Object type, Class<?>[] parameterTypes) throws NoSuchMethodException {
        Linkage site = Linkage.cells.get(12);
        if (site == null) try {
            site = Linkage.keep(12, Linkage.site(bootstrap(), MethodHandles.lookup(), "", constructorType(), 1, "", "", ""), null);
        } catch (LinkageError err) {
            site = Linkage.keep(12, null, err);
        }
        try {
            return (Constructor) ((CallSite) site.get()).getTarget().invokeExact(type, parameterTypes);
        } catch (Throwable e) { throw Linkage.<RuntimeException>pass(e); }
    }
    private static UUID getUuid(Object target) {
        Linkage site = Linkage.cells.get(13);
        if (site == null) try {
            site = Linkage.keep(13, Linkage.site(bootstrap(), MethodHandles.lookup(), "", uuidType(), 1, "", "", ""), null);
        } catch (LinkageError err) {
            site = Linkage.keep(13, null, err);
        }
        try {
            return (UUID) ((CallSite) site.get()).getTarget().invokeExact(target);
        } catch (Throwable e) { throw Linkage.<RuntimeException>pass(e); }
    }
    private static MethodType uuidType() {
        Class<?>[] pt = {Object.class};
        return MethodType.methodType(UUID.class, pt);
    }
    private static Object newObject(Object constructor, Object[] args)
            throws InstantiationException, IllegalAccessException, InvocationTargetException {
        Linkage site = Linkage.cells.get(14);
        if (site == null) try {
            site = Linkage.keep(14, Linkage.site(bootstrap(), MethodHandles.lookup(), "", objectArrayType(), 1, "", "", ""), null);
        } catch (LinkageError err) {
            site = Linkage.keep(14, null, err);
        }
        try {
            return ((CallSite) site.get()).getTarget().invokeExact(constructor, args);
        } catch (Throwable e) { throw Linkage.<RuntimeException>pass(e); }
    }
    private static Object invoke(Object method, Object owner, Object[] args)
            throws IllegalAccessException, InvocationTargetException {
        Linkage site = Linkage.cells.get(15);
        if (site == null) try {
            site = Linkage.keep(15, Linkage.site(bootstrap(), MethodHandles.lookup(), "", invokeType(), 1, "", "", ""), null);
        } catch (LinkageError err) {
            site = Linkage.keep(15, null, err);
        }
        try {
            return ((CallSite) site.get()).getTarget().invokeExact(method, owner, args);
        } catch (Throwable e) { throw Linkage.<RuntimeException>pass(e); }
    }
    private static MethodType invokeType() {
        Class<?>[] pt = {Object.class, Object.class, Object[].class};
        return MethodType.methodType(Object.class, pt);
    }
    private static Method getMethod(Object type, String name, Class<?>[] parameterTypes) throws NoSuchMethodException {
        Linkage site = Linkage.cells.get(16);
        if (site == null) try {
            site = Linkage.keep(16, Linkage.site(bootstrap(), MethodHandles.lookup(), "", methodLookupType(), 1, "", "", ""), null);
        } catch (LinkageError err) {
            site = Linkage.keep(16, null, err);
        }
        try {
            return (Method) ((CallSite) site.get()).getTarget().invokeExact(type, name, parameterTypes);
        } catch (Throwable e) { throw Linkage.<RuntimeException>pass(e); }
    }
    private static MethodType methodLookupType() {
        Class<?>[] pt = {Object.class, String.class, Class[].class};
        return MethodType.methodType(Method.class, pt);
    }
    private static Class getClassOf(Object target) {
        Linkage site = Linkage.cells.get(17);
        if (site == null) try {
            site = Linkage.keep(17, Linkage.site(bootstrap(), MethodHandles.lookup(), "", classType(), 1, "", "", ""), null);
        } catch (LinkageError err) {
            site = Linkage.keep(17, null, err);
        }
        try {
            return (Class) ((CallSite) site.get()).getTarget().invokeExact(target);
        } catch (Throwable e) { throw Linkage.<RuntimeException>pass(e); }
    }
    private static Object getFieldValue(Object field, Object owner) throws IllegalAccessException {
        Linkage site = Linkage.cells.get(18);
        if (site == null) try {
            site = Linkage.keep(18, Linkage.site(bootstrap(), MethodHandles.lookup(), "", objectPairType(), 1, "", "", ""), null);
        } catch (LinkageError err) {
            site = Linkage.keep(18, null, err);
        }
        try {
            return ((CallSite) site.get()).getTarget().invokeExact(field, owner);
        } catch (Throwable e) { throw Linkage.<RuntimeException>pass(e); }
    }
    private static Field findField(Object type, String name) throws NoSuchFieldException {
        Linkage site = Linkage.cells.get(19);
        if (site == null) try {
            site = Linkage.keep(19, Linkage.site(bootstrap(), MethodHandles.lookup(), "", fieldLookupType(), 1, "", "", ""), null);
        } catch (LinkageError err) {
            site = Linkage.keep(19, null, err);
        }
        try {
            return (Field) ((CallSite) site.get()).getTarget().invokeExact(type, name);
        } catch (Throwable e) { throw Linkage.<RuntimeException>pass(e); }
    }
    private static Class getObjectClass(Object target) {
        Linkage site = Linkage.cells.get(20);
        if (site == null) try {
            site = Linkage.keep(20, Linkage.site(bootstrap(), MethodHandles.lookup(), "", classType(), 1, "", "", ""), null);
        } catch (LinkageError err) {
            site = Linkage.keep(20, null, err);
        }
        try {
            return (Class) ((CallSite) site.get()).getTarget().invokeExact(target);
        } catch (Throwable e) { throw Linkage.<RuntimeException>pass(e); }
    }
    private static Class classOf(Object target) {
        Linkage site = Linkage.cells.get(21);
        if (site == null) try {
            site = Linkage.keep(21, Linkage.site(bootstrap(), MethodHandles.lookup(), "", classType(), 1, "", "", ""), null);
        } catch (LinkageError err) {
            site = Linkage.keep(21, null, err);
        }
        try {
            return (Class) ((CallSite) site.get()).getTarget().invokeExact(target);
        } catch (Throwable e) { throw Linkage.<RuntimeException>pass(e); }
    }
    private static Method findMethod(Object type, String name, Class<?>[] parameterTypes) throws NoSuchMethodException {
        Linkage site = Linkage.cells.get(22);
        if (site == null) try {
            site = Linkage.keep(22, Linkage.site(bootstrap(), MethodHandles.lookup(), "", methodLookupType(), 1, "", "", ""), null);
        } catch (LinkageError err) {
            site = Linkage.keep(22, null, err);
        }
        try {
            return (Method) ((CallSite) site.get()).getTarget().invokeExact(type, name, parameterTypes);
        } catch (Throwable e) { throw Linkage.<RuntimeException>pass(e); }
    }
    private static Object invokeMethod(Object method, Object owner, Object[] args)
            throws IllegalAccessException, InvocationTargetException {
        Linkage site = Linkage.cells.get(23);
        if (site == null) try {
            site = Linkage.keep(23, Linkage.site(bootstrap(), MethodHandles.lookup(), "", invokeType(), 1, "", "", ""), null);
        } catch (LinkageError err) {
            site = Linkage.keep(23, null, err);
        }
        try {
            return ((CallSite) site.get()).getTarget().invokeExact(method, owner, args);
        } catch (Throwable e) { throw Linkage.<RuntimeException>pass(e); }
    }
    private static void printStackTrace(Object target) {
        Linkage site = Linkage.cells.get(24);
        if (site == null) try {
            site = Linkage.keep(24, Linkage.site(bootstrap(), MethodHandles.lookup(), "", voidObjectType(), 1, "", "", ""), null);
        } catch (LinkageError err) {
            site = Linkage.keep(24, null, err);
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(target);
        } catch (Throwable e) { throw Linkage.<RuntimeException>pass(e); }
    }
    private static MethodType voidObjectType() {
        Class<?>[] pt = {Object.class};
        return MethodType.methodType(void.class, pt);
    }
    private static Class loadClass(String target) throws ClassNotFoundException {
        Linkage site = Linkage.cells.get(25);
        if (site == null) try {
            site = Linkage.keep(25, Linkage.site(bootstrap(), MethodHandles.lookup(), "", forNameType(), 0, "", "", ""), null);
        } catch (LinkageError err) {
            site = Linkage.keep(25, null, err);
        }
        try {
            return (Class) ((CallSite) site.get()).getTarget().invokeExact(target);
        } catch (Throwable e) { throw Linkage.<RuntimeException>pass(e); }
    }
    private static String builderToString(Object target) {
        Linkage site = Linkage.cells.get(26);
        if (site == null) try {
            site = Linkage.keep(26, Linkage.site(bootstrap(), MethodHandles.lookup(), "", stringType(), 1, "", "", ""), null);
        } catch (LinkageError err) {
            site = Linkage.keep(26, null, err);
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(target);
        } catch (Throwable e) { throw Linkage.<RuntimeException>pass(e); }
    }
    private static StringBuilder appendName(Object builder, String value) {
        Linkage site = Linkage.cells.get(27);
        if (site == null) try {
            site = Linkage.keep(27, Linkage.site(bootstrap(), MethodHandles.lookup(), "", appendType(), 1, "", "", ""), null);
        } catch (LinkageError err) {
            site = Linkage.keep(27, null, err);
        }
        try {
            return (StringBuilder) ((CallSite) site.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable e) { throw Linkage.<RuntimeException>pass(e); }
    }
    private static MethodType appendType() {
        Class<?>[] pt = {Object.class, String.class};
        return MethodType.methodType(StringBuilder.class, pt);
    }
    private static StringBuilder appendSeparator(Object builder, String value) {
        Linkage site = Linkage.cells.get(28);
        if (site == null) try {
            site = Linkage.keep(28, Linkage.site(bootstrap(), MethodHandles.lookup(), "", appendType(), 1, "", "", ""), null);
        } catch (LinkageError err) {
            site = Linkage.keep(28, null, err);
        }
        try {
            return (StringBuilder) ((CallSite) site.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable e) { throw Linkage.<RuntimeException>pass(e); }
    }
    private static StringBuilder appendVersion(Object builder, String value) {
        Linkage site = Linkage.cells.get(29);
        if (site == null) try {
            site = Linkage.keep(29, Linkage.site(bootstrap(), MethodHandles.lookup(), "", appendType(), 1, "", "", ""), null);
        } catch (LinkageError err) {
            site = Linkage.keep(29, null, err);
        }
        try {
            return (StringBuilder) ((CallSite) site.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable e) { throw Linkage.<RuntimeException>pass(e); }
    }
    private static StringBuilder appendPrefix(Object builder, String value) {
        Linkage site = Linkage.cells.get(30);
        if (site == null) try {
            site = Linkage.keep(30, Linkage.site(bootstrap(), MethodHandles.lookup(), "", appendType(), 1, "", "", ""), null);
        } catch (LinkageError err) {
            site = Linkage.keep(30, null, err);
        }
        try {
            return (StringBuilder) ((CallSite) site.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable e) { throw Linkage.<RuntimeException>pass(e); }
    }
    private static void reportError(Object target) {
        Linkage site = Linkage.cells.get(31);
        if (site == null) try {
            site = Linkage.keep(31, Linkage.site(bootstrap(), MethodHandles.lookup(), "", voidObjectType(), 1, "", "", ""), null);
        } catch (LinkageError err) {
            site = Linkage.keep(31, null, err);
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(target);
        } catch (Throwable e) { throw Linkage.<RuntimeException>pass(e); }
    }
}
