/*
 * Stand-in for iText 5's com.itextpdf.text.pdf.PdfReader, written for this project: OpenPDF's PdfReader.
 */
package com.itextpdf.text.pdf;

import com.itextpdf.text.Rectangle;

import java.io.IOException;

public class PdfReader extends com.lowagie.text.pdf.PdfReader {
    public PdfReader(String filename) throws IOException {
        super(filename);
    }

    /** A copy of page index's size (from 1), turned by the page's rotation, as iText's type. */
    @Override
    public Rectangle getPageSizeWithRotation(int index) {
        return new Rectangle(super.getPageSizeWithRotation(index));
    }
}
