// Replacement for FancyShowCaseView's focus shapes.
package me.toptas.fancyshowcase;

public enum FocusShape {
    CIRCLE, RECTANGLE
}
