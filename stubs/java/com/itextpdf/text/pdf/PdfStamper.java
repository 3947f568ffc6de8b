/*
 * Stand-in for iText 5's com.itextpdf.text.pdf.PdfStamper, written for this project: wraps OpenPDF's
 * PdfStamper, which copies a PDF and lets content be drawn over its pages.
 */
package com.itextpdf.text.pdf;

import java.io.IOException;
import java.io.OutputStream;

public class PdfStamper {
    private final com.lowagie.text.pdf.PdfStamper stamper;

    public PdfStamper(PdfReader reader, OutputStream os) throws IOException {
        this.stamper = new com.lowagie.text.pdf.PdfStamper(reader, os);
    }

    /** The canvas over page pageNum (from 1). */
    public PdfContentByte getOverContent(int pageNum) {
        return new PdfContentByte(stamper.getOverContent(pageNum));
    }

    /** Writes the stamped PDF. */
    public void close() throws IOException {
        stamper.close();
    }
}
