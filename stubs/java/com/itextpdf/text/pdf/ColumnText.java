/*
 * Stand-in for iText 5's com.itextpdf.text.pdf.ColumnText, written for this project: its one-line
 * text placement, done by OpenPDF's ColumnText.
 */
package com.itextpdf.text.pdf;

import com.lowagie.text.Phrase;

public class ColumnText {
    /** Draws the phrase on one line, aligned on (x, y) and turned by rotation degrees counter-clockwise. */
    public static void showTextAligned(PdfContentByte canvas, int alignment, Phrase phrase, float x, float y, float rotation) {
        com.lowagie.text.pdf.ColumnText.showTextAligned(canvas.content, alignment, phrase, x, y, rotation);
    }
}
