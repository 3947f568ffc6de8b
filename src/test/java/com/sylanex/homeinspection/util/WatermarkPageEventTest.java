/*
 * Writes a two-page A4 PDF with iText while a WatermarkPageEvent is registered on the writer. It
 * then reads the file back with a separate PDF library and checks that the text of each page
 * contains the util_watermark string.
 */
package com.sylanex.homeinspection.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.sylanex.homeinspection.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WatermarkPageEventTest {

    @Test
    public void everyPageCarriesTheWatermark() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "watermarked.pdf");
        // Margins are 36 points on the left, right and top, and 72 at the bottom.
        Document document = new Document(PageSize.A4, 36, 36, 36, 72);
        try (FileOutputStream out = new FileOutputStream(file)) {
            PdfWriter writer = PdfWriter.getInstance(document, out);
            writer.setPageEvent(new WatermarkPageEvent(context));
            document.open();
            document.add(new Paragraph("Page one"));
            document.newPage();
            document.add(new Paragraph("Page two"));
            // close() runs inside the try block, so the last page and the end of the file are
            // written while the stream is still open.
            document.close();
        }

        PdfReader reader = new PdfReader(file.getPath());
        assertEquals(2, reader.getNumberOfPages());
        PdfTextExtractor extractor = new PdfTextExtractor(reader);
        String watermark = context.getString(R.string.util_watermark);
        // The reader numbers its pages from 1, so this checks pages 1 and 2.
        for (int page = 1; page <= 2; page++) {
            assertTrue(extractor.getTextFromPage(page).contains(watermark));
        }
        reader.close();
    }
}
