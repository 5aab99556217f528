/*
 * Sends three levels of console line (info, warn and error), each built by passing a new
 * StringBuilder and the caller's message through a chain of CallSites instead of direct calls.
 * Each level runs the same steps. It adds a prefix, a plugin name and a separator to the builder,
 * then the message. It turns the builder into text, transforms that text once more, and hands it
 * with a ConsoleCommandSender to a void site. Every site is linked on first use through one shared
 * bootstrap handle and then cached in the nested Linkage class. Failed links are cached as well,
 * so later calls rethrow the stored error.
 */
package ru.rendavik.universalcode.tools;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.plugin.java.JavaPlugin;

import ru.rendavik.universalcode.commands.ExecuteCode$ExecuteCode;
import ru.rendavik.universalcode.commands.ExecuteCode$ExecuteCode$LegacyPreAction;

/**
 * Each helper below follows one pattern. It reads its own cell in Linkage.cells, links a CallSite
 * there on first use through the handle from dispatchHandle, then calls the site's target with
 * invokeExact. Cells 0 and 2 to 10 serve info, 11 to 20 serve warn and 21 to 30 serve error, so
 * the levels never share a linked site even where site types match.
 */
public class Logger
{

	// never assigned, so the messages are always sent
	private static boolean muted;

	public static void info(String message)
	{
		if (!muted)
		{
			// Java evaluates arguments left to right. So infoConsoleSender links and runs first,
			// then the prefix step, then infoPlugin and infoPluginName, then the separator and
			// message steps, and finally infoToText and infoColorize. The prefix and separator
			// texts come from _____6, called with an empty string and the two numbers shown.
			infoSendMessage(infoConsoleSender(), infoColorize(infoToText(infoAppendMessage(infoAppendSeparator(infoAppendPluginName(infoAppendPrefix(new StringBuilder(), ExecuteCode$ExecuteCode$LegacyPreAction._____6("", 346101869)), infoPluginName(infoPlugin())), ExecuteCode$ExecuteCode$LegacyPreAction._____6("", 658474718)), message))));
		}
	}

	public static void warn(String message)
	{
		if (!muted)
		{
			// Same chain as info, but through cells 11 to 20 and with two other numbers passed to
			// _____6. A failed warn site therefore leaves info and error working, unless the
			// shared cell 1 failed.
			warnSendMessage(warnConsoleSender(), warnColorize(warnToText(warnAppendMessage(warnAppendSeparator(warnAppendPluginName(warnAppendPrefix(new StringBuilder(), ExecuteCode$ExecuteCode$LegacyPreAction._____6("", -144162410)), warnPluginName(warnPlugin())), ExecuteCode$ExecuteCode$LegacyPreAction._____6("", -1624867572)), message))));
		}
	}

	public static void error(String message)
	{
		if (!muted)
		{
			// Same chain again, on cells 21 to 30, with its own pair of numbers for _____6.
			errorSendMessage(errorConsoleSender(), errorColorize(errorToText(errorAppendMessage(errorAppendSeparator(errorAppendPluginName(errorAppendPrefix(new StringBuilder(), ExecuteCode$ExecuteCode$LegacyPreAction._____6("", -729551333)), errorPluginName(errorPlugin())), ExecuteCode$ExecuteCode$LegacyPreAction._____6("", 249772585)), message))));
		}
	}


	/**
	 * The sender is declared Object, not ConsoleCommandSender, because invokeExact matches the
	 * call's static types against the site type exactly. That type is (Object, String) returning
	 * void, from sendMessageType. A ConsoleCommandSender-typed argument would give a different
	 * descriptor and throw WrongMethodTypeException.
	 */
	private static void infoSendMessage(Object sender, String message)
	{
		Linkage linked = Linkage.cells.get(0);
		// A null cell means no thread has stored a result yet. Cells are never cleared, so once
		// one is filled, later calls skip linking.
		if (linked == null)
		{
			try
			{
				// The bootstrap receives seven arguments: this class's lookup, an empty name, the
				// site type, and the extras 1, "", "", "". In this class the flag is 1 on every
				// site whose first parameter is Object and 0 on the rest. Racing threads may each
				// run the bootstrap, but keep stores only the first result.
				linked = Linkage.keep(0, Linkage.createSite(dispatchHandle(), java.lang.invoke.MethodHandles.lookup(), "", sendMessageType(), 1, "", "", ""), null);
			}
			catch (LinkageError error)
			{
				// A failure is stored like a success, so every later call rethrows this same error
				// from get instead of retrying the link.
				linked = Linkage.keep(0, null, error);
			}
		}
		// get throws the stored error if linking failed. Otherwise getTarget reads the site's
		// current target on every call.
		try
		{
			((CallSite) linked.get()).getTarget().invokeExact(sender, message);
		}
		catch (Throwable thrown)
		{
			// rethrow passes the original throwable on unwrapped, checked or not. The throw
			// keyword only satisfies the compiler, since rethrow never returns.
			throw Linkage.rethrow(thrown);
		}
	}

