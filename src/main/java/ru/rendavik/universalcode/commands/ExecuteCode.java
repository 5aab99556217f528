/*
 * Handles a chat command that redeems a named code for a player. onCommand checks a permission and
 * that the sender is a Player, joins the arguments into one name and looks up a Code for it. It
 * then runs the cost and price checks, the reward step and a final message. Every helper it calls
 * resolves its own call site lazily on first use, through one shared bootstrap handle, and caches
 * that call site, or the LinkageError raised while linking it, in a fixed cell of Linkage.cells.
 * Later calls reuse that cell, so each cell index is tied to one helper and one method type.
 */
package ru.rendavik.universalcode.commands;

import com.google.common.base.Joiner;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import ru.rendavik.universalcode.Code;

/**
 * Bukkit command executor; it keeps no instance state, and all caching lives in the static Linkage
 * cells, so one instance or many behave alike.
 */
public class ExecuteCode implements CommandExecutor {

    /**
     * Each branch returns true, including the ones that do nothing for console senders or senders
     * that fail the first check, so Bukkit never prints the command's usage text from plugin.yml.
     * The String arguments passed to the helpers all come from the static _____6 method of
     * ExecuteCode$ExecuteCode$LegacyPreAction, called with an empty string and a fixed int. Only
     * the strings it returns are used here.
     */
    public boolean onCommand(final CommandSender sender, final Command command, final String label, final String[] args) {

        // The String from _____6 is the second argument of hasPermission. A false result skips
        // everything and falls through to return true.
        if (hasPermission(sender, ExecuteCode$ExecuteCode$LegacyPreAction._____6("", -434482165))) {

            // Senders that are not a Player, such as the console, get no reply at all.
            if (sender instanceof Player) {

                final Player player = (Player) sender;
                // With no arguments, the only action is a single usage-style message, and no
                // lookup is made.
                if (args.length == 0) {

                    sendUsageMessage(player, formatMessage(ExecuteCode$ExecuteCode$LegacyPreAction._____6("", -535779255)));

                } else {

                    // copyRange(args, 0, args.length) takes the whole array, and the String[] is
                    // passed as Object[] through array covariance. The Guava Joiner from
                    // createJoiner is widened to Object to match joinArguments. For arguments
                    // {"A", "B"}, the joined string is what findCode receives.
                    final Code code = findCode(joinArguments(createJoiner(ExecuteCode$ExecuteCode$LegacyPreAction._____6("", 416512383)), copyRange(args, 0, args.length)));
                    // A null result from findCode is the only "not found" signal checked. Either
                    // way, no exception is expected from the lookup itself.
                    if (code == null) {

                        sendUnknownCodeMessage(player, formatUnknownCodeMessage(ExecuteCode$ExecuteCode$LegacyPreAction._____6("", -582411633)));

                    } else {

                        // The cost and price checks below run only when hasAccess returns false.
                        // When it returns true, they are skipped and the code goes straight to the
                        // reward step.
                        if (!hasAccess(player, ExecuteCode$ExecuteCode$LegacyPreAction._____6("", -30674312))) {

                            // A getCost result of 0 skips this whole block, so zero means the
                            // check is off.
                            if (getCost(code) != 0) {

                                // The String from getCostText is turned into an int by parseAmount
                                // and compared with getRequiredAmount. With 5 and 3, the branch
                                // sends a message and returns early. With 2 and 3, runCommand is
                                // called instead.
                                if (parseAmount(getCostText(code)) >= getRequiredAmount(code)) {

                                    // getSuccessMessage's text goes to the original sender, which
                                    // is the same object as player here. The return that follows
                                    // ends the command before the price, reward and final message
                                    // steps.
                                    sendCostMessage(sender, getSuccessMessage(code));
                                    return true;

                                } else {

                                    // After runCommand, control falls through to the price check
                                    // rather than returning.
                                    runCommand(getCommand(code));

                                }

                            }

                            // Same pattern as the cost block. A getPrice result of 0 turns this
                            // block off.
                            if (getPrice(code) != 0) {

                                // The amount is looked up with the String from getItemId. The
                                // removal in the else branch uses getItemName instead, and the two
                                // are read from separate cells.
                                if (getPlayerAmount(player, getItemId(code)) >= getAmount(code)) {

                                    // Sends getFailMessage's text and returns, so the reward and
                                    // the closing message are not reached on this path.
                                    sendAmountMessage(sender, getFailMessage(code));
                                    return true;

                                } else {

                                    // takeItem returns nothing, so no failure to remove is
                                    // reported back to this method.
                                    takeItem(player, getItemName(code));

                                }

                            }

                        }

                        // The null test uses getRewardItems (cell 27), while the list actually
                        // processed comes from getRewardLines (cell 30).
                        if (getRewardItems(code) != null) {

                            // Each entry of the reward lines goes through replaceText, with the
                            // String from _____6 as the search text and getPlayerName(player) as
                            // the replacement. The resulting List is handed to giveItems.
                            giveItems(replaceText(getRewardLines(code), ExecuteCode$ExecuteCode$LegacyPreAction._____6("", 81301362), getPlayerName(player)));

                        }

                        // Reached on every path that found a code and did not return early in the
                        // cost or price blocks.
                        sendMessage(player, getMessage(code));

                    }

                }

            }

        }

        // Returning true keeps Bukkit from sending the usage message for this command.
        return true;

    }

