package ru.rendavik.universalcode.commands;

// The plug-in's files pass every string through _____6. Those strings are
// hidden in the source and are not restored: nothing here decodes them.
public class ExecuteCode$ExecuteCode$LegacyPreAction {

    /**
     * Always throws, naming only the key; no caller ever gets a string back.
     */
    public static String _____6(String hidden, int key) {
        throw new UnsupportedOperationException("string " + key + " is hidden in the source");
    }
}
