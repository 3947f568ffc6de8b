/*
 * Stand-in for iText 5's com.itextpdf.text.Anchor, written for this project: OpenPDF's Anchor, a
 * phrase that links to its reference.
 */
package com.itextpdf.text;

public class Anchor extends com.lowagie.text.Anchor {
    public Anchor(String string, Font font) {
        super(string, font);
    }
}
