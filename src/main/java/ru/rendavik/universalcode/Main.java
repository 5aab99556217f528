package ru.rendavik.universalcode;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

import ru.rendavik.universalcode.commands.ExecuteCode;
import ru.rendavik.universalcode.commands.ExecuteCode$ExecuteCode;
import ru.rendavik.universalcode.commands.ExecuteCode$ExecuteCode$LegacyPreAction;
import ru.rendavik.universalcode.commands.ExecuteCodeReload;

public class Main extends JavaPlugin
{
  public void onEnable()
  {
    bindPlugin(this);
    initialize();
    setUp();
    finish();

    setExecutor(getCommand(this, ExecuteCode$ExecuteCode$LegacyPreAction._____6("", -475484396)), new ExecuteCode());

    setReloadExecutor(getReloadCommand(this, ExecuteCode$ExecuteCode$LegacyPreAction._____6("", -1365379419)), new ExecuteCodeReload());

    sendMessage(consoleSender(), stringOf(append(append(new StringBuilder(), ChatColor.GREEN), ExecuteCode$ExecuteCode$LegacyPreAction._____6("", -1026841858))));
  }

  public void onDisable()
  {
    disable();
    shutdown();
  }

  private static void bindPlugin(JavaPlugin plugin) {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null)
        try {
          linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pluginSiteType(), 0, "", "", ""), null); } catch (LinkageError error) { linked = Linkage.keep(0, null, error); }
      try
      {
        ((CallSite)linked.get()).getTarget().invokeExact(plugin); return;
      } catch (Throwable thrown) {
        throw Linkage.pass(thrown);
      }
    }

  private static MethodHandle bootstrapHandle() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ExecuteCode$ExecuteCode.class, "", bootstrapType()), null); } catch (ReflectiveOperationException error) { linked = Linkage.keep(1, null, Linkage.failure(error)); } catch (LinkageError error) {
        linked = Linkage.keep(1, null, error);
      }
    }
    return (MethodHandle)linked.get();
  }

  private static MethodType bootstrapType() {
    Class<?>[] parameters = { Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class };

    return MethodType.methodType(Object.class, parameters);
  }

  private static MethodType pluginSiteType() {
    Class<?>[] parameters = { JavaPlugin.class };

    return MethodType.methodType(void.class, parameters);
  }

  private static void initialize() {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null)
        try {
          linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgVoidType(), 0, "", "", ""), null); } catch (LinkageError error) { linked = Linkage.keep(2, null, error); }
      try
      {
        ((CallSite)linked.get()).getTarget().invokeExact(); return;
      } catch (Throwable thrown) {
        throw Linkage.pass(thrown);
      }
    }

  private static MethodType noArgVoidType() {
    Class<?>[] parameters = new Class<?>[0];

    return MethodType.methodType(void.class, parameters);
  }

  private static void setUp() {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null)
        try {
          linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgVoidType(), 0, "", "", ""), null); } catch (LinkageError error) { linked = Linkage.keep(3, null, error); }
      try
      {
        ((CallSite)linked.get()).getTarget().invokeExact(); return;
      } catch (Throwable thrown) {
        throw Linkage.pass(thrown);
      }
    }

  private static void finish() {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null)
        try {
          linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgVoidType(), 0, "", "", ""), null); } catch (LinkageError error) { linked = Linkage.keep(4, null, error); }
      try
      {
        ((CallSite)linked.get()).getTarget().invokeExact(); return;
      } catch (Throwable thrown) {
        throw Linkage.pass(thrown);
      }
    }

  private static void setExecutor(Object command, CommandExecutor executor) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null)
        try {
          linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", executorSiteType(), 1, "", "", ""), null); } catch (LinkageError error) { linked = Linkage.keep(5, null, error); }
      try
      {
        ((CallSite)linked.get()).getTarget().invokeExact(command, executor); return;
      } catch (Throwable thrown) {
        throw Linkage.pass(thrown);
      }
    }

  private static MethodType executorSiteType() {
    Class<?>[] parameters = { Object.class, CommandExecutor.class };

    return MethodType.methodType(void.class, parameters);
  }

  private static PluginCommand getCommand(Object plugin, String name) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null)
        try {
          linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", commandSiteType(), 1, "", "", ""), null); } catch (LinkageError error) { linked = Linkage.keep(6, null, error); }
      try
      {
        return (PluginCommand)((CallSite)linked.get()).getTarget().invokeExact(plugin, name); } catch (Throwable thrown) {
        throw Linkage.pass(thrown);
      }
    }

  private static MethodType commandSiteType() {
    Class<?>[] parameters = { Object.class, String.class };

    return MethodType.methodType(PluginCommand.class, parameters);
  }

  private static void setReloadExecutor(Object command, CommandExecutor executor) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null)
        try {
          linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", executorSiteType(), 1, "", "", ""), null); } catch (LinkageError error) { linked = Linkage.keep(7, null, error); }
      try
      {
        ((CallSite)linked.get()).getTarget().invokeExact(command, executor); return;
      } catch (Throwable thrown) {
        throw Linkage.pass(thrown);
      }
    }

  private static PluginCommand getReloadCommand(Object plugin, String name) {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null)
        try {
          linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", commandSiteType(), 1, "", "", ""), null); } catch (LinkageError error) { linked = Linkage.keep(8, null, error); }
      try
      {
        return (PluginCommand)((CallSite)linked.get()).getTarget().invokeExact(plugin, name); } catch (Throwable thrown) {
        throw Linkage.pass(thrown);
      }
    }

  private static void sendMessage(Object sender, String message) {
      Linkage linked = Linkage.cells.get(9);
      if (linked == null)
        try {
          linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messageSiteType(), 1, "", "", ""), null); } catch (LinkageError error) { linked = Linkage.keep(9, null, error); }
      try
      {
        ((CallSite)linked.get()).getTarget().invokeExact(sender, message); return;
      } catch (Throwable thrown) {
        throw Linkage.pass(thrown);
      }
    }

  private static MethodType messageSiteType() {
    Class<?>[] parameters = { Object.class, String.class };

    return MethodType.methodType(void.class, parameters);
  }

  private static ConsoleCommandSender consoleSender() {
      Linkage linked = Linkage.cells.get(10);
      if (linked == null)
        try {
          linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", consoleSiteType(), 0, "", "", ""), null); } catch (LinkageError error) { linked = Linkage.keep(10, null, error); }
      try
      {
        return (ConsoleCommandSender)((CallSite)linked.get()).getTarget().invokeExact(); } catch (Throwable thrown) {
        throw Linkage.pass(thrown);
      }
    }

  private static MethodType consoleSiteType() {
    Class<?>[] parameters = new Class<?>[0];

    return MethodType.methodType(ConsoleCommandSender.class, parameters);
  }

  private static String stringOf(Object value) {
      Linkage linked = Linkage.cells.get(11);
      if (linked == null)
        try {
          linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectStringType(), 1, "", "", ""), null); } catch (LinkageError error) { linked = Linkage.keep(11, null, error); }
      try
      {
        return (String)((CallSite)linked.get()).getTarget().invokeExact(value); } catch (Throwable thrown) {
        throw Linkage.pass(thrown);
      }
    }

  private static MethodType objectStringType() {
    Class<?>[] parameters = { Object.class };

    return MethodType.methodType(String.class, parameters);
  }

  private static StringBuilder append(Object builder, String text) {
      Linkage linked = Linkage.cells.get(12);
      if (linked == null)
        try {
          linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType(), 1, "", "", ""), null); } catch (LinkageError error) { linked = Linkage.keep(12, null, error); }
      try
      {
        return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, text); } catch (Throwable thrown) {
        throw Linkage.pass(thrown);
      }
    }

  private static MethodType appendStringType() {
    Class<?>[] parameters = { Object.class, String.class };

    return MethodType.methodType(StringBuilder.class, parameters);
  }

  private static StringBuilder append(Object builder, Object value) {
      Linkage linked = Linkage.cells.get(13);
      if (linked == null)
        try {
          linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType(), 1, "", "", ""), null); } catch (LinkageError error) { linked = Linkage.keep(13, null, error); }
      try
      {
        return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, value); } catch (Throwable thrown) {
        throw Linkage.pass(thrown);
      }
    }

  private static MethodType appendObjectType() {
    Class<?>[] parameters = { Object.class, Object.class };

    return MethodType.methodType(StringBuilder.class, parameters);
  }

  private static void disable() {
      Linkage linked = Linkage.cells.get(14);
      if (linked == null)
        try {
          linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgVoidType(), 0, "", "", ""), null); } catch (LinkageError error) { linked = Linkage.keep(14, null, error); }
      try
      {
        ((CallSite)linked.get()).getTarget().invokeExact(); return;
      } catch (Throwable thrown) {
        throw Linkage.pass(thrown);
      }
    }

  private static void shutdown() {
      Linkage linked = Linkage.cells.get(15);
      if (linked == null)
        try {
          linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgVoidType(), 0, "", "", ""), null); } catch (LinkageError error) { linked = Linkage.keep(15, null, error); }
      try
      {
        ((CallSite)linked.get()).getTarget().invokeExact(); return;
      } catch (Throwable thrown) {
        throw Linkage.pass(thrown);
      }
    }

  // Caches each lazily bootstrapped call site (or its linkage failure) in its own cell.
  private static final class Linkage
  {
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(16);
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error)
    {
      this.value = value;
      this.error = error;
    }

    static Linkage keep(int cell, Object value, LinkageError error) {
      cells.compareAndSet(cell, null, new Linkage(value, error));

      return cells.get(cell);
    }

    Object get() {
      if (this.error != null) throw this.error;

      return this.value;
    }

    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite)) throw new ClassCastException();

        if (!((CallSite)made).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();

        return made;
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... arguments)
    {
      try {
        if ((bootstrap.type().parameterCount() < 2) || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static LinkageError failure(ReflectiveOperationException failure)
    {
      if ((failure.getCause() instanceof LinkageError)) {
        return (LinkageError)failure.getCause();
      }
      LinkageError error = new IncompatibleClassChangeError(failure.getMessage());
      if ((failure instanceof IllegalAccessException)) error = new IllegalAccessError(failure.getMessage());

      if ((failure instanceof NoSuchMethodException)) error = new NoSuchMethodError(failure.getMessage());

      if ((failure instanceof NoSuchFieldException)) error = new NoSuchFieldError(failure.getMessage());

      error.initCause(failure.getCause() == null ? failure : failure.getCause());
      return error;
    }

    // Rethrows any throwable unchecked.
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
      throw (T) t;
    }
  }
}
