/*
 * Builds the plugin's list of Code entries from its configuration, and finds entries in that list
 * by name. loadCodes walks the keys of one configuration section and creates a Code for each key
 * name. It fills six of the Code's values from text built as prefix + name + suffix, passes a
 * similar string to logLine, and then hands the Code to addCode along with the shared codes list.
 * getCode later searches that list for an entry whose name equals a given string. Every library
 * call goes through a private helper that links a CallSite once and caches it in its own numbered
 * slot of Linkage.cells, so each helper's slot and MethodType must match its own parameter and
 * return types.
 */
package ru.rendavik.universalcode;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

import ru.rendavik.universalcode.commands.ExecuteCode$ExecuteCode;
import ru.rendavik.universalcode.commands.ExecuteCode$ExecuteCode$LegacyPreAction;

/**
 * All state is static: the codes list and the Linkage cache. Every caller therefore shares one set
 * of loaded codes, and instances hold nothing.
 */
public class Codes {

    /**
     * Read and written only through loadCodes and getCode. loadCodes never clears it before
     * adding, and getCode searches it in list order, so with repeated names the earliest added
     * entry is the one a first-match lookup reaches.
     */
    private static List<Code> codes = new ArrayList<>();

    public Codes() {
    }

    /**
     * codes starts empty, so getCode can find nothing until this has run. A throwable from any
     * helper stops the loop at that key: Codes already handed to addCode stay, and later keys are
     * not loaded.
     */
    public static void loadCodes() {
        // The arguments run inside-out: getConfig is called first, then getConfigurationSection
        // with a string from _____6, then getKeys with false, and finally iterator over that
        // result.
        Iterator iterator = iterator(getKeys(getConfigurationSection(getConfig(), ExecuteCode$ExecuteCode$LegacyPreAction._____6("", -739330950)), false));

        // The break is the only way out of this loop, so an empty key set returns at once and
        // leaves codes unchanged.
        do {
            if (!hasNext(iterator)) {
                break;
            }
            // Each key is cast to String, so an element of any other type throws
            // ClassCastException here and ends the load.
            String name = (String) next(iterator);
            // The Code gets only its name here. The six setters below run before addCode, so if
            // any of them throws, this Code never reaches the list.
            Code code = new Code(name);

            // Java evaluates these nested calls inside-out. appendC receives the empty builder and
            // the first _____6 string, appendB adds name, appendA adds the second string, and
            // textA turns the builder into a String. parseNumberA then yields the int that
            // setNumberA stores. For a key x, the built text is first + x + second.
            setNumberA(code, parseNumberA(textA(appendA(appendB(appendC(new StringBuilder(), ExecuteCode$ExecuteCode$LegacyPreAction._____6("", 1803051966)), name), ExecuteCode$ExecuteCode$LegacyPreAction._____6("", -127502882)))));
            // This is the same build as above, but with its own slots and its own pair of _____6
            // strings around the same name, so setNumberB gets a separately derived int.
            setNumberB(code, parseNumberB(textB(appendD(appendE(appendF(new StringBuilder(), ExecuteCode$ExecuteCode$LegacyPreAction._____6("", 978152839)), name), ExecuteCode$ExecuteCode$LegacyPreAction._____6("", -1680256988)))));
            // Here the built text passes through textC and then splitList, so setList receives a
            // List rather than a number.
            setList(code, splitList(textC(appendG(appendH(appendI(new StringBuilder(), ExecuteCode$ExecuteCode$LegacyPreAction._____6("", -1657959299)), name), ExecuteCode$ExecuteCode$LegacyPreAction._____6("", 165934745)))));
            // String values take two steps after the builder: textE turns the builder into a
            // String, and textD maps that String to the value setTextA stores.
            setTextA(code, textD(textE(appendJ(appendK(appendL(new StringBuilder(), ExecuteCode$ExecuteCode$LegacyPreAction._____6("", -385973943)), name), ExecuteCode$ExecuteCode$LegacyPreAction._____6("", 1914600874)))));
            // This mirrors the setTextA chain using slots 31 to 36 and feeds setTextB.
            setTextB(code, textF(textG(appendM(appendN(appendO(new StringBuilder(), ExecuteCode$ExecuteCode$LegacyPreAction._____6("", 1829960063)), name), ExecuteCode$ExecuteCode$LegacyPreAction._____6("", 1932102159)))));
            // This mirrors the same chain using slots 37 to 42 and feeds setTextC.
            setTextC(code, textH(textI(appendP(appendQ(appendR(new StringBuilder(), ExecuteCode$ExecuteCode$LegacyPreAction._____6("", 1648535205)), name), ExecuteCode$ExecuteCode$LegacyPreAction._____6("", 1723644250)))));
            // The logLine text is built around name in the same way but is passed on with no
            // String-to-String step. It runs after all six setters, so it is reached only for a
            // Code whose setters all returned.
            logLine(textJ(appendS(appendT(appendU(new StringBuilder(), ExecuteCode$ExecuteCode$LegacyPreAction._____6("", 1907744581)), name), ExecuteCode$ExecuteCode$LegacyPreAction._____6("", -745382065))));
            // addCode runs last, receiving codes first and the new Code second. Its boolean result
            // is discarded.
            addCode(codes, code);
        }
        while (true);

    }

