/*
 * Builds the finished inspection report as a PDF with iText and records it as completed. The
 * constructor does all the work in order: it reads the draft of Step1.INSPECTION_ID and the
 * settings, then createPDF writes the file and sets pdfFilePath, then savePdf stores that path on
 * the dashboard row, marks the draft completed and posts the success dialog to the UI thread.
 * Content runs top to bottom as header, introduction, checklist sections, additional note,
 * conclusion and signature, while page events add the footer and the watermark on every page.
 * Small cell helpers keep borders, padding and fonts alike.
 */
package com.sylanex.homeinspection.inspection.new_inspection;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.html.WebColors;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.checklist.ChecklistDB2;
import com.sylanex.homeinspection.checklist.inspection_form.Home_Checklist2;
import com.sylanex.homeinspection.inspection.DashboardDB;
import com.sylanex.homeinspection.inspection.Home_Dashboard;
import com.sylanex.homeinspection.inspection.draft_inspection.DraftDB;
import com.sylanex.homeinspection.inspection.draft_inspection.DraftModel;
import com.sylanex.homeinspection.inspection.draft_inspection.InspectionChkModel;
import com.sylanex.homeinspection.settings.Home_Settings;
import com.sylanex.homeinspection.settings.SettingDB;
import com.sylanex.homeinspection.user_profile.Home_User;
import com.sylanex.homeinspection.user_profile.UserDB;
import com.sylanex.homeinspection.util.MakeDirectory;
import com.sylanex.homeinspection.util.SharedValue;
import com.sylanex.homeinspection.util.WatermarkPageEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes the inspection report PDF of the draft Step1.INSPECTION_ID: the report settings
 * (header, font, footers, logo, layout, condition labels,
 * introduction and conclusion when their flags are "1"), the profile, the client and property,
 * the checklist answers by section with their notes and photos, the additional note and the
 * signature; watermarked unless the subscription status is "Active". It then records the report
 * on the completed dashboard (uploaded "0"), marks the draft completed and tells the user. Runs on
 * Step3's worker thread; the context must be the host Activity.
 */
public class Template1 {
    /**
     * Must be an Activity: showDone casts it to show the dialog and finish the screen.
     */
    private final Context mcontext;
    private final Bitmap signeBitmap;
    private final SharedValue shared;
    private final DraftModel draft;
    private final Home_Settings setting;
    private String pdfFilePath;
    private Font titleFont, headFont, boldFont, textFont, linkFont;

    public Template1(Context mycontext, Bitmap signature) {
        this.mcontext = mycontext;
        this.signeBitmap = signature;
        this.shared = new SharedValue(mycontext);
        // get(0) needs the draft row to exist, so Step1's verifyStep must have saved it before
        // this runs.
        this.draft = new DraftDB(mycontext).getStep1InspectionByID(Step1.INSPECTION_ID).get(0);
        this.setting = new SettingDB(mycontext).getSetting();
        // Order matters: savePdf stores pdfFilePath, which only createPDF sets.
        createPDF();
        savePdf();
    }

