package ru.rendavik.universalcode.commands;

// The plug-in's files look up their call-site bootstrap in this class. The
// bootstrap's name and every call site's targets are hidden in the source
// and are not restored here, so no bootstrap is written.
public class ExecuteCode$ExecuteCode {
}
