/*
 * Stand-in for iText 5's com.itextpdf.text.pdf.PdfWriter, written for this project: wraps OpenPDF's
 * PdfWriter for a document, which writes the PDF as the document is filled.
 */
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.Rectangle;

import java.io.OutputStream;

public class PdfWriter {
    private final com.lowagie.text.pdf.PdfWriter writer;
    private final Document document;

    private PdfWriter(com.lowagie.text.pdf.PdfWriter writer, Document document) {
        this.writer = writer;
        this.document = document;
    }

    /** The PDF is written to os from document.open() to document.close(). */
    public static PdfWriter getInstance(Document document, OutputStream os) {
        return new PdfWriter(com.lowagie.text.pdf.PdfWriter.getInstance(document, os), document);
    }

    /** Adds the event; events set earlier stay, and all of them are called in the order set. */
    public void setPageEvent(PdfPageEventHelper event) {
        writer.setPageEvent(event.forOpenPdf(this, document));
    }

    /** The canvas drawn over the page's content. */
    public PdfContentByte getDirectContent() {
        return new PdfContentByte(writer.getDirectContent());
    }

    /** The canvas drawn under the page's content. */
    public PdfContentByte getDirectContentUnder() {
        return new PdfContentByte(writer.getDirectContentUnder());
    }

    /** The box set under boxName ("crop", "trim", "art" or "bleed"), or null when none is set. */
    public Rectangle getBoxSize(String boxName) {
        com.lowagie.text.Rectangle box = writer.getBoxSize(boxName);
        return box == null ? null : new Rectangle(box);
    }
}