    /**
     * Cell 0 holds the call site for a (CommandSender, String) -> boolean target. invokeExact
     * needs the static types to match exactly, so the boolean cast and the parameter types must
     * stay as they are.
     */
    private static boolean hasPermission(CommandSender sender, String permission) {
        // A non-null cell means linking already happened, either successfully or with a stored
        // error. The bootstrap is then never run again for this cell.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null)
            try {
                // Seven arguments go to the bootstrap: the lookup, an empty name, the method type,
                // an int and three empty strings. These match the seven Object parameters in
                // bootstrapType. The int is autoboxed to Integer.
                Object made = Linkage.makeCallSite(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        permissionCheckType(), 0, "", "", "");
                // keep returns whatever the cell holds after a compare-and-set. If two threads
                // link at once, both get the call site of the first thread to store one.
                linked = Linkage.keep(0, made, null);
            } catch (LinkageError e) {
                // The error is cached, not just thrown. Every later call through cell 0 rethrows
                // this same LinkageError from get without retrying the bootstrap.
                linked = Linkage.keep(0, null, e);
            }
        try {
            // getTarget is read on each call rather than cached, so a call site whose target
            // changes later is followed.
            return (boolean) ((CallSite) linked.get())
                    .getTarget().invokeExact(sender, permission);
        } catch (Throwable thrown) {
            // pass rethrows the Throwable from invokeExact unchanged. Checked exceptions from the
            // target therefore reach the caller unwrapped, even though onCommand declares none.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the shared bootstrap handle used by every other cell. It is looked up as a
     * static method with an empty name on ExecuteCode$ExecuteCode, with the seven-Object signature
     * from bootstrapType.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null)
            try {
                // Lookup failures come back as checked ReflectiveOperationExceptions. They are
                // mapped to LinkageErrors by Linkage.failure so that they can be cached and
                // rethrown like any linkage failure.
                MethodHandle bootstrap = MethodHandles
                        .lookup().findStatic(ExecuteCode$ExecuteCode.class, "",
                                bootstrapType());
                linked = Linkage.keep(1, bootstrap, null);
            } catch (ReflectiveOperationException e) {
                // Once this cell holds an error, each get rethrows it. Every helper that needs the
                // bootstrap then fails on its first use.
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(1, null, e);
            }
        return (MethodHandle) linked.get();
    }

    /**
     * Seven Object parameters and an Object return. This must match the bootstrap's declared type
     * exactly, since findStatic looks it up by type.
     */
    private static MethodType bootstrapType() {
        Class<?>[] params = {
                Object.class,
                Object.class,
                Object.class,
                Object.class,
                Object.class,
                Object.class,
                Object.class };
        // methodType with a Class[] gives (Object x7)Object. makeCallSite later passes arguments
        // to it with invokeWithArguments, which adapts the boxed Integer and the Strings to
        // Object.
        return MethodType.methodType(Object.class, params);
    }

    /**
     * (CommandSender, String) -> boolean. makeCallSite compares this with the linked target's
     * type, so a bootstrap that returns any other type fails with WrongMethodTypeException wrapped
     * in BootstrapMethodError.
     */
    private static MethodType permissionCheckType() {
        Class<?>[] params = { CommandSender.class, String.class };
        return MethodType.methodType(boolean.class, params);
    }

