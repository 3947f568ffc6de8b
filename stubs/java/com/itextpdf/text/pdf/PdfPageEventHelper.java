/*
 * Stand-in for iText 5's com.itextpdf.text.pdf.PdfPageEventHelper, written for this project: page
 * events taking the iText-named writer and document. PdfWriter.setPageEvent calls them from OpenPDF.
 */
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;

public class PdfPageEventHelper {
    /** Called when a page starts, before its content. */
    public void onStartPage(PdfWriter writer, Document document) {
    }

    /** Called when a page is full or the document closes, after the page's content. */
    public void onEndPage(PdfWriter writer, Document document) {
    }

    /** The OpenPDF event that calls this one with the given writer and document. */
    com.lowagie.text.pdf.PdfPageEvent forOpenPdf(final PdfWriter writer, final Document document) {
        return new com.lowagie.text.pdf.PdfPageEventHelper() {
            @Override
            public void onStartPage(com.lowagie.text.pdf.PdfWriter openPdfWriter, com.lowagie.text.Document pdfDocument) {
                PdfPageEventHelper.this.onStartPage(writer, document);
            }

            @Override
            public void onEndPage(com.lowagie.text.pdf.PdfWriter openPdfWriter, com.lowagie.text.Document pdfDocument) {
                PdfPageEventHelper.this.onEndPage(writer, document);
            }
        };
    }
}
