/*
 * Stand-in for iText 5's com.itextpdf.text.BadElementException, written for this project: thrown by
 * Image.getInstance for image data OpenPDF rejects.
 */
package com.itextpdf.text;

public class BadElementException extends DocumentException {
    public BadElementException(Exception ex) {
        super(ex);
    }
}
