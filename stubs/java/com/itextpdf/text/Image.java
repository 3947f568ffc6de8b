/*
 * Stand-in for iText 5's com.itextpdf.text.Image, written for this project: a copy of the image
 * OpenPDF reads (PNG, JPEG and its other formats), so scaleToFit, scaleAbsolute and PdfPCell take it.
 */
package com.itextpdf.text;

import java.io.IOException;
import java.net.URL;

public class Image extends com.lowagie.text.Image {
    /** Public because OpenPDF copies images through this constructor by reflection. */
    public Image(com.lowagie.text.Image image) {
        super(image);
    }

    /** Reads the image at the URL, fetching it over the network for http(s). */
    public static Image getInstance(URL url) throws BadElementException, IOException {
        try {
            return new Image(com.lowagie.text.Image.getInstance(url));
        } catch (com.lowagie.text.BadElementException e) {
            throw new BadElementException(e);
        }
    }

    public static Image getInstance(byte[] imgb) throws BadElementException, IOException {
        try {
            return new Image(com.lowagie.text.Image.getInstance(imgb));
        } catch (com.lowagie.text.BadElementException e) {
            throw new BadElementException(e);
        }
    }
}