    private void createPDF() {
        File dir = new MakeDirectory().getDirectory(mcontext, "InspectionPDF");
        // Drops every character except letters, digits, dots and commas; a null report number
        // becomes "null" through the concatenation. The seconds suffix gives each run its own
        // file, so an edited report doesn't overwrite the earlier one.
        String name = ("" + draft.getReport_no()).replaceAll("[^.,a-zA-Z0-9]", "");
        pdfFilePath = new File(dir, "Inspection_" + name + "_" + System.currentTimeMillis() / 1000L + ".pdf").getAbsolutePath();
        // Any other font setting, null included, gives Times Roman.
        Font.FontFamily family = "Helvetica".equalsIgnoreCase(setting.getReport_font())
                ? Font.FontFamily.HELVETICA : Font.FontFamily.TIMES_ROMAN;
        titleFont = new Font(family, 16, Font.BOLD);
        headFont = new Font(family, 12, Font.BOLD);
        boldFont = new Font(family, 10, Font.BOLD);
        textFont = new Font(family, 10, Font.NORMAL);
        linkFont = new Font(family, 10, Font.NORMAL, BaseColor.BLUE);
        try {
            // The 72-point bottom margin leaves room for the footer table, drawn with its top at y
            // 64.
            Document document = new Document(PageSize.A4, 36, 36, 36, 72);
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdfFilePath));
            // The status defaults to "New" when unset, so the watermark is drawn unless the stored
            // status is Active.
            if (!shared.getValue("status", "New").equalsIgnoreCase("Active")) {
                writer.setPageEvent(new WatermarkPageEvent(mcontext));
            }
            // Both page events are registered, and iText runs each of them at every page end.
            writer.setPageEvent(new FooterTable(footer()));
            document.open();
            addHeader(document);
            if ("1".equals(setting.getIntroduction_flag())) {
                addText(document, mcontext.getString(R.string.introduction_text), setting.getReport_introduction());
            }
            addChecklist(document);
            addText(document, mcontext.getString(R.string.note_text), draft.getAdditional_note());
            if ("1".equals(setting.getConclusion_flag())) {
                addText(document, mcontext.getString(R.string.conclusion_text), setting.getReport_conclusion());
            }
            addSignature(document);
            document.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addHeader(Document document) throws DocumentException {
        String header = setting.getReport_header();
        // A missing or empty report header falls back to the default title.
        PdfPCell title = cell(header == null || header.isEmpty() ? mcontext.getString(R.string.inspection_report) : header, titleFont);
        title.setHorizontalAlignment(Element.ALIGN_CENTER);
        PdfPTable top = new PdfPTable(1);
        top.setWidthPercentage(100);
        top.addCell(title);
        document.add(top);
        document.add(new Paragraph("\n"));

        // The details take 70% of the width and the logo the remaining 30%.
        PdfPTable table = new PdfPTable(new float[]{70, 30});
        table.setWidthPercentage(100);
        PdfPTable details = new PdfPTable(new float[]{35, 65});
        details.setWidthPercentage(100);
        pair(details, mcontext.getString(R.string.report_no), draft.getReport_no());
        pair(details, mcontext.getString(R.string.inspection_date), draft.getInspection_date());
        pair(details, mcontext.getString(R.string.inspector_name), draft.getInspector_name());
        pair(details, mcontext.getString(R.string.license), draft.getLicense());
        Home_User user = new UserDB(mcontext).getUserProfileData();
        pair(details, mcontext.getString(R.string.company_name), user.getCompany_name());
        pair(details, mcontext.getString(R.string.company_address), user.getCompany_address());
        pair(details, mcontext.getString(R.string.company_email), user.getCompany_email());
        pair(details, mcontext.getString(R.string.company_website), user.getCompany_website());
        PdfPCell detailCell = new PdfPCell(details);
        detailCell.setBorder(Rectangle.NO_BORDER);
        table.addCell(detailCell);
        table.addCell(logo());
        document.add(table);
        document.add(new Paragraph("\n"));

        PdfPTable client = new PdfPTable(new float[]{35, 65});
        client.setWidthPercentage(100);
        PdfPCell heading = headerRow(mcontext.getString(R.string.client_information));
        heading.setColspan(2);
        client.addCell(heading);
        pair(client, mcontext.getString(R.string.client_name), draft.getClient_name());
        pair(client, mcontext.getString(R.string.client_address), join(draft.getAddress(), draft.getCity(), draft.getPostal(), draft.getCountry()));
        pair(client, mcontext.getString(R.string.year_built), draft.getYear());
        // Area and unit are joined only when an area exists, so a unit alone is never printed.
        pair(client, mcontext.getString(R.string.area), draft.getArea() == null || draft.getArea().isEmpty() ? "" : join(draft.getArea(), draft.getArea_unit()));
        pair(client, mcontext.getString(R.string.inspection_type), draft.getInspection_type());
        pair(client, mcontext.getString(R.string.weather), draft.getWeather());
        pair(client, mcontext.getString(R.string.template), draft.getTemplate_name());
        // join drops blank parts, so coordinates without an address print alone.
        pair(client, mcontext.getString(R.string.gps), join(draft.getLat_long(), draft.getGps_address()));
        document.add(client);
        document.add(new Paragraph("\n"));
    }

