package com.sylanex.homeinspection.account;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Robolectric has no PDF engine (SDK 35's PdfRenderer needs the platform's pdfium), so for ViewPDF's tests this
 * shadow opens the document with OpenPDF: the page count and each page's size are the file's; render draws
 * nothing, so a page stays as the caller cleared it.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {

    @RealObject
    private PdfRenderer renderer;
    private Rectangle[] pages;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        PdfReader reader = new PdfReader(new FileInputStream(input.getFileDescriptor()));
        pages = new Rectangle[reader.getNumberOfPages()];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = reader.getPageSizeWithRotation(i + 1);
        }
        reader.close();
        input.close();
    }

    @Implementation
    protected int getPageCount() {
        return pages.length;
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, renderer), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {

        private int index;
        private Rectangle size;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.index = index;
            size = ((ShadowPdfRenderer) Shadow.extract(renderer)).pages[index];
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        /** In points, as the platform gives it. */
        @Implementation
        protected int getWidth() {
            return (int) size.getWidth();
        }

        @Implementation
        protected int getHeight() {
            return (int) size.getHeight();
        }

        @Implementation
        protected void render(Bitmap destination, Rect clip, Matrix transform, int renderMode) {
        }

        @Implementation
        protected void close() {
        }
    }
}
