/*
 * Stand-in for iText 5's com.itextpdf.text.Paragraph, written for this project: OpenPDF's Paragraph.
 */
package com.itextpdf.text;

public class Paragraph extends com.lowagie.text.Paragraph {
    public Paragraph(String string) {
        super(string);
    }
}