    /**
     * Streams codes through filter with matchesName, takes findFirst, and passes null as orElse's
     * second argument, so callers should be ready for a null result when no name matches. When
     * names repeat, only one entry comes back.
     */
    public static Code getCode(String s) {
        // The lambda casts each element to Code before matchesName sees it, so a non-Code element
        // in codes would throw ClassCastException here.
        return (Code) orElse(findFirst(filter(stream(codes), c -> matchesName(s, (Code) c))), null);
    }

    /**
     * Passes the Code's name, read through getName, as the first argument to equalsValue and s as
     * the second.
     */
    private static boolean matchesName(String s, Code code) {
        return equalsValue(getName(code), s);
    }

    /**
     * Every helper below follows one pattern. It reads its slot in Linkage.cells, links a CallSite
     * through bootstrapHandle and site on first use, caches the result with keep, and then calls
     * the site's target with invokeExact. This helper uses slot 0 and the type (Object)Iterator.
     */
    private static Iterator iterator(Object obj) {
        // A non-null cell means linking already happened, with either a CallSite or a stored error
        // as the outcome.
        Linkage linkage = Linkage.cells.get(0);
        // Two threads may both see null here and both link. keep stores only the first result, and
        // both threads then use that one.
        if (linkage == null) {
            try {
                // site rejects any CallSite whose target type is not exactly iteratorType, because
                // invokeExact below depends on that exact match.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", iteratorType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                // A failed link is cached as well, so every later call rethrows this same error
                // instead of trying to link again.
                linkage = Linkage.keep(0, null, linkageerror);
            }
        }
        try {
            // invokeExact needs the call's static types to equal the target type exactly: one
            // Object argument and an Iterator result. Changing either side without changing
            // iteratorType makes the call throw WrongMethodTypeException.
            return (Iterator) ((CallSite) linkage.get()).getTarget().invokeExact(obj);
        } catch (Throwable throwable) {
            // linkage.get() sits inside this try, so a cached LinkageError also leaves through
            // pass, unchanged. pass also lets checked exceptions from the target escape a method
            // that declares none.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Finds the static method on ExecuteCode$ExecuteCode once and caches it in slot 1. Unlike the
     * other slots, slot 1 holds a MethodHandle, not a CallSite. Every other helper calls this
     * during its own first link.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                // findStatic matches only a method whose type equals bootstrapType exactly: seven
                // Object parameters and an Object result.
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(ExecuteCode$ExecuteCode.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveoperationexception) {
                // failure turns reflective exceptions into a matching LinkageError, so every error
                // stored in cells is a LinkageError that get can throw without a checked
                // declaration.
                linkage = Linkage.keep(1, null, Linkage.failure(reflectiveoperationexception));
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(1, null, linkageerror);
            }
        }
        // If slot 1 holds an error, get throws it here. The calling helper's catch of LinkageError
        // then caches that error in its own slot too, for example slot 0 for iterator.
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        // The seven Object parameters line up with the seven values each helper passes to site:
        // the lookup, a string, the MethodType, an int, and three more strings.
        return MethodType.methodType(Object.class, new Class<?>[]{Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class});
    }

