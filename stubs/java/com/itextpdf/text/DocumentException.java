/*
 * Stand-in for iText 5's com.itextpdf.text.DocumentException, written for this project. Unlike
 * iText's it is unchecked, as OpenPDF's is, so the callers' throws clauses and catches compile.
 */
package com.itextpdf.text;

public class DocumentException extends com.lowagie.text.DocumentException {
    public DocumentException(Exception ex) {
        super(ex);
    }
}
