/*
 * Stand-in for iText 5's com.itextpdf.text.pdf.PdfContentByte, written for this project: wraps the
 * OpenPDF canvas of a writer or a stamper, handing each call on to it.
 */
package com.itextpdf.text.pdf;

public class PdfContentByte {
    final com.lowagie.text.pdf.PdfContentByte content;

    PdfContentByte(com.lowagie.text.pdf.PdfContentByte content) {
        this.content = content;
    }

    public void saveState() {
        content.saveState();
    }

    public void restoreState() {
        content.restoreState();
    }

    /** Applies the graphics state, e.g. a fill opacity, to what is drawn next. */
    public void setGState(PdfGState gstate) {
        content.setGState(gstate);
    }
}