    private static MethodType iteratorType() {
        // Target type for slot 0: one Object in and an Iterator out.
        return MethodType.methodType(Iterator.class, new Class<?>[]{Object.class});
    }

    /**
     * Slot 2. The target takes an Object and a primitive boolean and returns a Set; loadCodes
     * passes false for the boolean.
     */
    private static Set getKeys(Object obj, boolean flag) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(2, null, linkageerror);
            }
        }
        try {
            // flag stays a primitive boolean in this call to match Boolean.TYPE in setType. A
            // boxed Boolean here would break the exact type match.
            return (Set) ((CallSite) linkage.get()).getTarget().invokeExact(obj, flag);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType setType() {
        // Boolean.TYPE is the class of primitive boolean, not java.lang.Boolean.
        return MethodType.methodType(Set.class, new Class<?>[]{Object.class, Boolean.TYPE});
    }

    /**
     * Slot 3: (Object, String) to ConfigurationSection. loadCodes passes getConfig's result and a
     * string from _____6.
     */
    private static ConfigurationSection getConfigurationSection(Object obj, String s) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", configSectionType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(3, null, linkageerror);
            }
        }
        try {
            return (ConfigurationSection) ((CallSite) linkage.get()).getTarget().invokeExact(obj, s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType configSectionType() {
        return MethodType.methodType(ConfigurationSection.class, new Class<?>[]{Object.class, String.class});
    }

    /**
     * Slot 4. This is the only helper whose target takes no arguments. Its FileConfiguration
     * result is where the key lookup in loadCodes begins.
     */
    private static FileConfiguration getConfig() {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", fileConfigType(), 0, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(4, null, linkageerror);
            }
        }
        try {
            // The call passes nothing, matching the empty parameter list of fileConfigType.
            return (FileConfiguration) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType fileConfigType() {
        // The empty parameter array means invokeExact must be called with no arguments.
        return MethodType.methodType(FileConfiguration.class, new Class<?>[0]);
    }

    /**
     * Slot 5. loadCodes stops its loop when this returns false.
     */
    private static boolean hasNext(Object obj) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(5, null, linkageerror);
            }
        }
        try {
            // Casting to boolean rather than Boolean keeps the call's return type primitive, as
            // invokeExact requires for Boolean.TYPE.
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(obj);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType booleanType() {
        return MethodType.methodType(Boolean.TYPE, new Class<?>[]{Object.class});
    }

    /**
     * Slot 6. It returns Object with no cast, so the call type already matches objectType, and the
     * cast to String happens in loadCodes.
     */
    private static Object next(Object obj) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(6, null, linkageerror);
            }
        }
        try {
            return ((CallSite) linkage.get()).getTarget().invokeExact(obj);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType objectType() {
        return MethodType.methodType(Object.class, new Class<?>[]{Object.class});
    }

    /**
     * Slot 7. The target returns void, so its invokeExact call stands alone as a statement;
     * assigning or casting the result would change the call type and break the exact match.
     */
    private static void setNumberA(Object obj, int i) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectIntType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(7, null, linkageerror);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(obj, i);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shared by setNumberA and setNumberB: an Object and a primitive int, with no result.
     */
    private static MethodType voidObjectIntType() {
        return MethodType.methodType(Void.TYPE, new Class<?>[]{Object.class, Integer.TYPE});
    }

    /**
     * Slot 8. Takes the built String and returns a primitive int that loadCodes passes straight to
     * setNumberA. Anything the target throws for text it cannot handle reaches loadCodes through
     * pass.
     */
    private static int parseNumberA(String s) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intStringType(), 0, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(8, null, linkageerror);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shared by parseNumberA and parseNumberB: a String in and a primitive int out.
     */
    private static MethodType intStringType() {
        return MethodType.methodType(Integer.TYPE, new Class<?>[]{String.class});
    }

    /**
     * Slot 9. It turns appendA's builder into a String. Because obj is declared as Object, the
     * call's static type is (Object)String even though a StringBuilder is passed.
     */
    private static String textA(Object obj) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringObjectType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(9, null, linkageerror);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(obj);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Used by textA, textB, textC, textE, textG, textI, textJ and getName, each in its own slot.
     */
    private static MethodType stringObjectType() {
        return MethodType.methodType(String.class, new Class<?>[]{Object.class});
    }

    /**
     * Slot 10. It returns a StringBuilder so the chain can continue. In the setNumberA chain it
     * adds the second _____6 string, which is the last piece.
     */
    private static StringBuilder appendA(Object obj, String s) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sbObjectStringType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(10, null, linkageerror);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(obj, s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shared by every append helper from appendA to appendU: the builder as Object, a String, and
     * a StringBuilder result.
     */
    private static MethodType sbObjectStringType() {
        return MethodType.methodType(StringBuilder.class, new Class<?>[]{Object.class, String.class});
    }

    /**
     * Slot 11. It places the key name between the two strings in the setNumberA chain.
     */
    private static StringBuilder appendB(Object obj, String s) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sbObjectStringType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(11, null, linkageerror);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(obj, s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 12. It runs first in that chain, on the fresh StringBuilder, with the first _____6
     * string.
     */
    private static StringBuilder appendC(Object obj, String s) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sbObjectStringType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(12, null, linkageerror);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(obj, s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 13. It has the same shape as setNumberA but its own slot, so the two sites are linked
     * and cached independently.
     */
    private static void setNumberB(Object obj, int i) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectIntType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(13, null, linkageerror);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(obj, i);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 14. It supplies the int for setNumberB.
     */
    private static int parseNumberB(String s) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intStringType(), 0, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(14, null, linkageerror);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 15. It converts appendD's builder into the String for parseNumberB.
     */
    private static String textB(Object obj) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringObjectType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(15, null, linkageerror);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(obj);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 16. It is the last append in the setNumberB chain, adding the second string.
     */
    private static StringBuilder appendD(Object obj, String s) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sbObjectStringType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(16, null, linkageerror);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(obj, s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 17. It adds the key name in the setNumberB chain.
     */
    private static StringBuilder appendE(Object obj, String s) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sbObjectStringType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(17, null, linkageerror);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(obj, s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 18. It is the first append on the fresh builder in the setNumberB chain.
     */
    private static StringBuilder appendF(Object obj, String s) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sbObjectStringType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(18, null, linkageerror);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(obj, s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 19. It stores splitList's result on the Code. Its target returns void, so the call has
     * no result.
     */
    private static void setList(Object obj, List list) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectListType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(19, null, linkageerror);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(obj, list);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * The declared List parameter lets setList pass splitList's raw List with no cast.
     */
    private static MethodType voidObjectListType() {
        return MethodType.methodType(Void.TYPE, new Class<?>[]{Object.class, List.class});
    }

    /**
     * Slot 20. The result cast must stay List to match listStringType for invokeExact.
     */
    private static List splitList(String s) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listStringType(), 0, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(20, null, linkageerror);
            }
        }
        try {
            return (List) ((CallSite) linkage.get()).getTarget().invokeExact(s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType listStringType() {
        return MethodType.methodType(List.class, new Class<?>[]{String.class});
    }

    /**
     * Slot 21. It converts appendG's builder into the String for splitList.
     */
    private static String textC(Object obj) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringObjectType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(21, null, linkageerror);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(obj);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 22. It is the last append in the setList chain.
     */
    private static StringBuilder appendG(Object obj, String s) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sbObjectStringType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(22, null, linkageerror);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(obj, s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 23. It adds the key name in the setList chain.
     */
    private static StringBuilder appendH(Object obj, String s) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sbObjectStringType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(23, null, linkageerror);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(obj, s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 24. It is the first append in the setList chain.
     */
    private static StringBuilder appendI(Object obj, String s) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sbObjectStringType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(24, null, linkageerror);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(obj, s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 25. It stores textD's String on the Code, with a void target.
     */
    private static void setTextA(Object obj, String s) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectStringType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(25, null, linkageerror);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(obj, s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shared by setTextA, setTextB and setTextC.
     */
    private static MethodType voidObjectStringType() {
        return MethodType.methodType(Void.TYPE, new Class<?>[]{Object.class, String.class});
    }

    /**
     * Slot 26. A String-to-String step between textE's output and setTextA.
     */
    private static String textD(String s) {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringStringType(), 0, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(26, null, linkageerror);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shared by textD, textF and textH.
     */
    private static MethodType stringStringType() {
        return MethodType.methodType(String.class, new Class<?>[]{String.class});
    }

    /**
     * Slot 27. It converts appendJ's builder into the String that textD receives.
     */
    private static String textE(Object obj) {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringObjectType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(27, null, linkageerror);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(obj);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 28. It is the last append in the setTextA chain.
     */
    private static StringBuilder appendJ(Object obj, String s) {
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sbObjectStringType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(28, null, linkageerror);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(obj, s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 29. It adds the key name in the setTextA chain.
     */
    private static StringBuilder appendK(Object obj, String s) {
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sbObjectStringType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(29, null, linkageerror);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(obj, s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 30. It is the first append in the setTextA chain.
     */
    private static StringBuilder appendL(Object obj, String s) {
        Linkage linkage = Linkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sbObjectStringType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(30, null, linkageerror);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(obj, s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 31. It stores textF's String on the Code.
     */
    private static void setTextB(Object obj, String s) {
        Linkage linkage = Linkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectStringType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(31, null, linkageerror);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(obj, s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 32. A String-to-String step feeding setTextB.
     */
    private static String textF(String s) {
        Linkage linkage = Linkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringStringType(), 0, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(32, null, linkageerror);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 33. It converts appendM's builder for textF.
     */
    private static String textG(Object obj) {
        Linkage linkage = Linkage.cells.get(33);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringObjectType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(33, null, linkageerror);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(obj);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 34. It is the last append in the setTextB chain.
     */
    private static StringBuilder appendM(Object obj, String s) {
        Linkage linkage = Linkage.cells.get(34);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sbObjectStringType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(34, null, linkageerror);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(obj, s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 35. It adds the key name in the setTextB chain.
     */
    private static StringBuilder appendN(Object obj, String s) {
        Linkage linkage = Linkage.cells.get(35);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sbObjectStringType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(35, null, linkageerror);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(obj, s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 36. It is the first append in the setTextB chain.
     */
    private static StringBuilder appendO(Object obj, String s) {
        Linkage linkage = Linkage.cells.get(36);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sbObjectStringType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(36, null, linkageerror);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(obj, s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 37. It stores textH's String on the Code.
     */
    private static void setTextC(Object obj, String s) {
        Linkage linkage = Linkage.cells.get(37);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectStringType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(37, null, linkageerror);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(obj, s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 38. A String-to-String step feeding setTextC.
     */
    private static String textH(String s) {
        Linkage linkage = Linkage.cells.get(38);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringStringType(), 0, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(38, null, linkageerror);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 39. It converts appendP's builder for textH.
     */
    private static String textI(Object obj) {
        Linkage linkage = Linkage.cells.get(39);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringObjectType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(39, null, linkageerror);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(obj);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 40. It is the last append in the setTextC chain.
     */
    private static StringBuilder appendP(Object obj, String s) {
        Linkage linkage = Linkage.cells.get(40);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sbObjectStringType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(40, null, linkageerror);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(obj, s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 41. It adds the key name in the setTextC chain.
     */
    private static StringBuilder appendQ(Object obj, String s) {
        Linkage linkage = Linkage.cells.get(41);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sbObjectStringType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(41, null, linkageerror);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(obj, s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 42. It is the first append in the setTextC chain.
     */
    private static StringBuilder appendR(Object obj, String s) {
        Linkage linkage = Linkage.cells.get(42);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sbObjectStringType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(42, null, linkageerror);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(obj, s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 43. It takes one String and returns nothing. loadCodes calls it once per key, after the
     * six setters and before addCode.
     */
    private static void logLine(String s) {
        Linkage linkage = Linkage.cells.get(43);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidStringType(), 0, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(43, null, linkageerror);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * This is the only void type here with a single String parameter.
     */
    private static MethodType voidStringType() {
        return MethodType.methodType(Void.TYPE, new Class<?>[]{String.class});
    }

    /**
     * Slot 44. It converts appendS's builder straight into logLine's argument.
     */
    private static String textJ(Object obj) {
        Linkage linkage = Linkage.cells.get(44);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringObjectType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(44, null, linkageerror);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(obj);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 45. It is the last append in the logLine chain.
     */
    private static StringBuilder appendS(Object obj, String s) {
        Linkage linkage = Linkage.cells.get(45);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sbObjectStringType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(45, null, linkageerror);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(obj, s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 46. It adds the key name in the logLine chain.
     */
    private static StringBuilder appendT(Object obj, String s) {
        Linkage linkage = Linkage.cells.get(46);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sbObjectStringType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(46, null, linkageerror);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(obj, s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 47. It is the first append in the logLine chain.
     */
    private static StringBuilder appendU(Object obj, String s) {
        Linkage linkage = Linkage.cells.get(47);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sbObjectStringType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(47, null, linkageerror);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(obj, s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 48: (Object, Object) to boolean. loadCodes passes codes first and the new Code second,
     * and ignores the result.
     */
    private static boolean addCode(Object obj, Object obj1) {
        Linkage linkage = Linkage.cells.get(48);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectsBooleanType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(48, null, linkageerror);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(obj, obj1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shared by addCode and equalsValue, each in its own slot.
     */
    private static MethodType objectsBooleanType() {
        return MethodType.methodType(Boolean.TYPE, new Class<?>[]{Object.class, Object.class});
    }

    /**
     * Slot 49. It returns Object with no cast, so getCode casts to Code; getCode supplies null as
     * the second argument.
     */
    private static Object orElse(Object obj, Object obj1) {
        Linkage linkage = Linkage.cells.get(49);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectsObjectType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(49, null, linkageerror);
            }
        }
        try {
            return ((CallSite) linkage.get()).getTarget().invokeExact(obj, obj1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType objectsObjectType() {
        return MethodType.methodType(Object.class, new Class<?>[]{Object.class, Object.class});
    }

    /**
     * Slot 50. It takes filter's Stream as Object and returns the Optional that orElse then
     * receives.
     */
    private static Optional findFirst(Object obj) {
        Linkage linkage = Linkage.cells.get(50);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", optionalType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(50, null, linkageerror);
            }
        }
        try {
            return (Optional) ((CallSite) linkage.get()).getTarget().invokeExact(obj);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType optionalType() {
        return MethodType.methodType(Optional.class, new Class<?>[]{Object.class});
    }

    /**
     * Slot 51. The Predicate keeps its own declared type in streamPredicateType; widening this
     * parameter to Object would break the exact match.
     */
    private static Stream filter(Object obj, Predicate predicate) {
        Linkage linkage = Linkage.cells.get(51);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", streamPredicateType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(51, null, linkageerror);
            }
        }
        try {
            return (Stream) ((CallSite) linkage.get()).getTarget().invokeExact(obj, predicate);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType streamPredicateType() {
        return MethodType.methodType(Stream.class, new Class<?>[]{Object.class, Predicate.class});
    }

    /**
     * Slot 52. It is the first step of getCode and is applied to the codes list.
     */
    private static Stream stream(Object obj) {
        Linkage linkage = Linkage.cells.get(52);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", streamType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(52, null, linkageerror);
            }
        }
        try {
            return (Stream) ((CallSite) linkage.get()).getTarget().invokeExact(obj);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType streamType() {
        return MethodType.methodType(Stream.class, new Class<?>[]{Object.class});
    }

    /**
     * Slot 53. It returns a primitive boolean to matchesName, with the Code's name as the first
     * argument and s as the second.
     */
    private static boolean equalsValue(Object obj, Object obj1) {
        Linkage linkage = Linkage.cells.get(53);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectsBooleanType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(53, null, linkageerror);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(obj, obj1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 54 is the last cell. The array holds 55, so a new helper needs both an unused index and
     * a larger array.
     */
    private static String getName(Object obj) {
        Linkage linkage = Linkage.cells.get(54);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringObjectType(), 1, "", "", ""), null);
            } catch (LinkageError linkageerror) {
                linkage = Linkage.keep(54, null, linkageerror);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(obj);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Caches each linked call site (or the error from linking it) once per slot
    private static final class Linkage {

        /**
         * Holds one cell per helper, indexed 0 to 54. Each cell is written at most once, through
         * keep's compareAndSet, and nothing here resets it, so a link result or error lasts while
         * this class stays loaded.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(55);
        /**
         * Holds a CallSite, except in slot 1, where it holds a MethodHandle; it is null whenever
         * error is set.
         */
        final Object value;
        /**
         * Non-null when linking failed; get throws it on every call.
         */
        final LinkageError error;

        Linkage(Object obj, LinkageError linkageerror) {
            this.value = obj;
            this.error = linkageerror;
        }

        /**
         * compareAndSet fills only an empty cell. When two threads race, the loser's Linkage is
         * dropped, and both get back the winner's, whether that holds a site or an error.
         */
        static Linkage keep(int i, Object obj, LinkageError linkageerror) {
            cells.compareAndSet(i, null, new Linkage(obj, linkageerror));
            return cells.get(i);
        }

        /**
         * Throws the stored LinkageError each time. Otherwise it returns value, which callers cast
         * to CallSite or MethodHandle according to their slot.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap handle with the seven values and checks the result before it is
         * cached. aobj[2] is the MethodType the helper asked for, and the site's target must have
         * exactly that type. For example, iterator passes iteratorType, so a site whose target
         * returns Object instead of Iterator is rejected.
         */
        static Object site(MethodHandle methodhandle, Object... aobj) {
            Object obj;
            try {
                // invokeWithArguments spreads the array, so the int arrives boxed as an Integer,
                // which fits the bootstrap's Object parameters.
                obj = methodhandle.invokeWithArguments(aobj);
                if (!(obj instanceof CallSite)) {
                    throw new ClassCastException();
                } else {
                    // MethodType.equals compares return and parameter types exactly, and no
                    // adaptation is tried.
                    if (!((CallSite) obj).getTarget().type().equals(aobj[2])) {
                        throw new WrongMethodTypeException();
                    } else {
                        return obj;
                    }
                }
            } catch (Error error) {
                // Errors pass through unwrapped. Every other throwable, including the
                // ClassCastException and WrongMethodTypeException above, becomes a
                // BootstrapMethodError, which is a LinkageError the helpers catch and cache.
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a handle with at least two parameters whose first parameter is
         * MethodHandles.Lookup; any other handle fails with a BootstrapMethodError that has no
         * cause.
         */
        static Object constant(MethodHandle methodhandle, Object... aobj) {
            Object obj;
            if (methodhandle.type().parameterCount() >= 2 && methodhandle.type().parameterType(0) == MethodHandles.Lookup.class) {
                try {
                    obj = methodhandle.invokeWithArguments(aobj);
                    // Sends the result through an identity handle typed with aobj[2], which must
                    // be a Class. invoke casts the value to that class, and a mismatch surfaces as
                    // a BootstrapMethodError.
                    return MethodHandles.identity((Class<?>) aobj[2]).invoke(obj);
                } catch (Error error) {
                    throw error;
                } catch (Throwable throwable) {
                    throw new BootstrapMethodError(throwable);
                }
            } else {
                throw new BootstrapMethodError();
            }
        }

        /**
         * Maps a reflective exception to a LinkageError. A LinkageError cause is returned as is.
         * Otherwise IncompatibleClassChangeError is the default, replaced by IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError according to the exception's type.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveoperationexception) {
            if (reflectiveoperationexception.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveoperationexception.getCause();
            } else {
                LinkageError linkageerror = new IncompatibleClassChangeError(reflectiveoperationexception.getMessage());
                if (reflectiveoperationexception instanceof IllegalAccessException) {
                    linkageerror = new IllegalAccessError(reflectiveoperationexception.getMessage());
                }
                if (reflectiveoperationexception instanceof NoSuchMethodException) {
                    linkageerror = new NoSuchMethodError(reflectiveoperationexception.getMessage());
                }
                if (reflectiveoperationexception instanceof NoSuchFieldException) {
                    linkageerror = new NoSuchFieldError(reflectiveoperationexception.getMessage());
                }
                // The cause is set to the original's cause when there is one, else to the original
                // itself. For example, a NoSuchMethodException without a cause becomes a
                // NoSuchMethodError whose cause is that exception.
                linkageerror.initCause(reflectiveoperationexception.getCause() == null ? reflectiveoperationexception : reflectiveoperationexception.getCause());
                return linkageerror;
            }
        }

        // Rethrows any throwable unchecked
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // T is inferred as RuntimeException at each call site, so this cast is unchecked and
            // the original throwable is thrown unchanged. The RuntimeException return type lets
            // callers write throw pass(...) so the compiler sees the method end.
            throw (T) throwable;

        }
    }
}
