/*
 * Stand-in for iText 5's com.itextpdf.text.Phrase, written for this project: OpenPDF's Phrase.
 */
package com.itextpdf.text;

public class Phrase extends com.lowagie.text.Phrase {
    public Phrase(String string) {
        super(string);
    }

    public Phrase(String string, Font font) {
        super(string, font);
    }
}