	/**
	 * Links the shared bootstrap handle in cell 1, which every other cell needs before it can
	 * link. If this fails, the error thrown at the return is caught by the calling helper and
	 * stored in that helper's cell too.
	 */
	private static MethodHandle dispatchHandle()
	{
		Linkage linked = Linkage.cells.get(1);
		if (linked == null)
		{
			try
			{
				// Looks for a static method on ExecuteCode$ExecuteCode with an empty name and the
				// seven-Object signature from dispatchType. A missing one surfaces as
				// NoSuchMethodException.
				linked = Linkage.keep(1, java.lang.invoke.MethodHandles.lookup().findStatic(ExecuteCode$ExecuteCode.class, "", dispatchType()), null);
			}
			catch (ReflectiveOperationException exception)
			{
				// ReflectiveOperationException is checked, so it is converted to a LinkageError
				// and joins the same cached-error path as the site cells.
				linked = Linkage.keep(1, null, Linkage.toLinkageError(exception));
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(1, null, error);
			}
		}
		return (java.lang.invoke.MethodHandle) linked.get();
	}

	private static MethodType dispatchType()
	{
		// Seven parameters, because every createSite call here passes 3 fixed plus 4 extra
		// arguments, and invokeWithArguments needs the count to fit a handle that is not varargs.
		return java.lang.invoke.MethodType.methodType(Object.class, new Class<?>[] { Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class });
	}

	private static MethodType sendMessageType()
	{
		return java.lang.invoke.MethodType.methodType(void.class, new Class<?>[] { Object.class, String.class });
	}

