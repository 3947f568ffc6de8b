/*
 * Stand-in for iText 5's com.itextpdf.text.BaseColor, written for this project: a java.awt.Color,
 * so it goes straight into OpenPDF's colour setters.
 */
package com.itextpdf.text;

import java.awt.Color;

public class BaseColor extends Color {
    public static final BaseColor BLACK = new BaseColor(0, 0, 0);
    public static final BaseColor RED = new BaseColor(255, 0, 0);
    public static final BaseColor BLUE = new BaseColor(0, 0, 255);

    public BaseColor(int red, int green, int blue) {
        super(red, green, blue);
    }
}
