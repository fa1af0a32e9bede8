/*
 * Holds the program's colours as shared RGB constants: near-white backgrounds, light-gray borders,
 * dark-gray text, and pale blues for selection and hover.
 */
package se.pelrabex.mt.ui.laf;

import java.awt.Color;

/** The program's colours. */
public final class UIColorScheme {

    public static final Color PELRABEX_BACKGROUND = new Color(250, 250, 250);
    public static final Color PELRABEX_BORDER_COLOR = new Color(200, 200, 200);
    public static final Color PELRABEX_TEXT_COLOR = new Color(51, 51, 51);
    public static final Color PELRABEX_GRAY_LIGHT = new Color(235, 235, 235);
    /**
     * Same RGB value as the border colour, though the two are separate constants.
     */
    public static final Color PELRABEX_GRAY_MEDIUM = new Color(200, 200, 200);
    public static final Color PELRABEX_GRAY_DARK = new Color(100, 100, 100);
    /**
     * Selection and hover are both pale blues, hover being the lighter one.
     */
    public static final Color PELRABEX_SELECTION = new Color(204, 228, 247);
    public static final Color PELRABEX_ITEM_HOVER = new Color(229, 241, 251);
    public static final Color PELRABEX_TAB_BACKGROUND = new Color(245, 245, 245);
    public static final Color PELRABEX_NAVIGATION_HEADER = new Color(245, 245, 245);
    public static final Color PELRABEX_NAVIGATION_HEADER_BORDER_COLOR = new Color(210, 210, 210);
    public static final Color PELRABEX_NAVIGATION_SPLITPANE_BORDER_COLOR = new Color(170, 170, 170);
    public static final Color PELRABEX_NAVIGATION_BUTTON = new Color(238, 238, 238);
    public static final Color PELRABEX_NAVIGATION_BUTTON_FONT = new Color(60, 60, 60);
    public static final Color PELRABEX_NAVIGATION_BUTTON_HOVER = new Color(225, 231, 237);
    public static final Color PELRABEX_NAVIGATION_BUTTON_HOVER_FONT = new Color(30, 30, 30);
    public static final Color PELRABEX_NAVIGATION_BUTTON_SELECTED = new Color(214, 225, 236);
    public static final Color PELRABEX_NAVIGATION_BUTTON_SELECTED_FONT = Color.BLACK;
    /**
     * The only saturated colour here; the bars loading icon paints with the same RGB value.
     */
    public static final Color PELRABEX_NAVIGATION_BUTTON_SELECTED_STRIPE = new Color(0, 121, 129);

    /**
     * Private, so the class only holds constants and cannot be instantiated from outside.
     */
    private UIColorScheme() {
    }
}
