/*
 * Stand-in for iText 5's com.itextpdf.text.Document, written for this project: OpenPDF's Document,
 * whose open, add and close do the work.
 */
package com.itextpdf.text;

public class Document extends com.lowagie.text.Document {
    public Document(Rectangle pageSize, float marginLeft, float marginRight, float marginTop, float marginBottom) {
        super(pageSize, marginLeft, marginRight, marginTop, marginBottom);
    }

    /** A copy of the page size, as iText's type, for page events that place things on the page. */
    @Override
    public Rectangle getPageSize() {
        return new Rectangle(super.getPageSize());
    }
}