    /** One table per section, in the template's order, its answered items by sort order. */
    private void addChecklist(Document document) throws DocumentException {
        // LinkedHashMap keeps insertion order: template sections first, then any answer subgroup
        // the template lacks, appended in the order met. Sections without answers stay as keys but
        // are skipped below.
        Map<String, List<InspectionChkModel>> sections = new LinkedHashMap<>();
        List<Home_Checklist2> templateSections = new ChecklistDB2(mcontext).getSection(draft.getTemplate_id());
        // Sort orders that aren't numbers map to Integer.MAX_VALUE through number(), so those
        // sections go last.
        Collections.sort(templateSections, (a, b) -> Integer.compare(number(a.getSort_order()), number(b.getSort_order())));
        for (Home_Checklist2 section : templateSections) sections.put(section.getSection_name(), new ArrayList<>());
        for (InspectionChkModel answer : new DraftDB(mcontext).getStep2InspectionByID(draft.getInspection_id())) {
            List<InspectionChkModel> list = sections.get(answer.getSubgroup());
            if (list == null) sections.put(answer.getSubgroup(), list = new ArrayList<>());
            list.add(answer);
        }
        // Layout "2" puts photos two to a row; any other value puts one.
        int columns = "2".equals(setting.getReport_layout()) ? 2 : 1;
        for (Map.Entry<String, List<InspectionChkModel>> section : sections.entrySet()) {
            if (section.getValue().isEmpty()) continue;
            Collections.sort(section.getValue(), (a, b) -> Integer.compare(a.getSort_order(), b.getSort_order()));
            PdfPTable table = new PdfPTable(new float[]{45, 20, 35});
            table.setWidthPercentage(100);
            // With late splitting off, a long answer row may break across pages instead of moving
            // whole to the next page.
            table.setSplitLate(false);
            PdfPCell heading = headerRow(section.getKey());
            heading.setColspan(3);
            table.addCell(heading);
            for (InspectionChkModel answer : section.getValue()) {
                table.addCell(boxed(answer.getCheckList(), boldFont));
                table.addCell(boxed(answerText(answer), textFont));
                table.addCell(boxed(join(answer.getDescribe(), answer.getObservation(), answer.getNote()), textFont));
                // The photos get a full-width row under their answer, spanning all three columns.
                PdfPTable photos = photos(answer, columns);
                if (photos != null) {
                    PdfPCell photoCell = new PdfPCell(photos);
                    photoCell.setColspan(3);
                    table.addCell(photoCell);
                }
            }
            document.add(table);
            document.add(new Paragraph("\n"));
        }
    }

    /**
     * Condition codes: for the 4-button type ("1" or empty) "1".."3" are the settings' labels and
     * "4" not applicable; the 3-button types "2", "5" and "6" store "1", "2" and "4" (the labels
     * of inspection_list_row_detail's buttons); the text
     * and number types store the value itself.
     */
    private String answerText(InspectionChkModel answer) {
        // A missing type is treated as the 4-button type "1". Examples: type "5" with code "2"
        // gives label_fail, type "1" with code "3" gives the settings' condition3, and an unknown
        // code such as "7" is printed as it is.
        String type = answer.getType() == null || answer.getType().isEmpty() ? "1" : answer.getType();
        String code = answer.getCondition() == null ? "" : answer.getCondition().trim();
        switch (type) {
            case "1":
                if (code.equals("1")) return setting.getCondition1();
                if (code.equals("2")) return setting.getCondition2();
                if (code.equals("3")) return setting.getCondition3();
                return code.equals("4") ? mcontext.getString(R.string.label_not_applicable) : code;
            case "2":
            case "5":
            case "6":
                int[] labels = type.equals("2") ? new int[]{R.string.yes, R.string.no}
                        : type.equals("5") ? new int[]{R.string.label_pass, R.string.label_fail}
                        : new int[]{R.string.label_working, R.string.label_not_working};
                if (code.equals("1")) return mcontext.getString(labels[0]);
                if (code.equals("2")) return mcontext.getString(labels[1]);
                return code.equals("4") ? mcontext.getString(R.string.label_not_applicable) : code;
            default:
                return code;
        }
    }