    /**
     * Cell 2, linked with sendMessageType. Cells 8, 15, 23 and 32 use the same type but are linked
     * and cached separately, so each may resolve to a different target.
     */
    private static void sendUsageMessage(CommandSender sender, String message) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null)
            try {
                Object made = Linkage.makeCallSite(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        sendMessageType(), 0, "", "", "");
                linked = Linkage.keep(2, made, null);
            } catch (LinkageError e) {
                linked = Linkage.keep(2, null, e);
            }
        try {
            ((CallSite) linked.get()).getTarget()
                    .invokeExact(sender, message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (CommandSender, String) -> void, shared by the five message-sending helpers.
     */
    private static MethodType sendMessageType() {
        Class<?>[] params = { CommandSender.class, String.class };
        return MethodType.methodType(void.class, params);
    }

    /**
     * Cell 3, a String -> String call site. Its result is the text given to sendUsageMessage.
     */
    private static String formatMessage(String text) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null)
            try {
                Object made = Linkage.makeCallSite(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        stringToStringType(), 0, "", "", "");
                linked = Linkage.keep(3, made, null);
            } catch (LinkageError e) {
                linked = Linkage.keep(3, null, e);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget()
                    .invokeExact(text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType stringToStringType() {
        Class<?>[] params = { String.class };
        return MethodType.methodType(String.class, params);
    }

    /**
     * Cell 4, a String -> Code call site. The Code cast must match the type from stringToCodeType
     * for invokeExact to succeed.
     */
    private static Code findCode(String name) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null)
            try {
                Object made = Linkage.makeCallSite(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        stringToCodeType(), 0, "", "", "");
                linked = Linkage.keep(4, made, null);
            } catch (LinkageError e) {
                linked = Linkage.keep(4, null, e);
            }
        try {
            return (Code) ((CallSite) linked.get())
                    .getTarget().invokeExact(name);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType stringToCodeType() {
        Class<?>[] params = { String.class };
        return MethodType.methodType(Code.class, params);
    }

    /**
     * Cell 5. Across all helpers, the int passed to the bootstrap is 1 exactly when the helper's
     * first parameter is typed Object, and 0 otherwise. joinArguments follows that rule with
     * (Object, Object[]).
     */
    private static String joinArguments(Object joiner, Object[] parts) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null)
            try {
                Object made = Linkage.makeCallSite(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        objectArrayToStringType(), 1, "", "", "");
                linked = Linkage.keep(5, made, null);
            } catch (LinkageError e) {
                linked = Linkage.keep(5, null, e);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget()
                    .invokeExact(joiner, parts);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType objectArrayToStringType() {
        Class<?>[] params = { Object.class, Object[].class };
        return MethodType.methodType(String.class, params);
    }

    /**
     * Cell 6, String -> Joiner. The returned Guava Joiner is only used as the first argument of
     * joinArguments.
     */
    private static Joiner createJoiner(String separator) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null)
            try {
                Object made = Linkage.makeCallSite(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        stringToJoinerType(), 0, "", "", "");
                linked = Linkage.keep(6, made, null);
            } catch (LinkageError e) {
                linked = Linkage.keep(6, null, e);
            }
        try {
            return (Joiner) ((CallSite) linked.get())
                    .getTarget().invokeExact(separator);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType stringToJoinerType() {
        Class<?>[] params = { String.class };
        return MethodType.methodType(Joiner.class, params);
    }

    /**
     * Cell 7, (Object[], int, int) -> Object[]. Here the bootstrap int is 0, since the first
     * parameter is Object[] rather than Object.
     */
    private static Object[] copyRange(Object[] array, int from, int to) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null)
            try {
                Object made = Linkage.makeCallSite(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        arrayRangeType(), 0, "", "", "");
                linked = Linkage.keep(7, made, null);
            } catch (LinkageError e) {
                linked = Linkage.keep(7, null, e);
            }
        try {
            // The int arguments are passed unboxed. Changing them to Integer would break
            // invokeExact against arrayRangeType.
            return (Object[]) ((CallSite) linked.get())
                    .getTarget().invokeExact(array, from, to);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType arrayRangeType() {
        Class<?>[] params = { Object[].class, int.class, int.class };
        return MethodType.methodType(Object[].class, params);
    }

    /**
     * Cell 8, same type as sendUsageMessage but its own cached call site. It is used only when
     * findCode returned null.
     */
    private static void sendUnknownCodeMessage(CommandSender sender, String message) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null)
            try {
                Object made = Linkage.makeCallSite(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        sendMessageType(), 0, "", "", "");
                linked = Linkage.keep(8, made, null);
            } catch (LinkageError e) {
                linked = Linkage.keep(8, null, e);
            }
        try {
            ((CallSite) linked.get()).getTarget()
                    .invokeExact(sender, message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9, String -> String, linked separately from cell 3 although both have the same type.
     */
    private static String formatUnknownCodeMessage(String text) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null)
            try {
                Object made = Linkage.makeCallSite(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        stringToStringType(), 0, "", "", "");
                linked = Linkage.keep(9, made, null);
            } catch (LinkageError e) {
                linked = Linkage.keep(9, null, e);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget()
                    .invokeExact(text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10. The player is typed Object so that the call matches objectStringToBooleanType
     * exactly. Changing this parameter to Player would make invokeExact throw
     * WrongMethodTypeException.
     */
    private static boolean hasAccess(Object player, String permission) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null)
            try {
                Object made = Linkage.makeCallSite(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        objectStringToBooleanType(), 1, "", "", "");
                linked = Linkage.keep(10, made, null);
            } catch (LinkageError e) {
                linked = Linkage.keep(10, null, e);
            }
        try {
            return (boolean) ((CallSite) linked.get())
                    .getTarget().invokeExact(player, permission);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType objectStringToBooleanType() {
        Class<?>[] params = { Object.class, String.class };
        return MethodType.methodType(boolean.class, params);
    }

    /**
     * Cell 11, Object -> int, typed through objectToIntType. getRequiredAmount, getPrice and
     * getAmount share that type in their own cells.
     */
    private static int getCost(Object code) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null)
            try {
                Object made = Linkage.makeCallSite(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        objectToIntType(), 1, "", "", "");
                linked = Linkage.keep(11, made, null);
            } catch (LinkageError e) {
                linked = Linkage.keep(11, null, e);
            }
        try {
            return (int) ((CallSite) linked.get()).getTarget()
                    .invokeExact(code);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType objectToIntType() {
        Class<?>[] params = { Object.class };
        return MethodType.methodType(int.class, params);
    }

    /**
     * Cell 12, String -> int. Whatever the target does with text that is not a number surfaces
     * through pass unchanged.
     */
    private static int parseAmount(String text) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null)
            try {
                Object made = Linkage.makeCallSite(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        stringToIntType(), 0, "", "", "");
                linked = Linkage.keep(12, made, null);
            } catch (LinkageError e) {
                linked = Linkage.keep(12, null, e);
            }
        try {
            return (int) ((CallSite) linked.get()).getTarget()
                    .invokeExact(text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType stringToIntType() {
        Class<?>[] params = { String.class };
        return MethodType.methodType(int.class, params);
    }

    /**
     * Cell 13, Object -> String. Its result feeds parseAmount in the cost check.
     */
    private static String getCostText(Object code) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null)
            try {
                Object made = Linkage.makeCallSite(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        objectToStringType(), 1, "", "", "");
                linked = Linkage.keep(13, made, null);
            } catch (LinkageError e) {
                linked = Linkage.keep(13, null, e);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget()
                    .invokeExact(code);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType objectToStringType() {
        Class<?>[] params = { Object.class };
        return MethodType.methodType(String.class, params);
    }

    /**
     * Cell 14, Object -> int. This is the right-hand side of the >= comparison in the cost block.
     */
    private static int getRequiredAmount(Object code) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null)
            try {
                Object made = Linkage.makeCallSite(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        objectToIntType(), 1, "", "", "");
                linked = Linkage.keep(14, made, null);
            } catch (LinkageError e) {
                linked = Linkage.keep(14, null, e);
            }
        try {
            return (int) ((CallSite) linked.get()).getTarget()
                    .invokeExact(code);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 15, a (CommandSender, String) -> void call site. It is used only on the early-return
     * path of the cost block.
     */
    private static void sendCostMessage(CommandSender sender, String message) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null)
            try {
                Object made = Linkage.makeCallSite(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        sendMessageType(), 0, "", "", "");
                linked = Linkage.keep(15, made, null);
            } catch (LinkageError e) {
                linked = Linkage.keep(15, null, e);
            }
        try {
            ((CallSite) linked.get()).getTarget()
                    .invokeExact(sender, message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16, Object -> String. Its result is the text sent before the cost block's early return.
     */
    private static String getSuccessMessage(Object code) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null)
            try {
                Object made = Linkage.makeCallSite(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        objectToStringType(), 1, "", "", "");
                linked = Linkage.keep(16, made, null);
            } catch (LinkageError e) {
                linked = Linkage.keep(16, null, e);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget()
                    .invokeExact(code);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17, String -> void. It takes the String from getCommand and returns no status.
     */
    private static void runCommand(String command) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null)
            try {
                Object made = Linkage.makeCallSite(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        runCommandType(), 0, "", "", "");
                linked = Linkage.keep(17, made, null);
            } catch (LinkageError e) {
                linked = Linkage.keep(17, null, e);
            }
        try {
            ((CallSite) linked.get()).getTarget()
                    .invokeExact(command);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType runCommandType() {
        Class<?>[] params = { String.class };
        return MethodType.methodType(void.class, params);
    }

    /**
     * Cell 18, Object -> String. It is read only on the else path of the cost comparison.
     */
    private static String getCommand(Object code) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null)
            try {
                Object made = Linkage.makeCallSite(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        objectToStringType(), 1, "", "", "");
                linked = Linkage.keep(18, made, null);
            } catch (LinkageError e) {
                linked = Linkage.keep(18, null, e);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget()
                    .invokeExact(code);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 19, Object -> int. Zero turns off the price block in onCommand.
     */
    private static int getPrice(Object code) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null)
            try {
                Object made = Linkage.makeCallSite(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        objectToIntType(), 1, "", "", "");
                linked = Linkage.keep(19, made, null);
            } catch (LinkageError e) {
                linked = Linkage.keep(19, null, e);
            }
        try {
            return (int) ((CallSite) linked.get()).getTarget()
                    .invokeExact(code);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 20. It is typed with Player, not Object, so its bootstrap int is 0, unlike the Code
     * getters.
     */
    private static int getPlayerAmount(Player player, String item) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null)
            try {
                Object made = Linkage.makeCallSite(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        playerStringToIntType(), 0, "", "", "");
                linked = Linkage.keep(20, made, null);
            } catch (LinkageError e) {
                linked = Linkage.keep(20, null, e);
            }
        try {
            return (int) ((CallSite) linked.get()).getTarget()
                    .invokeExact(player, item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType playerStringToIntType() {
        Class<?>[] params = { Player.class, String.class };
        return MethodType.methodType(int.class, params);
    }

    /**
     * Cell 21, Object -> String. Its result is the second argument of getPlayerAmount.
     */
    private static String getItemId(Object code) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null)
            try {
                Object made = Linkage.makeCallSite(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        objectToStringType(), 1, "", "", "");
                linked = Linkage.keep(21, made, null);
            } catch (LinkageError e) {
                linked = Linkage.keep(21, null, e);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget()
                    .invokeExact(code);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 22, Object -> int. This is the right-hand side of the >= comparison in the price block.
     */
    private static int getAmount(Object code) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null)
            try {
                Object made = Linkage.makeCallSite(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        objectToIntType(), 1, "", "", "");
                linked = Linkage.keep(22, made, null);
            } catch (LinkageError e) {
                linked = Linkage.keep(22, null, e);
            }
        try {
            return (int) ((CallSite) linked.get()).getTarget()
                    .invokeExact(code);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 23, a (CommandSender, String) -> void call site. It is used only before the price
     * block's early return.
     */
    private static void sendAmountMessage(CommandSender sender, String message) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null)
            try {
                Object made = Linkage.makeCallSite(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        sendMessageType(), 0, "", "", "");
                linked = Linkage.keep(23, made, null);
            } catch (LinkageError e) {
                linked = Linkage.keep(23, null, e);
            }
        try {
            ((CallSite) linked.get()).getTarget()
                    .invokeExact(sender, message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 24, Object -> String. Its result is the text sent before the price block's early
     * return.
     */
    private static String getFailMessage(Object code) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null)
            try {
                Object made = Linkage.makeCallSite(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        objectToStringType(), 1, "", "", "");
                linked = Linkage.keep(24, made, null);
            } catch (LinkageError e) {
                linked = Linkage.keep(24, null, e);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget()
                    .invokeExact(code);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 25, (Player, String) -> void, linked with playerStringToVoidType. That type has the
     * same parameters as playerStringToIntType but returns void.
     */
    private static void takeItem(Player player, String item) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null)
            try {
                Object made = Linkage.makeCallSite(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        playerStringToVoidType(), 0, "", "", "");
                linked = Linkage.keep(25, made, null);
            } catch (LinkageError e) {
                linked = Linkage.keep(25, null, e);
            }
        try {
            ((CallSite) linked.get()).getTarget()
                    .invokeExact(player, item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType playerStringToVoidType() {
        Class<?>[] params = { Player.class, String.class };
        return MethodType.methodType(void.class, params);
    }

    /**
     * Cell 26, Object -> String. Its result is the second argument of takeItem.
     */
    private static String getItemName(Object code) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null)
            try {
                Object made = Linkage.makeCallSite(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        objectToStringType(), 1, "", "", "");
                linked = Linkage.keep(26, made, null);
            } catch (LinkageError e) {
                linked = Linkage.keep(26, null, e);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget()
                    .invokeExact(code);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 27, Object -> List with a raw List type. Its only use in onCommand is the null test.
     */
    private static List getRewardItems(Object code) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null)
            try {
                Object made = Linkage.makeCallSite(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        objectToListType(), 1, "", "", "");
                linked = Linkage.keep(27, made, null);
            } catch (LinkageError e) {
                linked = Linkage.keep(27, null, e);
            }
        try {
            return (List) ((CallSite) linked.get()).getTarget()
                    .invokeExact(code);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType objectToListType() {
        Class<?>[] params = { Object.class };
        return MethodType.methodType(List.class, params);
    }

    /**
     * Cell 28, List -> void. The List passed in is the one returned by replaceText.
     */
    private static void giveItems(List items) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null)
            try {
                Object made = Linkage.makeCallSite(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        listToVoidType(), 0, "", "", "");
                linked = Linkage.keep(28, made, null);
            } catch (LinkageError e) {
                linked = Linkage.keep(28, null, e);
            }
        try {
            ((CallSite) linked.get()).getTarget()
                    .invokeExact(items);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType listToVoidType() {
        Class<?>[] params = { List.class };
        return MethodType.methodType(void.class, params);
    }

    /**
     * Cell 29, (List, String, String) -> List. The raw List types must stay raw or exactly List,
     * because invokeExact compares erased static types.
     */
    private static List replaceText(List lines, String search, String replacement) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null)
            try {
                Object made = Linkage.makeCallSite(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        replaceTextType(), 0, "", "", "");
                linked = Linkage.keep(29, made, null);
            } catch (LinkageError e) {
                linked = Linkage.keep(29, null, e);
            }
        try {
            return (List) ((CallSite) linked.get()).getTarget()
                    .invokeExact(lines, search, replacement);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType replaceTextType() {
        Class<?>[] params = { List.class, String.class, String.class };
        return MethodType.methodType(List.class, params);
    }

    /**
     * Cell 30, Object -> List. It supplies the lines that replaceText processes.
     */
    private static List getRewardLines(Object code) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null)
            try {
                Object made = Linkage.makeCallSite(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        objectToListType(), 1, "", "", "");
                linked = Linkage.keep(30, made, null);
            } catch (LinkageError e) {
                linked = Linkage.keep(30, null, e);
            }
        try {
            return (List) ((CallSite) linked.get()).getTarget()
                    .invokeExact(code);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 31, Object -> String. The player is passed as Object to match objectToStringType.
     */
    private static String getPlayerName(Object player) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null)
            try {
                Object made = Linkage.makeCallSite(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        objectToStringType(), 1, "", "", "");
                linked = Linkage.keep(31, made, null);
            } catch (LinkageError e) {
                linked = Linkage.keep(31, null, e);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget()
                    .invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 32, the last message call site. It sends getMessage's text on every path that reaches
     * the end of the found-code branch.
     */
    private static void sendMessage(CommandSender sender, String message) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null)
            try {
                Object made = Linkage.makeCallSite(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        sendMessageType(), 0, "", "", "");
                linked = Linkage.keep(32, made, null);
            } catch (LinkageError e) {
                linked = Linkage.keep(32, null, e);
            }
        try {
            ((CallSite) linked.get()).getTarget()
                    .invokeExact(sender, message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 33, the highest index used. That is why cells is sized 34: a new helper needs a new
     * index and a larger array.
     */
    private static String getMessage(Object code) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null)
            try {
                Object made = Linkage.makeCallSite(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        objectToStringType(), 1, "", "", "");
                linked = Linkage.keep(33, made, null);
            } catch (LinkageError e) {
                linked = Linkage.keep(33, null, e);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget()
                    .invokeExact(code);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Holds each lazily linked call site (or its linkage failure) in its own cell, set only once.
    private static final class Linkage {

        /**
         * One slot per helper, indices 0 to 33. A null slot means not yet linked, and a slot, once
         * set, is never replaced.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(
                34);

        /**
         * Stores a new Linkage only if the slot is still null, then reads the slot back. A losing
         * thread therefore discards its own result and uses the winner's value or error.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * The linked object. It is a CallSite in every cell except 1, which holds the bootstrap
         * MethodHandle. It is null when error is set.
         */
        final Object value;

        /**
         * Set when linking failed. get then rethrows it on every call.
         */
        final LinkageError error;

        /**
         * Every caller passes a null error together with a value, or a null value together with an
         * error, never both set.
         */
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * arguments[0] is the lookup and arguments[2] the requested MethodType, matching the order
         * the helpers pass.
         */
        static Object makeCallSite(MethodHandle bootstrap, Object... arguments) {
            try {
                // invokeWithArguments spreads the varargs array over the bootstrap's seven
                // parameters. A count other than seven fails here and is wrapped below.
                Object made = bootstrap.invokeWithArguments(arguments);
                // A non-CallSite result raises ClassCastException, which is not an Error, so the
                // catch below wraps it in BootstrapMethodError.
                if (!(made instanceof CallSite))
                    throw new ClassCastException();
                // The target type must equal the requested type exactly. For example, a target of
                // (CommandSender, String)void returned for a request of (CommandSender,
                // String)boolean is refused.
                if (!(((CallSite) made).getTarget()
                        .type()).equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity(
                        (Class<?>) arguments[2]).invoke(
                        bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective lookup failure to the LinkageError a failed link of the same kind
         * would raise. A cause that is already a LinkageError is returned as is.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if ((thrown.getCause() instanceof LinkageError))
                return (LinkageError) thrown.getCause();
            // IncompatibleClassChangeError is the default. The three checks below replace it for
            // access, method and field failures, and ClassNotFoundException, for example, stays on
            // this default.
            LinkageError error = new IncompatibleClassChangeError(
                    thrown.getMessage());
            if ((thrown instanceof IllegalAccessException))
                error = new IllegalAccessError(thrown.getMessage());
            if ((thrown instanceof NoSuchMethodException))
                error = new NoSuchMethodError(thrown.getMessage());
            if ((thrown instanceof NoSuchFieldException))
                error = new NoSuchFieldError(thrown.getMessage());
            // The cause chain keeps the underlying exception: the original cause if there is one,
            // otherwise the reflective exception itself.
            error.initCause((thrown.getCause() == null ? thrown : thrown.getCause()));
            return error;
        }

        /**
         * T is inferred as RuntimeException at each call, so the unchecked cast lets any Throwable
         * leave without a throws clause or wrapping. The RuntimeException return type only lets
         * callers write throw before the call.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The cast is unchecked and is erased at runtime, so the exact Throwable object is
            // thrown as it is.
            throw (T) thrown;
        }

        /**
         * Callers cast the value to CallSite or MethodHandle. A cell holding an error never
         * returns, because get throws first.
         */
        Object get() {
            // Rethrows the same cached error instance on each call, so every failing call for that
            // cell reports the first linkage failure.
            if (error != null)
                throw error;
            return value;
        }

    }

}
