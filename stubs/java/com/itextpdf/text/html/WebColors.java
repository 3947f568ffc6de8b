/*
 * Stand-in for iText 5's com.itextpdf.text.html.WebColors, written for this project: reads the
 * "#rrggbb" colours the project passes.
 */
package com.itextpdf.text.html;

import com.itextpdf.text.BaseColor;

public class WebColors {
    /** "#D3D3D3" gives (211, 211, 211); any other form throws IllegalArgumentException. */
    public static BaseColor getRGBColor(String name) {
        if (!name.matches("#[0-9a-fA-F]{6}")) {
            throw new IllegalArgumentException("Not a #rrggbb colour: " + name);
        }
        int rgb = Integer.parseInt(name.substring(1), 16);
        return new BaseColor(rgb >> 16 & 0xff, rgb >> 8 & 0xff, rgb & 0xff);
    }
}
