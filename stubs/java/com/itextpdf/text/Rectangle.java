/*
 * Stand-in for iText 5's com.itextpdf.text.Rectangle, written for this project: OpenPDF's
 * Rectangle, with its NO_BORDER, BOTTOM and BOX border constants.
 */
package com.itextpdf.text;

public class Rectangle extends com.lowagie.text.Rectangle {
    /** Copies a rectangle that OpenPDF hands back, so callers get iText's type. */
    public Rectangle(com.lowagie.text.Rectangle rect) {
        super(rect);
    }
}