    private PdfPTable photos(InspectionChkModel answer, int columns) {
        List<Image> images = new ArrayList<>();
        for (String url : new String[]{answer.getUrl1(), answer.getUrl2(), answer.getUrl3(), answer.getUrl4()}) {
            // Up to four paths are read; empty ones and files that no longer exist are skipped.
            if (url == null || url.isEmpty() || !new File(url).exists()) continue;
            try {
                // A file that can't be decoded gives null, so compress throws inside the try and
                // that photo is left out.
                Bitmap bitmap = BitmapFactory.decodeFile(url);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Each photo is re-encoded as JPEG at quality 70 before iText reads the bytes.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                Image img = Image.getInstance(stream.toByteArray());
                // Fits within 250 by 200 points in the two-column layout, or 400 by 200 in one
                // column.
                img.scaleToFit(columns == 2 ? 250 : 400, 200);
                images.add(img);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (images.isEmpty()) return null;
        PdfPTable table = new PdfPTable(columns);
        table.setWidthPercentage(100);
        for (Image img : images) {
            PdfPCell c = new PdfPCell(img, false);
            c.setBorder(Rectangle.NO_BORDER);
            c.setHorizontalAlignment(Element.ALIGN_CENTER);
            c.setPaddingTop(5f);
            c.setPaddingBottom(5f);
            table.addCell(c);
        }
        // iText leaves out an incomplete last row, so an odd count is padded: three photos in two
        // columns get one blank cell to make four.
        if (images.size() % columns != 0) table.addCell(cell("", textFont));
        return table;
    }

    private void addText(Document document, String title, String text) throws DocumentException {
        // Null or blank text drops the whole block, heading included.
        if (text == null || text.trim().isEmpty()) return;
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);
        table.addCell(headerRow(title));
        table.addCell(boxed(text, textFont));
        document.add(table);
        document.add(new Paragraph("\n"));
    }

    private void addSignature(Document document) throws DocumentException, IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The signature is encoded as PNG, which is lossless, so the quality value has no effect;
        // it is then fitted within 100 by 80 points.
        signeBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image img = Image.getInstance(stream.toByteArray());
        img.scaleToFit(100, 80);
        PdfPTable table = new PdfPTable(2);
        table.setWidthPercentage(100);
        // The blank left cell pushes the signature and its label into the right half;
        // keep-together moves the table to a new page rather than splitting it.
        table.setKeepTogether(true);
        table.addCell(cell("", textFont));
        PdfPTable nested = new PdfPTable(1);
        PdfPCell sign = new PdfPCell(img, false);
        sign.setBorder(Rectangle.NO_BORDER);
        sign.setHorizontalAlignment(Element.ALIGN_CENTER);
        nested.addCell(sign);
        nested.addCell(headerRow(mcontext.getString(R.string.inspector_sign)));
        PdfPCell nestedCell = new PdfPCell(nested);
        nestedCell.setBorder(Rectangle.NO_BORDER);
        table.addCell(nestedCell);
        document.add(table);
    }

    private PdfPCell logo() {
        PdfPCell c = cell("", textFont);
        try {
            // The logo setting is read as a URL and fetched; a null, malformed or unreachable one
            // throws, and the empty cell made above is returned.
            Image img = Image.getInstance(new URL(setting.getLogo()));
            img.scaleToFit(100, 100);
            c = new PdfPCell(img, false);
            c.setBorder(Rectangle.NO_BORDER);
            c.setHorizontalAlignment(Element.ALIGN_RIGHT);
        } catch (Exception e) {
            // Offline or no logo: the cell stays empty.
        }
        return c;
    }

    private PdfPTable footer() {
        PdfPTable footer = new PdfPTable(2);
        // 523 points is the A4 width of 595 less the two 36-point side margins; writeSelectedRows
        // needs a total width to lay out the table.
        footer.setTotalWidth(523);
        PdfPCell left = cell(mcontext.getString(R.string.preppare) + ": " + (setting.getFooter_left() == null ? "" : setting.getFooter_left()), textFont);
        left.setBorder(Rectangle.TOP);
        footer.addCell(left);
        PdfPCell right = cell(setting.getFooter_right() == null ? "" : setting.getFooter_right(), linkFont);
        right.setBorder(Rectangle.TOP);
        right.setHorizontalAlignment(Element.ALIGN_RIGHT);
        footer.addCell(right);
        return footer;
    }

