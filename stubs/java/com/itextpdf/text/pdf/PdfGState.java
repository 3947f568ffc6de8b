/*
 * Stand-in for iText 5's com.itextpdf.text.pdf.PdfGState, written for this project: OpenPDF's
 * PdfGState, with setFillOpacity.
 */
package com.itextpdf.text.pdf;

public class PdfGState extends com.lowagie.text.pdf.PdfGState {
}
