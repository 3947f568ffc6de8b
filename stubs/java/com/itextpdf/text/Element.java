/*
 * Stand-in for iText 5's com.itextpdf.text.Element, written for this project: OpenPDF's Element,
 * whose ALIGN_* constants have iText's values.
 */
package com.itextpdf.text;

public interface Element extends com.lowagie.text.Element {
}
