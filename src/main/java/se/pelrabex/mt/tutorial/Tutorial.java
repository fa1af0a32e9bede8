/*
 * The introductions the program shows once.
 */
package se.pelrabex.mt.tutorial;

public enum Tutorial {
    RELEASE_NOTES
}