    /** Draws the footer table at the bottom of each page. */
    private static class FooterTable extends PdfPageEventHelper {
        private final PdfPTable footer;

        FooterTable(PdfPTable footer) {
            this.footer = footer;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            // Rows 0 to -1 means all rows, drawn directly on the page at x 36, y 64, inside the
            // bottom margin.
            footer.writeSelectedRows(0, -1, 36, 64, writer.getDirectContent());
        }
    }

    private void pair(PdfPTable table, String label, String value) {
        table.addCell(cell(label + ":", boldFont));
        table.addCell(cell(value == null ? "" : value, textFont));
    }

    private PdfPCell cell(String text, Font font) {
        // Borderless by default; boxed and headerRow add the box border.
        PdfPCell c = new PdfPCell(new Phrase(text, font));
        c.setBorder(Rectangle.NO_BORDER);
        c.setPaddingBottom(5f);
        c.setPaddingLeft(5f);
        return c;
    }

    private PdfPCell boxed(String text, Font font) {
        PdfPCell c = cell(text == null ? "" : text, font);
        c.setBorder(PdfPCell.BOX);
        return c;
    }

    private PdfPCell headerRow(String title) {
        PdfPCell c = new PdfPCell(new Phrase(title == null ? "" : title, headFont));
        c.setHorizontalAlignment(Element.ALIGN_CENTER);
        c.setBackgroundColor(WebColors.getRGBColor("#D3D3D3"));
        c.setBorder(PdfPCell.BOX);
        c.setPaddingBottom(5f);
        return c;
    }

    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (p == null || p.trim().isEmpty()) continue;
            // Parts are trimmed and separated by ", ", e.g. "Street 5 ", null, "" and "North" give
            // "Street 5, North".
            if (sb.length() > 0) sb.append(", ");
            sb.append(p.trim());
        }
        return sb.toString();
    }

    private static int number(String s) {
        try {
            // A null or non-numeric value throws and maps to Integer.MAX_VALUE, so it sorts last.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return Integer.MAX_VALUE;
        }
    }

    /** Records the report on the completed dashboard (a report edited again keeps its row). */
    private void savePdf() {
        DashboardDB db = new DashboardDB(mcontext);
        // A returned item with a null id means no row exists yet; an edited report finds its own
        // row and updates it in place.
        Home_Dashboard item = db.getTransactioalDatas(draft.getInspection_id());
        boolean exists = item.getmId() != null;
        item.setmId(draft.getInspection_id());
        item.setMaster_email(shared.getValue("userEmail", null));
        item.setReport_no(draft.getReport_no());
        item.setInspection_date(draft.getInspection_date());
        item.setClient_name(draft.getClient_name());
        item.setClient_address(draft.getAddress());
        item.setTown(draft.getCity());
        item.setLocal_path(pdfFilePath);
        // uploaded is reset to "0" on every save, including after an edit.
        item.setUploaded("0");
        if (exists) db.update(item);
        else db.save(item);
        // The draft is marked completed only after the dashboard row is written.
        new DraftDB(mcontext).updateDraftCompleted(draft.getInspection_id());
        showDone();
    }

    private void showDone() {
        final Activity activity = (Activity) mcontext;
        // Posted to the UI thread because this runs on a worker thread. The dialog can't be
        // cancelled, so the user must choose a button, and either one ends the screen with
        // RESULT_OK.
        activity.runOnUiThread(() -> new MaterialAlertDialogBuilder(activity)
                .setIcon(R.drawable.ic_success_alert)
                .setTitle(R.string.success)
                .setMessage(R.string.report_generated)
                .setCancelable(false)
                .setPositiveButton(R.string.view_pdf, (DialogInterface dialog, int which) -> {
                    // The authority must match the FileProvider declared for the app; the read
                    // permission flag lets the chosen viewer open the file.
                    Uri uri = FileProvider.getUriForFile(activity, "com.sylanex.homeinspection.provider", new File(pdfFilePath));
                    Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf")
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                })
                .setNegativeButton(R.string.back, (dialog, which) -> {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                })
                .show());
    }
}