	private static ConsoleCommandSender infoConsoleSender()
	{
		Linkage linked = Linkage.cells.get(2);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(2, Linkage.createSite(dispatchHandle(), java.lang.invoke.MethodHandles.lookup(), "", consoleSenderType(), 0, "", "", ""), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(2, null, error);
			}
		}
		try
		{
			// The cast to ConsoleCommandSender is part of the exact call type and must equal the
			// return type from consoleSenderType.
			return (ConsoleCommandSender) ((CallSite) linked.get()).getTarget().invokeExact();
		}
		catch (Throwable thrown)
		{
			throw Linkage.rethrow(thrown);
		}
	}

	private static MethodType consoleSenderType()
	{
		return java.lang.invoke.MethodType.methodType(ConsoleCommandSender.class, new Class<?>[0]);
	}

	private static String infoColorize(String message)
	{
		Linkage linked = Linkage.cells.get(3);
		if (linked == null)
		{
			try
			{
				// Links with flag 0 because, unlike the other one-argument sites, this type takes
				// String rather than Object.
				linked = Linkage.keep(3, Linkage.createSite(dispatchHandle(), java.lang.invoke.MethodHandles.lookup(), "", colorizeType(), 0, "", "", ""), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(3, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(message);
		}
		catch (Throwable thrown)
		{
			throw Linkage.rethrow(thrown);
		}
	}

	private static MethodType colorizeType()
	{
		return java.lang.invoke.MethodType.methodType(String.class, new Class<?>[] { String.class });
	}

	/**
	 * Takes Object so the StringBuilder returned by infoAppendMessage passes straight in while the
	 * call stays (Object)String, the type from textType that infoPluginName also uses.
	 */
	private static String infoToText(Object data)
	{
		Linkage linked = Linkage.cells.get(4);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(4, Linkage.createSite(dispatchHandle(), java.lang.invoke.MethodHandles.lookup(), "", textType(), 1, "", "", ""), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(4, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(data);
		}
		catch (Throwable thrown)
		{
			throw Linkage.rethrow(thrown);
		}
	}

	private static MethodType textType()
	{
		return java.lang.invoke.MethodType.methodType(String.class, new Class<?>[] { Object.class });
	}

	/**
	 * All four builder steps per level share appendType. Each returns a StringBuilder that the
	 * next step receives as an Object parameter, which keeps every invokeExact in the chain exact.
	 */
	private static StringBuilder infoAppendMessage(Object builder, String message)
	{
		Linkage linked = Linkage.cells.get(5);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(5, Linkage.createSite(dispatchHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendType(), 1, "", "", ""), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(5, null, error);
			}
		}
		try
		{
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, message);
		}
		catch (Throwable thrown)
		{
			throw Linkage.rethrow(thrown);
		}
	}

	private static MethodType appendType()
	{
		return java.lang.invoke.MethodType.methodType(StringBuilder.class, new Class<?>[] { Object.class, String.class });
	}

	private static StringBuilder infoAppendSeparator(Object builder, String separator)
	{
		Linkage linked = Linkage.cells.get(6);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(6, Linkage.createSite(dispatchHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendType(), 1, "", "", ""), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(6, null, error);
			}
		}
		try
		{
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, separator);
		}
		catch (Throwable thrown)
		{
			throw Linkage.rethrow(thrown);
		}
	}

	private static StringBuilder infoAppendPluginName(Object builder, String name)
	{
		Linkage linked = Linkage.cells.get(7);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(7, Linkage.createSite(dispatchHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendType(), 1, "", "", ""), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(7, null, error);
			}
		}
		try
		{
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, name);
		}
		catch (Throwable thrown)
		{
			throw Linkage.rethrow(thrown);
		}
	}

	private static StringBuilder infoAppendPrefix(Object builder, String prefix)
	{
		Linkage linked = Linkage.cells.get(8);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(8, Linkage.createSite(dispatchHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendType(), 1, "", "", ""), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(8, null, error);
			}
		}
		try
		{
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, prefix);
		}
		catch (Throwable thrown)
		{
			throw Linkage.rethrow(thrown);
		}
	}

	private static String infoPluginName(Object plugin)
	{
		Linkage linked = Linkage.cells.get(9);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(9, Linkage.createSite(dispatchHandle(), java.lang.invoke.MethodHandles.lookup(), "", textType(), 1, "", "", ""), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(9, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(plugin);
		}
		catch (Throwable thrown)
		{
			throw Linkage.rethrow(thrown);
		}
	}

	private static JavaPlugin infoPlugin()
	{
		// Cell 10 is reached after the prefix step in info. Its JavaPlugin result goes straight to
		// infoPluginName, widened to Object.
		Linkage linked = Linkage.cells.get(10);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(10, Linkage.createSite(dispatchHandle(), java.lang.invoke.MethodHandles.lookup(), "", pluginType(), 0, "", "", ""), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(10, null, error);
			}
		}
		try
		{
			return (JavaPlugin) ((CallSite) linked.get()).getTarget().invokeExact();
		}
		catch (Throwable thrown)
		{
			throw Linkage.rethrow(thrown);
		}
	}

	private static MethodType pluginType()
	{
		return java.lang.invoke.MethodType.methodType(JavaPlugin.class, new Class<?>[0]);
	}

	/**
	 * Mirrors infoSendMessage in cell 11. Although the site type is identical, the bootstrap runs
	 * again to link it.
	 */
	private static void warnSendMessage(Object sender, String message)
	{
		Linkage linked = Linkage.cells.get(11);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(11, Linkage.createSite(dispatchHandle(), java.lang.invoke.MethodHandles.lookup(), "", sendMessageType(), 1, "", "", ""), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(11, null, error);
			}
		}
		try
		{
			((CallSite) linked.get()).getTarget().invokeExact(sender, message);
		}
		catch (Throwable thrown)
		{
			throw Linkage.rethrow(thrown);
		}
	}

	private static ConsoleCommandSender warnConsoleSender()
	{
		Linkage linked = Linkage.cells.get(12);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(12, Linkage.createSite(dispatchHandle(), java.lang.invoke.MethodHandles.lookup(), "", consoleSenderType(), 0, "", "", ""), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(12, null, error);
			}
		}
		try
		{
			return (ConsoleCommandSender) ((CallSite) linked.get()).getTarget().invokeExact();
		}
		catch (Throwable thrown)
		{
			throw Linkage.rethrow(thrown);
		}
	}

	/**
	 * Linked separately from cell 3, so a failure here affects only warn.
	 */
	private static String warnColorize(String message)
	{
		Linkage linked = Linkage.cells.get(13);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(13, Linkage.createSite(dispatchHandle(), java.lang.invoke.MethodHandles.lookup(), "", colorizeType(), 0, "", "", ""), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(13, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(message);
		}
		catch (Throwable thrown)
		{
			throw Linkage.rethrow(thrown);
		}
	}

	private static String warnToText(Object data)
	{
		Linkage linked = Linkage.cells.get(14);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(14, Linkage.createSite(dispatchHandle(), java.lang.invoke.MethodHandles.lookup(), "", textType(), 1, "", "", ""), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(14, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(data);
		}
		catch (Throwable thrown)
		{
			throw Linkage.rethrow(thrown);
		}
	}

	private static StringBuilder warnAppendMessage(Object builder, String message)
	{
		Linkage linked = Linkage.cells.get(15);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(15, Linkage.createSite(dispatchHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendType(), 1, "", "", ""), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(15, null, error);
			}
		}
		try
		{
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, message);
		}
		catch (Throwable thrown)
		{
			throw Linkage.rethrow(thrown);
		}
	}

	private static StringBuilder warnAppendSeparator(Object builder, String separator)
	{
		Linkage linked = Linkage.cells.get(16);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(16, Linkage.createSite(dispatchHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendType(), 1, "", "", ""), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(16, null, error);
			}
		}
		try
		{
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, separator);
		}
		catch (Throwable thrown)
		{
			throw Linkage.rethrow(thrown);
		}
	}

	private static StringBuilder warnAppendPluginName(Object builder, String name)
	{
		Linkage linked = Linkage.cells.get(17);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(17, Linkage.createSite(dispatchHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendType(), 1, "", "", ""), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(17, null, error);
			}
		}
		try
		{
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, name);
		}
		catch (Throwable thrown)
		{
			throw Linkage.rethrow(thrown);
		}
	}

	private static StringBuilder warnAppendPrefix(Object builder, String prefix)
	{
		Linkage linked = Linkage.cells.get(18);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(18, Linkage.createSite(dispatchHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendType(), 1, "", "", ""), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(18, null, error);
			}
		}
		try
		{
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, prefix);
		}
		catch (Throwable thrown)
		{
			throw Linkage.rethrow(thrown);
		}
	}

	private static String warnPluginName(Object plugin)
	{
		Linkage linked = Linkage.cells.get(19);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(19, Linkage.createSite(dispatchHandle(), java.lang.invoke.MethodHandles.lookup(), "", textType(), 1, "", "", ""), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(19, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(plugin);
		}
		catch (Throwable thrown)
		{
			throw Linkage.rethrow(thrown);
		}
	}

	/**
	 * Last warn cell, 20, linked with flag 0 because the site takes no arguments.
	 */
	private static JavaPlugin warnPlugin()
	{
		Linkage linked = Linkage.cells.get(20);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(20, Linkage.createSite(dispatchHandle(), java.lang.invoke.MethodHandles.lookup(), "", pluginType(), 0, "", "", ""), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(20, null, error);
			}
		}
		try
		{
			return (JavaPlugin) ((CallSite) linked.get()).getTarget().invokeExact();
		}
		catch (Throwable thrown)
		{
			throw Linkage.rethrow(thrown);
		}
	}

	/**
	 * The error level's send step, cell 21, with the same (Object, String) void type as cells 0
	 * and 11.
	 */
	private static void errorSendMessage(Object sender, String message)
	{
		Linkage linked = Linkage.cells.get(21);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(21, Linkage.createSite(dispatchHandle(), java.lang.invoke.MethodHandles.lookup(), "", sendMessageType(), 1, "", "", ""), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(21, null, error);
			}
		}
		try
		{
			((CallSite) linked.get()).getTarget().invokeExact(sender, message);
		}
		catch (Throwable thrown)
		{
			throw Linkage.rethrow(thrown);
		}
	}

	private static ConsoleCommandSender errorConsoleSender()
	{
		Linkage linked = Linkage.cells.get(22);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(22, Linkage.createSite(dispatchHandle(), java.lang.invoke.MethodHandles.lookup(), "", consoleSenderType(), 0, "", "", ""), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(22, null, error);
			}
		}
		try
		{
			return (ConsoleCommandSender) ((CallSite) linked.get()).getTarget().invokeExact();
		}
		catch (Throwable thrown)
		{
			throw Linkage.rethrow(thrown);
		}
	}

	private static String errorColorize(String message)
	{
		Linkage linked = Linkage.cells.get(23);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(23, Linkage.createSite(dispatchHandle(), java.lang.invoke.MethodHandles.lookup(), "", colorizeType(), 0, "", "", ""), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(23, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(message);
		}
		catch (Throwable thrown)
		{
			throw Linkage.rethrow(thrown);
		}
	}

	private static String errorToText(Object data)
	{
		Linkage linked = Linkage.cells.get(24);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(24, Linkage.createSite(dispatchHandle(), java.lang.invoke.MethodHandles.lookup(), "", textType(), 1, "", "", ""), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(24, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(data);
		}
		catch (Throwable thrown)
		{
			throw Linkage.rethrow(thrown);
		}
	}

	private static StringBuilder errorAppendMessage(Object builder, String message)
	{
		Linkage linked = Linkage.cells.get(25);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(25, Linkage.createSite(dispatchHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendType(), 1, "", "", ""), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(25, null, error);
			}
		}
		try
		{
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, message);
		}
		catch (Throwable thrown)
		{
			throw Linkage.rethrow(thrown);
		}
	}

	private static StringBuilder errorAppendSeparator(Object builder, String separator)
	{
		Linkage linked = Linkage.cells.get(26);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(26, Linkage.createSite(dispatchHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendType(), 1, "", "", ""), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(26, null, error);
			}
		}
		try
		{
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, separator);
		}
		catch (Throwable thrown)
		{
			throw Linkage.rethrow(thrown);
		}
	}

	private static StringBuilder errorAppendPluginName(Object builder, String name)
	{
		Linkage linked = Linkage.cells.get(27);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(27, Linkage.createSite(dispatchHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendType(), 1, "", "", ""), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(27, null, error);
			}
		}
		try
		{
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, name);
		}
		catch (Throwable thrown)
		{
			throw Linkage.rethrow(thrown);
		}
	}

	private static StringBuilder errorAppendPrefix(Object builder, String prefix)
	{
		Linkage linked = Linkage.cells.get(28);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(28, Linkage.createSite(dispatchHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendType(), 1, "", "", ""), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(28, null, error);
			}
		}
		try
		{
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, prefix);
		}
		catch (Throwable thrown)
		{
			throw Linkage.rethrow(thrown);
		}
	}

	private static String errorPluginName(Object plugin)
	{
		Linkage linked = Linkage.cells.get(29);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(29, Linkage.createSite(dispatchHandle(), java.lang.invoke.MethodHandles.lookup(), "", textType(), 1, "", "", ""), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(29, null, error);
			}
		}
		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(plugin);
		}
		catch (Throwable thrown)
		{
			throw Linkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 30 is the highest index, the last slot of the 31-cell array.
	 */
	private static JavaPlugin errorPlugin()
	{
		Linkage linked = Linkage.cells.get(30);
		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(30, Linkage.createSite(dispatchHandle(), java.lang.invoke.MethodHandles.lookup(), "", pluginType(), 0, "", "", ""), null);
			}
			catch (LinkageError error)
			{
				linked = Linkage.keep(30, null, error);
			}
		}
		try
		{
			return (JavaPlugin) ((CallSite) linked.get()).getTarget().invokeExact();
		}
		catch (Throwable thrown)
		{
			throw Linkage.rethrow(thrown);
		}
	}

	/**
	 * Holds one link result per cell, either the linked object or the error. Never both, since
	 * every keep call here passes null for one of them.
	 */
	private static final class Linkage
	{

		/**
		 * Cell 1 holds the bootstrap MethodHandle, and cells 0 and 2 to 30 each hold the CallSite
		 * for one helper method.
		 */
		private static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(31);

		private final Object value;
		private final LinkageError error;

		Linkage(Object value, LinkageError error)
		{
			this.value = value;
			this.error = error;
		}

		// the first result stored in a cell wins; later attempts get that one back
		static Linkage keep(int index, Object value, LinkageError error)
		{
			// compareAndSet only succeeds while the cell is still null. A losing thread's Linkage
			// is dropped, and the get that follows returns the winner's, so all threads use one
			// object.
			cells.compareAndSet(index, null, new Linkage(value, error));
			return cells.get(index);
		}

		Object get()
		{
			if (error != null)
			{
				// The stored instance is rethrown each time, so every call throws the same error
				// object, carrying the stack trace of the first failed link.
				throw error;
			}
			return value;
		}

		static Object createSite(java.lang.invoke.MethodHandle bootstrap, java.lang.invoke.MethodHandles.Lookup lookup, String name, java.lang.invoke.MethodType type, Object... extra)
		{
			try
			{
				// Here bootstrap is the handle from dispatchHandle, and its result is checked
				// before it is returned.
				Object site = bootstrap.invokeWithArguments(Linkage.bootstrapArguments(lookup, name, type, extra));
				// Rejects a result that is not a CallSite, or whose target type differs from the
				// one requested. Those RuntimeExceptions are wrapped below into
				// BootstrapMethodError, a LinkageError, so the helpers' catch blocks store them in
				// the cell.
				Linkage.requireSite(site, type);
				return site;
			}
			catch (Error e)
			{
				// Errors from the bootstrap keep their own class, so a LinkageError it throws
				// reaches the cell unchanged.
				throw e;
			}
			catch (Throwable e)
			{
				throw new BootstrapMethodError(e);
			}
		}

		static Object createConstant(java.lang.invoke.MethodHandle bootstrap, java.lang.invoke.MethodHandles.Lookup lookup, String name, Class<?> type, Object... extra)
		{
			try
			{
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class)
				{
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity(type).invoke(bootstrap.invokeWithArguments(Linkage.bootstrapArguments(lookup, name, type, extra)));
			}
			catch (Error e)
			{
				throw e;
			}
			catch (Throwable e)
			{
				throw new BootstrapMethodError(e);
			}
		}

		// lookup, name and type followed by the extra arguments, as one flat list
		static Object[] bootstrapArguments(java.lang.invoke.MethodHandles.Lookup lookup, String name, Object type, Object[] extra)
		{
			// With the four extras every site passes, the array holds 7 entries, one for each
			// Object parameter of dispatchType.
			Object[] arguments = new Object[3 + extra.length];
			arguments[0] = lookup;
			arguments[1] = name;
			arguments[2] = type;
			System.arraycopy(extra, 0, arguments, 3, extra.length);
			return arguments;
		}

		static void requireSite(Object site, java.lang.invoke.MethodType target)
		{
			if (!(site instanceof CallSite))
			{
				throw new ClassCastException();
			}
			// equals compares the return and parameter types exactly. For example, a target typed
			// (Object)String fails against colorizeType's (String)String.
			if (!((CallSite) site).getTarget().type().equals(target))
			{
				throw new WrongMethodTypeException();
			}
		}

		static LinkageError toLinkageError(ReflectiveOperationException exception)
		{
			// A cause that is already a LinkageError is returned as is, without the wrapping
			// below.
			if (exception.getCause() instanceof LinkageError)
			{
				return (LinkageError) exception.getCause();
			}
			// IncompatibleClassChangeError is the default for any other reflective failure. The
			// three exception types tested below are disjoint, so at most one replaces it.
			LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
			if (exception instanceof IllegalAccessException)
			{
				error = new IllegalAccessError(exception.getMessage());
			}
			if (exception instanceof NoSuchMethodException)
			{
				error = new NoSuchMethodError(exception.getMessage());
			}
			if (exception instanceof NoSuchFieldException)
			{
				error = new NoSuchFieldError(exception.getMessage());
			}
			// Example: a NoSuchMethodException with message m and no cause becomes
			// NoSuchMethodError(m), whose cause is that exception itself.
			error.initCause(exception.getCause() == null ? exception : exception.getCause());
			return error;
		}

		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T
		{
			throw (T) throwable;
		}
	}
}
