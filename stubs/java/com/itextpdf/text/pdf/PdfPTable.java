/*
 * Stand-in for iText 5's com.itextpdf.text.pdf.PdfPTable, written for this project: OpenPDF's
 * PdfPTable, also drawn at a fixed place on a wrapped canvas.
 */
package com.itextpdf.text.pdf;

public class PdfPTable extends com.lowagie.text.pdf.PdfPTable {
    public PdfPTable(int numColumns) {
        super(numColumns);
    }

    public PdfPTable(float[] relativeWidths) {
        super(relativeWidths);
    }

    /**
     * Draws rows rowStart up to rowEnd (-1 for all) with the table's top left corner at (xPos, yPos).
     * The table needs a total width. Returns the y below the last row.
     */
    public float writeSelectedRows(int rowStart, int rowEnd, float xPos, float yPos, PdfContentByte canvas) {
        return super.writeSelectedRows(rowStart, rowEnd, xPos, yPos, canvas.content);
    }
}
