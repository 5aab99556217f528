/*
 * Holds a name that is set once in the constructor and never reassigned.
 */
package ru.rendavik.universalcode;

public class Code {

    private final String name;

    public Code(String name) {
        this.name = name;
    }
}
