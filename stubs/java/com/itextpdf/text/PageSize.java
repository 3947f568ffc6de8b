/*
 * Stand-in for iText 5's com.itextpdf.text.PageSize, written for this project: OpenPDF's sizes.
 */
package com.itextpdf.text;

public class PageSize {
    /** 595 x 842 points. */
    public static final Rectangle A4 = new Rectangle(com.lowagie.text.PageSize.A4);
}
