/*
 * Stand-in for iText 5's com.itextpdf.text.pdf.PdfPCell, written for this project: OpenPDF's PdfPCell.
 * It takes OpenPDF's Phrase, so Phrase, Anchor and Paragraph all fit.
 */
package com.itextpdf.text.pdf;

import com.itextpdf.text.Image;
import com.lowagie.text.Phrase;

public class PdfPCell extends com.lowagie.text.pdf.PdfPCell {
    public PdfPCell() {
        super();
    }

    public PdfPCell(Phrase phrase) {
        super(phrase);
    }

    public PdfPCell(Image image, boolean fit) {
        super(image, fit);
    }

    public PdfPCell(PdfPTable table) {
        super(table);
    }

    public PdfPCell(PdfPCell cell) {
        super(cell);
    }
}
