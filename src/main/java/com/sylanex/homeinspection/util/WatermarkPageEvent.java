/*
 * Draws a half-transparent watermark phrase at the centre of each page iText finishes, once this
 * helper is registered as a PdfWriter's page event. onEndPage works out the page's centre from the
 * current page size, so pages of different sizes are all marked in their own middle.
 */
package com.sylanex.homeinspection.util;

import android.content.Context;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfGState;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.sylanex.homeinspection.R;

/**
 * The watermark of an unpaid account: half-transparent text over the centre of every page, drawn
 * as ServiceOrderPDF.manipulatePdf draws it.
 */
public class WatermarkPageEvent extends PdfPageEventHelper {

    private final Phrase watermark;

    public WatermarkPageEvent(Context context) {
        // The phrase is built once here and reused for every page: the resource text in 30-point
        // Helvetica.
        watermark = new Phrase(context.getString(R.string.util_watermark), new Font(Font.FontFamily.HELVETICA, 30));
    }

    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        PdfGState gs1 = new PdfGState();
        gs1.setFillOpacity(0.5f);

        Rectangle pageSize = document.getPageSize();
        // Midpoint of the page box, e.g. an A4 page of 595 by 842 points gives x 297.5 and y 421.
        float x = (pageSize.getLeft() + pageSize.getRight()) / 2;
        float y = (pageSize.getTop() + pageSize.getBottom()) / 2;
        PdfContentByte over = writer.getDirectContent();
        // The state is saved so the 0.5 opacity applies only to the watermark and not to anything
        // drawn on the page afterwards.
        over.saveState();
        over.setGState(gs1);
        // Rotation 0 keeps the text level, centred on x at baseline y.
        ColumnText.showTextAligned(over, Element.ALIGN_CENTER, watermark, x, y, 0);
        over.restoreState();
    }
}
