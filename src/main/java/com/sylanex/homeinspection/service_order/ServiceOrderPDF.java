/*
 * Builds a service-order PDF with iText from the order passed in, the settings, the user profile
 * and the task tables, saves it in an app folder, uploads it and offers to open it. The
 * constructor runs every step in order. createPDF opens the document and hands it to createTable,
 * which registers the footer event and adds the header, provider and client block, task details,
 * checklist, cost table and the terms, notes and signature block. savePdf then stores the path on
 * the order and picks the insert or update upload. The fields pdfFilePath, writer and the fonts
 * are shared state that generation sets and that the cell helpers, uploads and openPDF read.
 */
package com.sylanex.homeinspection.service_order;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.itextpdf.text.Anchor;
import com.itextpdf.text.BadElementException;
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
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfGState;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;
import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.service_order.service_task.Home_SO_Task;
import com.sylanex.homeinspection.service_order.service_task.SOTaskDB;
import com.sylanex.homeinspection.settings.Home_Settings;
import com.sylanex.homeinspection.settings.SettingDB;
import com.sylanex.homeinspection.user_profile.Home_User;
import com.sylanex.homeinspection.user_profile.UserDB;
import com.sylanex.homeinspection.util.MakeDirectory;
import com.sylanex.homeinspection.util.SharedValue;
import com.sylanex.homeinspection.util.WatermarkPageEvent;
import com.sylanex.homeinspection.util.retrofit_class.ApiInterface;
import com.sylanex.homeinspection.util.retrofit_class.RetrofitApiClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The whole generation and upload run inside the constructor, so a caller only creates the object;
 * the public helpers further down are not part of that path.
 */
public class ServiceOrderPDF {
    private Home_ServiceOrder so_item;
    private Context mcontext;
    /**
     * Empty until createPDF names the file, then either the full path or null when the build
     * failed, which savePdf checks before anything else.
     */
    private String pdfFilePath = "";
    /**
     * The fonts are assigned at the top of createTable, and the cell helpers read them, so every
     * helper call must come after those assignments.
     */
    private Font catFont, catFontWhite,catFont1,catFont2,catFontHead,subFont,subFont1,smallBold,smallBold1,redFont,linkcolor,linkfont;
    /**
     * The file name is appended directly to this string in createPDF, with no separator added.
     */
    private String tempDir;
    /**
     * Kept as a field so createTable can add the footer page event to the same writer that
     * createPDF opened.
     */
    private PdfWriter writer;
    /**
     * Drawn by addRemarkSign through createScaledImage, which compresses it, so it must not be
     * null.
     */
    private Bitmap signeBitmap;
    /**
     * The text "update" (any case) selects uploadUpdate in savePdf; any other value selects
     * uploadInsert.
     */
    String source;
    /**
     * Read once in createPDF for the "status" value that decides the watermark.
     */
    SharedValue shared;

    /**
     * The fields are assigned before createPDF because generation reads the context, the signature
     * bitmap and the order, and savePdf must run after createPDF because it reads the pdfFilePath
     * that createPDF sets.
     */
    public ServiceOrderPDF(Context mycontext, Bitmap signature, Home_ServiceOrder so_obj, String source) {
        this.mcontext = mycontext;
        this.shared = new SharedValue(this.mcontext);
        this.signeBitmap = signature;
        this.source = source;
        this.tempDir = new MakeDirectory().getDirectory(mycontext, "ServiceOrderPDF").toString();
        // The folder must exist before FileOutputStream opens the file in it; the mkdirs result is
        // not checked, so a failed create shows up as an exception in createPDF, which sets
        // pdfFilePath to null.
        File dir = new File(tempDir);
        if (!dir.exists()){
            dir.mkdirs();
        }


        this.so_item = so_obj;
        createPDF();
        savePdf();
    }

    /* Create the PDF Document file with a unique name
     * After opening the document call createTable() method
     * set the PDF Save path
     */
    private void createPDF() {
        // The name uses whole seconds, so two reports made in the same second get the same path,
        // and FileOutputStream then replaces the first file.
        String unique_id = Long.toString(System.currentTimeMillis() / 1000L);
        pdfFilePath = tempDir + "ServiceOrder_" + unique_id + ".pdf";
        try {
            Document document;
            // A4 with 36 pt margins on the left, right and top and 72 pt at the bottom, so body
            // content stays above y = 72 while FooterTable draws the footer from y = 64 downward.
            document = new Document(PageSize.A4, 36, 36, 36, 72);
            this.writer = PdfWriter.getInstance(document, new FileOutputStream(pdfFilePath));
            // The status defaults to "New", so with no stored value the watermark event is added;
            // only "Active", in any case, leaves it off. When both this event and the footer are
            // set, iText runs both on every page.
            if (!shared.getValue("status", "New").equalsIgnoreCase("Active")) {
                this.writer.setPageEvent(new WatermarkPageEvent(mcontext));
            }
            // The footer event is registered after open, in createTable; that still covers the
            // first page because onEndPage runs only when each page finishes.
            document.open();
            createTable(document);
            // Closing writes the final page, firing the last onEndPage, and completes the file;
            // any exception from here or from createTable goes to the catch below.
            document.close();

        } catch (Exception e) {
            e.printStackTrace();
            // The file is missing or cut short, so savePdf neither stores nor uploads it.
            pdfFilePath = null;
        }

    }

    /* Create the Table object
     * Set the footer as Page Event first, so every page gets it
     * Setting Table Cell details(Heading, Name, label, address, color etc)
    * Call required methods to set table
     */
    private void createTable(Document document) throws DocumentException, IOException {
        // A single-column outer table stacks the title, the number and date row, and the
        // details-with-logo row, so they are added to the document as one element.
        PdfPTable inspect_table = new PdfPTable(1);
        inspect_table.getDefaultCell().setBorder(Rectangle.NO_BORDER);



        // With split-late off, a row that does not fit is split on the current page instead of
        // being pushed whole to the next one.
        inspect_table.setSplitLate(false);
        inspect_table.setWidthPercentage(100F);



        SettingDB db = new SettingDB(mcontext);
        Home_Settings setting = db.getSetting();
        // The logo is a URL from the "PIM" preferences, with a built-in default URL when the key
        // is missing; setLogo downloads it below.
        SharedPreferences sp = mcontext.getSharedPreferences("PIM", Context.MODE_PRIVATE);
        String footer_logo = sp.getString("logo", "https://reports.example/pdf_android/logo/home_logo.png");
        // The right footer text doubles as the link target of the anchor, and the left text
        // follows the "prepared by" label.
        String footer_right = setting.getFooter_right();
        String footer_left = setting.getFooter_left();


        //font style
        catFontWhite = new Font(Font.FontFamily.TIMES_ROMAN, 10,
                Font.BOLD);

        //normal font style with different size
        catFont = new Font(Font.FontFamily.TIMES_ROMAN, 10,
                Font.BOLD);
        catFont1 = new Font(Font.FontFamily.TIMES_ROMAN, 14,
                Font.BOLD,BaseColor.BLACK);
        catFont2= new Font(Font.FontFamily.TIMES_ROMAN, 12,
                Font.BOLD);
        catFontHead = new Font(Font.FontFamily.TIMES_ROMAN, 14,
                Font.BOLD);
        subFont = new Font(Font.FontFamily.TIMES_ROMAN, 10,
                Font.NORMAL);
        smallBold1 = new Font(Font.FontFamily.TIMES_ROMAN, 10,
                Font.NORMAL);
        redFont = new Font(Font.FontFamily.TIMES_ROMAN, 12,
                Font.NORMAL,BaseColor.RED);

        subFont1 = new Font(Font.FontFamily.TIMES_ROMAN, 14,
                Font.ITALIC);
        smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 12,
                Font.BOLD);
        linkfont = new Font(Font.FontFamily.TIMES_ROMAN, 14,
                Font.BOLD);
        linkcolor = new Font(Font.FontFamily.TIMES_ROMAN, 14,Font.NORMAL,BaseColor.BLUE);

		   /* page footer: separator line, prepared-by text and link
		     */
        PdfPTable footer_table = new PdfPTable(2);
        // 523 pt is the A4 width of 595 pt minus the 36 pt left and right margins;
        // writeSelectedRows in FooterTable needs a total width, since the table is drawn outside
        // the page flow.
        footer_table.setTotalWidth(523);
        footer_table.setHorizontalAlignment(Element.ALIGN_RIGHT);
        footer_table.getDefaultCell().setBorder(PdfPCell.NO_BORDER);

        // The anchor shows footer_right and links to the same string, so that setting should be a
        // full link for the link to work in a viewer.
        Anchor anchor = new Anchor(footer_right, this.smallBold1);
        anchor.setReference(footer_right);

        // The first footer row is the thin black rule from pdfLine, spanning both columns with
        // colspan 2, with the prepared-by text and the link in the next row.
        PdfPCell cell_f1 = new PdfPCell(pdfLine());
        cell_f1.setColspan(2);
        footer_table.addCell(cell_f1);

        footer_table.addCell(userHeaderValue1(mcontext.getString(R.string.preppare)+": " + footer_left));
        linkfont.setColor(BaseColor.BLUE);
        PdfPCell cell_f2link = new PdfPCell(anchor);
        cell_f2link.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell_f2link.setBorder(PdfPCell.NO_BORDER);
        footer_table.addCell(cell_f2link);
        // The footer table is drawn at a fixed position at the end of each page, so the event is
        // set before any content is added.
        FooterTable event = new FooterTable(footer_table);
        writer.setPageEvent(event);

        // White background, the same as the page, so these heading cells show no visible fill.
        BaseColor bc_account = WebColors.getRGBColor("#ffffff");
        PdfPCell cell1_1 = new PdfPCell(new Phrase(mcontext.getString(R.string.maintenance_service_order), this.catFontHead));
        cell1_1.setBorder(PdfPCell.NO_BORDER);

        cell1_1.setVerticalAlignment(Element.ALIGN_CENTER);
        cell1_1.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell1_1.setBackgroundColor(bc_account);
        inspect_table.addCell(cell1_1);

        // A cell holding only a line break serves as a blank spacer row in the one-column table;
        // the same trick is used throughout.
        inspect_table.addCell("\n");

        PdfPTable table_header = new PdfPTable(2);
        // Equal widths, so the order number sits in the left half and the date, right-aligned, in
        // the right half.
        table_header.setWidths(new float[]{5, 5});

        PdfPCell so_cell = new PdfPCell(new Phrase(mcontext.getString(R.string.service_order) + "# : " + so_item.getSo_number() ,this.catFontHead));
        so_cell.setBorder(PdfPCell.NO_BORDER);
        so_cell.setVerticalAlignment(Element.ALIGN_CENTER);
        so_cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        so_cell.setBackgroundColor(bc_account);
        table_header.addCell(so_cell);

        PdfPCell cell1_5 = new PdfPCell(new Phrase(mcontext.getString(R.string.date) + " : " + so_item.getCreated_date(),this.catFont2));
        cell1_5.setBorder(PdfPCell.NO_BORDER);
        cell1_5.setVerticalAlignment(Element.ALIGN_CENTER);
        cell1_5.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell1_5.setBackgroundColor(bc_account);
        table_header.addCell(cell1_5);
        inspect_table.addCell(table_header);

        inspect_table.addCell("\n");
        PdfPTable table_2a = new PdfPTable(2);
        // Order details take 70% of the row and the logo the remaining 30%.
        table_2a.setWidths(new float[]{70, 30});
        table_2a.setHorizontalAlignment(Element.ALIGN_CENTER);
        table_2a.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        //order details (type, title, description, technician) beside the logo
        PdfPTable nested = new PdfPTable(new float[]{25,75});
        nested.setWidthPercentage(100.0f);
        nested.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        nested.setHorizontalAlignment(Element.ALIGN_CENTER);
        nested.addCell(userHeaderName3(mcontext.getString(R.string.order_type)+":"));
        nested.addCell(valueRow3(so_item.getSo_type()+""));
        nested.addCell(userHeaderName3(mcontext.getString(R.string.so_title)+":"));
        nested.addCell(valueRow3(so_item.getSo_title()+""));
        nested.addCell(userHeaderName3(mcontext.getString(R.string.description)+":"));
        nested.addCell(valueRow3(so_item.getDescription()+""));
        // The two blank cells make one empty row across both columns, keeping the label and value
        // pairs that follow in step.
        nested.addCell("\n");
        nested.addCell("\n");
        nested.addCell(userHeaderName3(mcontext.getString(R.string.technician)+":"));
        nested.addCell(valueRow3(so_item.getTechnician()));
        // The license label gets an empty value cell so the next label still lands in the first
        // column.
        nested.addCell(userHeaderName3(mcontext.getString(R.string.license_txt)));
        nested.addCell(valueRow3(""));
        nested.addCell(userHeaderName3(mcontext.getString(R.string.certification_id)+":"));
        nested.addCell(valueRow3(so_item.getLicense_id()+""));
        table_2a.addCell(nested);

        // setLogo fetches the image over the network while the PDF is being built; if loading
        // fails it returns an empty cell and the row still completes.
        table_2a.addCell(setLogo(footer_logo));

        inspect_table.addCell(table_2a);

        document.add(inspect_table);
        document.add(new Paragraph("\n"));


        // Service provider block on the left (60%) and client block on the right (40%).
        PdfPTable so1 = new PdfPTable(new float[]{60, 40});
        so1.setWidthPercentage(100f);
        so1.getDefaultCell().setBorder(PdfPCell.NO_BORDER);
        so1.setHorizontalAlignment(Element.ALIGN_CENTER);

        PdfPTable table_2a_1 = new PdfPTable(1);
        table_2a_1.getDefaultCell().setBorder(PdfPCell.NO_BORDER);
        table_2a_1.setHorizontalAlignment(Element.ALIGN_CENTER);

        // Company details come from the stored user profile, not from the order.
        UserDB db4 = new UserDB(mcontext);
        Home_User user = db4.getUserProfileData();
        String company_name = user.getCompany_name();
        String company_address = user.getCompany_address();
        String company_email = user.getCompany_email();
        String company_website = user.getCompany_website();

        table_2a_1.addCell(userHeaderName3(mcontext.getString(R.string.service_provider)));

        // Only when all four company fields are empty is the fixed provider block printed; if any
        // one is filled, the profile values are used, blanks included.
        if (company_name.equals("") && company_address.equals("") && company_email.equals("") && company_website.equals("")) {
            table_2a_1.addCell(userHeaderName3("Example Services Ltd"));
            table_2a_1.addCell(valueRow3("100 Sample Street, Sampletown"));
            table_2a_1.addCell(valueRow3("https://reports.example"));
            table_2a_1.addCell(valueRow3("contact@reports.example"));
        } else {
            table_2a_1.addCell(userHeaderName3("" + company_name));
            table_2a_1.addCell(valueRow3("" + company_address));
            // In both branches the website row comes before the email row.
            table_2a_1.addCell(valueRow3("" + company_website));
            table_2a_1.addCell(valueRow3("" + company_email));
        }


        PdfPTable table_2a_2 = new PdfPTable(1);
        table_2a_2.getDefaultCell().setBorder(PdfPCell.NO_BORDER);
        table_2a_2.setHorizontalAlignment(Element.ALIGN_CENTER);
        table_2a_2.addCell(userHeaderName3(mcontext.getString(R.string.client_information)));
        table_2a_2.addCell(userHeaderName3("" + so_item.getClient_name()));
        table_2a_2.addCell(valueRow3("" + so_item.getClient_address()));

        so1.addCell(table_2a_1);
        so1.addCell(table_2a_2);
        document.add(so1);

        document.add(new Paragraph("\n"));

        // Body order after the header: task and material details, the task checklist, the cost
        // table, then the terms, notes and signature block from addStep3, each separated by a
        // blank paragraph.
        document.add(taskTable());

        document.add(new Paragraph("\n"));

        document.add(addDataToCell());

        document.add(new Paragraph("\n"));

        document.add(costTable());


        addStep3(document);

    }


    /**
     * Builds the last block: terms and conditions, additional notes and the technician signature,
     * all inside one single-column table so they can be kept together.
     */
    private void addStep3(Document document)throws DocumentException, IOException {
        PdfPTable t3 = new PdfPTable(1);
        t3.setWidthPercentage(100);
        t3.getDefaultCell().setBorder(PdfPCell.NO_BORDER);


        PdfPTable table1a = new PdfPTable(2);

        table1a.setHorizontalAlignment(Element.ALIGN_LEFT);
        // Widths 2.5 and 7.5 give the label 25% of the row and the text 75%, matching the label
        // and value split of the other tables.
        table1a.setWidths(new float[]{2.5f, 7.5f});
        table1a.addCell(userHeaderName("" + mcontext.getString(R.string.terms_and_conditions)));
        table1a.addCell(userHeaderValue("" +so_item.getTerms_condition()));

        PdfPTable table1b = new PdfPTable(2);

        table1b.setHorizontalAlignment(Element.ALIGN_LEFT);
        table1b.setWidths(new float[]{2.5f, 7.5f});
        table1b.addCell(userHeaderName("" + mcontext.getString(R.string.additional_notes)));
        table1b.addCell(userHeaderValue("" +so_item.getAdditional_note()));

        t3.addCell(table1a);
        t3.addCell(table1b);

        t3.addCell(addRemarkSign());
        // Keeping the block together moves it whole to a new page when it does not fit in the
        // space left, so the signature is not separated from the terms.
        t3.setKeepTogether(true);
        document.add(new Paragraph("\n"));
        document.add(t3);

    }



    private void boxText() {
        PdfPTable check_b = new PdfPTable(1);
        check_b.setWidthPercentage(100);

        check_b.addCell(userHeaderValue("\n"));
        PdfPCell cell_cb = checkListHeader("" + mcontext.getString(R.string.terms_and_conditions));
        check_b.addCell(cell_cb);
        PdfPCell cell = new PdfPCell(new Phrase(so_item.getTerms_condition(), subFont));
        cell.setBorder(Rectangle.BOX);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        //Add padding to the cell
        cell.setPaddingBottom(5f);
        cell.setPaddingLeft(5f);

        //Add fixedheight to the cell
        cell.setFixedHeight(100f);
        check_b.addCell(cell);
        check_b.setKeepTogether(true);
    }

    /**
     * Builds the checklist: a header row, then one row per task with serial number, task name,
     * note and status label. The task list is read from SOTaskDB again here, separately from
     * taskTable.
     */
    private PdfPTable addDataToCell() throws DocumentException {
        PdfPTable datatab = new PdfPTable(4);
        datatab.setSplitLate(false);
        datatab.setHorizontalAlignment(Element.ALIGN_CENTER);

        // Relative widths 8/34/44/14 add up to 100. No width percentage is set, so iText's default
        // of 80% of the 523 pt text width applies, about 418 pt, which gives the serial column
        // about 33 pt.
        datatab.setWidths(new float[]{8, 34, 44, 14});
        datatab.addCell(checkListHeader(mcontext.getString(R.string.sn)));
        datatab.addCell(checkListHeader(mcontext.getString(R.string.task)));
        datatab.addCell(checkListHeader(mcontext.getString(R.string.note)));
        datatab.addCell(checkListHeader(mcontext.getString(R.string.status)));

        SOTaskDB db = new SOTaskDB(mcontext);
        List<Home_SO_Task> task_list = db.getTaskWOList(so_item.getmId());

        for (int i = 0; i < task_list.size(); i++) {
            // Serial numbers are 1-based: the first task, at index 0, is shown as "1".
            String c = String.valueOf(i + 1);
            PdfPCell cellb = bluerow(c);
            datatab.addCell(cellb);

            String task_name = task_list.get(i).getTask_name();
            String note = task_list.get(i).getNote();
            String status = task_list.get(i).getStatus();

            PdfPCell cello = inspectionItem(task_name);
            datatab.addCell(cello);

            PdfPCell cello3 = inspectionItem(note);
            datatab.addCell(cello3);

            // Stored status codes map to labels: "1" Open, "2" In progress, "3" Complete.
            if (status.equals("1")) {
                PdfPCell cello2 = inspectionItem(mcontext.getString(R.string.open));
                datatab.addCell(cello2);
            } else if (status.equals("2")) {
                PdfPCell cello2 = inspectionItem(mcontext.getString(R.string.in_progress));
                datatab.addCell(cello2);
            } else if (status.equals("3")) {
                PdfPCell cello2 = inspectionItem(mcontext.getString(R.string.complete));
                datatab.addCell(cello2);
            }
        }
        // With no tasks, a single row numbered 1 with three blank cells is added so the header is
        // not left without a body row.
        if (task_list.size() == 0) {

            PdfPCell cellb = bluerow("1");
            datatab.addCell(cellb);

            datatab.addCell("");
            datatab.addCell("");
            datatab.addCell("");
        }
        return datatab;
    }

    /**
     * Builds the task and material section: a grey heading and then, for each task, a bordered
     * two-column block of label and value rows. With no tasks only the heading row is produced.
     */
    private PdfPTable taskTable() throws DocumentException, IOException {
        PdfPTable inner_table = new PdfPTable(1);
        inner_table.getDefaultCell().setBorder(PdfPCell.BOX);
        inner_table.setWidthPercentage(100);
        inner_table.setSplitLate(false);


        PdfPCell cell_inner1 = new PdfPCell(headerRow(mcontext.getString(R.string.task_material_details)));

        inner_table.addCell(cell_inner1);


        SOTaskDB db = new SOTaskDB(mcontext);
        List<Home_SO_Task> task_list = db.getTaskWOList(so_item.getmId());

        for (int i = 0; i < task_list.size(); i++) {

            String task_name = task_list.get(i).getTask_name();
            String part_name = task_list.get(i).getPart_name();
            // For quantity "3" and unit "pcs" this gives "3 pcs"; it is used only when the
            // quantity is present, as the check below decides.
            String qty = task_list.get(i).getQuantity() + " " + task_list.get(i).getUnit();
            String cost = task_list.get(i).getCost();
            String note = task_list.get(i).getNote();
            String img_url = task_list.get(i).getImage();

            PdfPTable nested = new PdfPTable(new float[]{25, 75});
            nested.getDefaultCell().setBorder(PdfPCell.BOX);
            // Split-late on means a task block's row that does not fit moves to the next page
            // whole rather than being cut; the outer table has split-late off.
            nested.setSplitLate(true);
            nested.setHorizontalAlignment(Element.ALIGN_CENTER);

            nested.addCell(userHeaderName(mcontext.getString(R.string.task_name)));
            nested.addCell(inspectionItem((i + 1) + ". " + task_name));

            nested.addCell(userHeaderName(mcontext.getString(R.string.part_material)));
            nested.addCell(inspectionItem(part_name));

            nested.addCell(userHeaderName(mcontext.getString(R.string.quantity)));
            // A null or empty quantity prints a blank cell instead of the combined text, so the
            // unit is never shown alone.
            if(task_list.get(i).getQuantity()!=null && !(task_list.get(i).getQuantity().isEmpty())) {
                nested.addCell(inspectionItem(qty));
            }else{
                nested.addCell(inspectionItem(""));
            }

            nested.addCell(userHeaderName(mcontext.getString(R.string.cost)));
            nested.addCell(inspectionItem(cost));

            nested.addCell(userHeaderName(mcontext.getString(R.string.note)));
            nested.addCell(inspectionItem(note));
            // The image row is added only when the task has an image path; setImage then adds the
            // value cell, which is blank when the file does not exist.
            if(img_url!=null) {
                nested.addCell(userHeaderName(mcontext.getString(R.string.image)));
                setImage(nested, img_url);
            }

            inner_table.addCell(nested);
        }
        return inner_table;
    }


    /**
     * Builds the cost section from the order's stored strings, printed as they are; nothing is
     * added up here, and the total is the order's own total_cost value.
     */
    private PdfPTable costTable() throws DocumentException, IOException {
        PdfPTable inner_table = new PdfPTable(1);
        inner_table.getDefaultCell().setBorder(PdfPCell.BOX);
        inner_table.setWidthPercentage(100);
        inner_table.setSplitLate(false);

        PdfPCell cell_inner1 = new PdfPCell(headerRow(mcontext.getString(R.string.cost_details)));
        inner_table.addCell(cell_inner1);



        String part_cost = so_item.getPart_cost();
        String service_charge = so_item.getService_charge();
        String labor_charge = so_item.getLabor_charge();
        String tax = so_item.getTax();
        String total_cost = so_item.getTotal_cost();



        PdfPTable nested = new PdfPTable(new float[]{25, 75});
        nested.getDefaultCell().setBorder(PdfPCell.BOX);
        nested.setSplitLate(true);
        nested.setHorizontalAlignment(Element.ALIGN_CENTER);

        nested.addCell(userHeaderName(mcontext.getString(R.string.parts_material_cost)));
        nested.addCell(inspectionItem(part_cost));

        nested.addCell(userHeaderName(mcontext.getString(R.string.service_charges)));
        nested.addCell(inspectionItem(service_charge));

        nested.addCell(userHeaderName(mcontext.getString(R.string.labor_charges)));
        nested.addCell(inspectionItem(labor_charge));

        nested.addCell(userHeaderName(mcontext.getString(R.string.taxes)));
        nested.addCell(inspectionItem(tax));

        nested.addCell(userHeaderName(mcontext.getString(R.string.total_cost)));
        nested.addCell(inspectionItem(total_cost));


        inner_table.addCell(nested);
        // Kept together so the five cost rows and their heading start on the same page.
        inner_table.setKeepTogether(true);
        return inner_table;
    }

    /**
     * Draws a horizontal rule as a one-cell, full-width table whose black background is 2 pt tall;
     * it is used at the top of the footer.
     */
    private PdfPTable pdfLine() {
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);
        PdfPCell cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        BaseColor bc_border_off = WebColors.getRGBColor("#000000");
        cell.setBackgroundColor(bc_border_off);
        cell.setMinimumHeight(2f);
        table.addCell(cell);
        return table;

    }

    /**
     * Returns the prime factors of x in ascending order, repeats included, by dividing out each
     * divisor for as long as it fits. For example 12 gives [2, 2, 3] and 7 gives [7]; x of 1 or
     * less gives an empty list.
     */
    public List<Integer> getFactors(int x) {
        List<Integer> l = new ArrayList<Integer>();

        for (int i = 2; i <= x; i++) {
            while (x % i == 0) {
                l.add(i);
                x = x / i;
            }
        }
        return l;
    }


    /**
     * Page event that draws the prepared footer table at a fixed spot at the end of each page.
     */
    public class FooterTable extends PdfPageEventHelper {
        protected PdfPTable footer;

        public FooterTable(PdfPTable footer) {
            this.footer = footer;
        }

        public void onEndPage(PdfWriter writer, Document document) {
            // Rows 0 to -1 means all rows. The table's top edge sits at x = 36, y = 64, the left
            // margin, just below the 72 pt bottom margin, so it does not overlap body content.
            footer.writeSelectedRows(0, -1, 36, 64, writer.getDirectContent());
        }
    }


    /**
     * Page event that writes fixed corner labels at the corners of the writer's "art" box when a
     * page starts and ends.
     */
    public class HeaderFooterPageEvent extends PdfPageEventHelper {

        public void onStartPage(PdfWriter writer, Document document) {
            // Uses the box registered on the writer under the name "art"; the labels are centred
            // on its top left and top right corners.
            Rectangle rect = writer.getBoxSize("art");

            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_CENTER, new Phrase("Top Left"),
                    rect.getLeft(), rect.getTop(), 0);

            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_CENTER, new Phrase("Top Right"),
                    rect.getRight(), rect.getTop(), 0);

        }

        public void onEndPage(PdfWriter writer, Document document) {
            Rectangle rect = writer.getBoxSize("art");

            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_CENTER, new Phrase("Bottom Left"),
                    rect.getLeft(), rect.getBottom(), 0);

            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_CENTER, new Phrase("Bottom Right"),
                    rect.getRight(), rect.getBottom(), 0);
        }
    }

    /**
     * Page event that draws a phrase set through setHeader in the top left of each page, behind
     * the page content.
     */
    public class Header extends PdfPageEventHelper {
        protected Phrase header;

        public void setHeader(Phrase header) {
            this.header = header;
        }

        public void onEndPage(PdfWriter writer, Document document) {
            // Drawn on the under-content layer at x = 37, y = 806; on an A4 page 842 pt tall, 806
            // is 842 minus the 36 pt top margin.
            ColumnText.showTextAligned(writer.getDirectContentUnder(),
                    Element.ALIGN_LEFT, header, 37f, 806f, 0);
        }
    }

    /**
     * Copies the PDF at src to dest with a text watermark stamped on page 1 only, using PdfStamper
     * so the existing content is kept.
     */
    public void manipulatePdf(String src, String dest) throws IOException, DocumentException {
        PdfReader reader = new PdfReader(src);
        PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(dest));
        Font FONT = new Font(Font.FontFamily.HELVETICA, 30);
        Phrase p = new Phrase("My watermark (text)", FONT);
        PdfGState gs1 = new PdfGState();
        // Fill opacity 0.5 makes the stamped text half transparent over the page content.
        gs1.setFillOpacity(0.5f);

        Rectangle pageSize = reader.getPageSizeWithRotation(1);
        // Page centre from the rotation-aware page size: for A4 (0 to 595 by 0 to 842) this is
        // (297.5, 421).
        float x = (pageSize.getLeft() + pageSize.getRight()) / 2;
        float y = (pageSize.getTop() + pageSize.getBottom()) / 2;
        // saveState and restoreState keep the transparency setting limited to this text on the
        // over-content layer.
        PdfContentByte over = stamper.getOverContent(1);
        over.saveState();
        over.setGState(gs1);
        ColumnText.showTextAligned(over, Element.ALIGN_CENTER, p, x, y, 0);
        over.restoreState();
        stamper.close();
        reader.close();
    }


    /**
     * The local path is stored on the order before uploading, so the database update in the
     * callbacks saves it as well. A PDF that failed to build is reported instead, and the screen
     * stays open.
     */
    private void savePdf() {

        // The cast requires the constructor's Context to be an Activity; runOnUiThread lets the
        // dialog be shown even if generation runs off the main thread. This dialog does not finish
        // the Activity.
        if (pdfFilePath == null) {
            ((Activity) mcontext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new MaterialAlertDialogBuilder(mcontext)
                            .setIcon(R.drawable.ic_failed_alert)
                            .setTitle(R.string.failed)
                            .setMessage(R.string.pdf_not_available)
                            .setPositiveButton(mcontext.getString(R.string.ok), null)
                            .show();
                }
            });
            return;
        }
        // Only reached with a real file path, so a failed build never overwrites the order's
        // stored path.
        so_item.setAndroid_path(pdfFilePath);
        if (source.equalsIgnoreCase("update")){
            uploadUpdate(pdfFilePath);
        }else {
            uploadInsert(pdfFilePath);
        }
    }



    private PdfPCell boldHeading(String title){
        PdfPCell cell = new PdfPCell(new Phrase(title, catFontWhite));
        cell.setBorder(PdfPCell.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPaddingBottom(10f);
        cell.setPaddingLeft(5f);
        return cell;
    }


    private PdfPCell boldHeading1(String title){
        PdfPCell cell = new PdfPCell(new Phrase(title, catFont2));
        cell.setBorder(PdfPCell.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(10f);
        cell.setPaddingLeft(5f);
        return cell;
    }
    /**
     * Plain bold 10 pt label cell with no border and 5 pt bottom and left padding; the default
     * label style of the task and cost tables.
     */
    private PdfPCell userHeaderName(String title){
        PdfPCell cell = new PdfPCell(new Phrase(title, catFont));
        cell.setBorder(PdfPCell.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(5f);
        cell.setPaddingLeft(5f);
        return cell;
    }
    /**
     * The border width is set, but the cell ends up with no border, so it looks like
     * userHeaderName; it is used in the header and provider blocks.
     */
    private PdfPCell userHeaderName3(String title){
        PdfPCell cell = new PdfPCell(new Phrase(title, catFont));
        cell.setBorderWidth(1f);

        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(5f);
        cell.setBorder(PdfPCell.NO_BORDER);
        cell.setPaddingLeft(5f);
        return cell;
    }
    /**
     * Footer text cell with only a bottom border, drawn in white, on a white background.
     */
    private PdfPCell userHeaderValue1(String title){
        PdfPCell cell = new PdfPCell(new Phrase(title, smallBold1));
        BaseColor borderColor = WebColors.getRGBColor("#ffffff");
        cell.setBorderColor(borderColor);
        cell.setBorderWidth(1f);

        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        BaseColor bc_cellback = WebColors.getRGBColor("#ffffff");
        cell.setBackgroundColor(bc_cellback);
        cell.setPaddingBottom(5f);
        cell.setBorder(Rectangle.BOTTOM);
        cell.setPaddingLeft(5f);
        return cell;
    }
    /**
     * Normal-weight 10 pt value cell with no border, used for the terms and notes text.
     */
    private PdfPCell userHeaderValue(String title){
        PdfPCell cell = new PdfPCell(new Phrase(title, subFont));
        cell.setBorder(PdfPCell.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(5f);
        cell.setPaddingLeft(5f);
        return cell;
    }
    private PdfPCell valueRow3(String title){
        PdfPCell cell = new PdfPCell(new Phrase(title, subFont));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBorder(PdfPCell.NO_BORDER);
        cell.setPaddingBottom(5f);
        cell.setPaddingLeft(5f);
        return cell;
    }
    /**
     * Section heading: bold 14 pt black text, centred on a light grey box; it is also reused for
     * the signature caption.
     */
    private PdfPCell headerRow(String title){
        PdfPCell cell = new PdfPCell(new Phrase(title, catFont1));
        BaseColor backgroundColor = WebColors.getRGBColor("#D3D3D3");
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(backgroundColor);
        cell.setPaddingBottom(5f);
        cell.setBorder(PdfPCell.BOX);
        cell.setPaddingLeft(5f);
        return cell;
    }

    /**
     * Bordered, left-aligned 10 pt value cell; empty strings give an empty bordered cell, which
     * keeps table grids filled.
     */
    private PdfPCell inspectionItem(String title){
        PdfPCell cell =  new PdfPCell(new Phrase(title, subFont));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setPaddingBottom(5f);
        cell.setBorder(PdfPCell.BOX);
        cell.setPaddingLeft(5f);
        return cell;
    }
    /**
     * Same as inspectionItem but centred; used for the serial number column.
     */
    private PdfPCell bluerow(String title){
        PdfPCell cell =  new PdfPCell(new Phrase(title, subFont));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPaddingBottom(5f);
        cell.setBorder(PdfPCell.BOX);
        cell.setPaddingLeft(5f);
        return cell;
    }
    /**
     * Grey, bordered, centred cell in the normal 10 pt font, used for the checklist column
     * headings.
     */
    private PdfPCell checkListHeader(String title){
        PdfPCell cell =  new PdfPCell(new Phrase(title, subFont));
        BaseColor backgroundColor = WebColors.getRGBColor("#D3D3D3");
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(backgroundColor);
        cell.setPaddingBottom(5f);
        cell.setBorder(PdfPCell.BOX);
        cell.setPaddingLeft(5f);
        return cell;
    }
    /**
     * Loads an image from a URL and scales it to fit in 100 x 100 pt, keeping its aspect ratio. If
     * an IOException occurs, the empty cell created first is returned.
     */
    private PdfPCell setLogo(String logo_n){
        Image img = null;
        PdfPCell cell = new PdfPCell();
        try {
            try {
                // Image.getInstance opens the URL and reads it, so this is a network call made
                // during PDF generation.
                img =  Image.getInstance(new URL(logo_n));

            } catch (BadElementException e) {
                e.printStackTrace();
            }
            img.scaleToFit(100,100);
            cell = new PdfPCell(img, false);
            cell.setBorder(PdfPCell.NO_BORDER);
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        } catch (IOException eio) {
            eio.printStackTrace();
        }
        return cell;
    }
    /**
     * Builds a logo cell from a local file, or from the bundled home_logo drawable when the file
     * does not exist. Either way the image fits in 80 x 80 pt, and any failure yields an empty
     * cell.
     */
    private PdfPCell setLogoOffline(String logo_n){
        Image img = null;
        PdfPCell cell = new PdfPCell();
        File f = new File(logo_n);
        if (!f.exists()){
            // no local logo file: fall back to the bundled logo

            try {
                // The drawable is re-encoded as PNG bytes because iText's Image takes encoded
                // image data, not an Android Bitmap.
                Bitmap bmp1 = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.home_logo);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bmp1.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] bitmapData = stream.toByteArray();
                img = Image.getInstance(bitmapData);
                img.scaleToFit(80,80);

                cell = new PdfPCell(img, false);
                cell.setBorder(PdfPCell.NO_BORDER);
                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);

            } catch ( Exception e1) {
                cell = new PdfPCell();
            }

        }else {
            try {

                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 4 decodes at a quarter of each dimension, so a 1200 x 800 file
                // becomes 300 x 200 before scaling.
                options.inSampleSize = 4;
                options.inPreferredConfig = Bitmap.Config.ALPHA_8;
                Bitmap image = BitmapFactory.decodeFile(logo_n.trim(), options);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                image.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] bitmapData = stream.toByteArray();
                img = Image.getInstance(bitmapData);
                img.scaleToFit(80,80);

                cell = new PdfPCell(img, false);
                cell.setBorder(PdfPCell.NO_BORDER);
                cell.setHorizontalAlignment(Element.ALIGN_RIGHT);

            } catch (Exception e) {
                Log.i("refreshAdapter",e.getMessage()+"");
                cell = new PdfPCell();
            }
        }

        return cell;


    }

    /**
     * Two-column table whose left cell is empty, so the signature image and its caption sit in the
     * right half of the page.
     */
    private PdfPTable addRemarkSign()throws IOException,DocumentException{
        PdfPTable table1 = new PdfPTable(2);
        table1.getDefaultCell().setBorder(PdfPCell.NO_BORDER);

        PdfPCell csign = new PdfPCell();
        csign.setBorder(Rectangle.NO_BORDER);
        table1.addCell(csign);

        PdfPTable nested = new PdfPTable(1);

        nested.getDefaultCell().setBorder(PdfPCell.NO_BORDER);
        nested.addCell("\n");
        // The signature is scaled to fit 100 x 80 pt with its aspect ratio kept, then followed by
        // a blank row and the grey caption cell.
        Image img = createScaledImage(signeBitmap, 100,80);

        PdfPCell cell1 = new PdfPCell(img, false);
        cell1.setBorder(PdfPCell.NO_BORDER);
        cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
        nested.addCell(cell1);
        // The PdfPCell copy constructor wraps the styled heading cell, so the caption keeps the
        // grey fill and box border.
        PdfPCell cellsign = new PdfPCell(headerRow(mcontext.getString(R.string.technician_sign)));

        cellsign.setColspan(1);

        nested.addCell("\n");

        nested.addCell(cellsign);

        nested.addCell("\n");
        table1.addCell(nested);
        return table1;

    }

    /**
     * Converts a Bitmap to iText's Image through PNG bytes and scales it to fit the given box,
     * keeping its aspect ratio.
     */
    private Image createScaledImage(Bitmap bitmap, float newWidth, float newHeight)throws IOException,DocumentException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value of 100 here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] bitmapData = stream.toByteArray();
        Image img = Image.getInstance(bitmapData);
        img.scaleToFit(newWidth,newHeight);
        return img;
    }

    /**
     * Asks the media scanner to index the file, reads its EXIF orientation, then decodes it at
     * reduced size and rotates it upright.
     */
    public Bitmap RotateBitmapImage(Uri imageUri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(imageUri);
        mcontext.sendBroadcast(mediaScanIntent);
        String photoPath = imageUri.getPath();
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, bmOptions);
        BitmapFactory.decodeFile(photoPath, new BitmapFactory.Options());
        ExifInterface ei = null;
        try {
            ei = new ExifInterface(photoPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        String orientString = ei.getAttribute(ExifInterface.TAG_ORIENTATION);

        // A missing orientation tag counts as normal, which leaves the angle at 0.
        int orientation = (orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL);
        int rotationAngle = 0;
        // Only the three pure rotation tags are handled; mirrored or other orientation values
        // leave the angle at 0.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;
        Uri imageUri1 = Uri.parse(photoPath);
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // A sample size of 4 shrinks each dimension by four, so a 4000 x 3000 photo decodes to
        // about 1000 x 750, which keeps memory use low.
        bitmapOptions.inSampleSize = 4;
        bitmapOptions.inPreferredConfig = Bitmap.Config.ALPHA_8;
        return rotateImage(BitmapFactory.decodeFile(imageUri1.getPath(), bitmapOptions) , rotationAngle);
    }

    /**
     * Rotates the bitmap by the given degrees into a new filtered bitmap; 90 or 270 swaps the
     * sides, so 1000 x 750 becomes 750 x 1000.
     */
    public Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
    /**
     * Adds the value cell for a task image: a blank cell if the file is missing, otherwise the
     * rotated photo as JPEG at quality 70.
     */
    private  void setImage(PdfPTable nested, String imgSoc){
        File f = new File(imgSoc);
        if (!f.exists()){
            nested.addCell("");
        }else {
            try {

                Bitmap bp = RotateBitmapImage(Uri.parse(imgSoc.trim()));
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bp.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                byte[] bByte = stream.toByteArray();
                Image img = Image.getInstance(bByte);
                // scaleAbsolute forces 250 x 150 pt whatever the photo's shape, so every task
                // image takes the same space.
                img.scaleAbsolute(250, 150);
                PdfPCell imgCell = new PdfPCell(img,false);
                imgCell.setPaddingBottom(5f);
                imgCell.setPaddingTop(5f);
                imgCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                nested.addCell(imgCell);
            } catch (IOException | BadElementException e1) {
                e1.printStackTrace();
            }
        }

    }

    /**
     * Uploads a newly created report: it picks a fresh server name, stores the name and the public
     * URL on the order, then sends the file as a multipart request.
     */
    private void uploadInsert(String pdfFilePath){

        ApiInterface api = RetrofitApiClient.getClient().create(ApiInterface.class);
        File file = new File(pdfFilePath);
        String unique_id = Long.toString(System.currentTimeMillis() / 1000L);
        // Removes every character except letters, digits, dot and comma; "SO-0012/A" becomes
        // "SO0012A", and the name is then "SO0012A_" followed by the current seconds.
        String soNumber = so_item.getSo_number().replaceAll("[^.,a-zA-Z0-9]", "");
        String image_name = soNumber + "_" + unique_id;
        // The server folder is the account email with every "@" and "." removed.
        String pdf_folder = so_item.getMaster_email().replaceAll("[@.]","");
        String pdf_path = "https://reports.example/pdf_android/service_order/";
        String pdf_url = pdf_path + pdf_folder +"/" +image_name+".pdf";
        // The name and URL are set before the request, so the database write in onResponse stores
        // them together with the android path set in savePdf.
        so_item.setPdf_name(image_name);
        so_item.setPdf_url(pdf_url);

        RequestBody requestFile =
                RequestBody.create(okhttp3.MediaType.parse("application/pdf"), file);

        // The file goes in the form part named "pdf" under its local file name, and the folder and
        // name travel as separate form fields.
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("pdf", file.getName(), requestFile);

        RequestBody folder =
                RequestBody.create(
                        okhttp3.MultipartBody.FORM, pdf_folder);

        RequestBody name =
                RequestBody.create(
                        okhttp3.MultipartBody.FORM, image_name);

        // enqueue returns at once and the callbacks run later. On failure or an error status
        // nothing is written, so the order row keeps its old PDF fields.
        api.orderPDFupload(body, folder, name).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {

                if (response.isSuccessful()) {
                    ServiceOrderDB db = new ServiceOrderDB(mcontext);
                    db.update(so_item);
                }

            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {

            }
        });
        // The success dialog is shown right after the request is queued, without waiting for the
        // upload result.
        String message = mcontext.getString(R.string.service_order_generated);
        openPDF(message);
    }

    /**
     * Uploads a regenerated report for an existing order, reusing the stored PDF name when there
     * is one so the public URL stays the same.
     */
    private void uploadUpdate(String pdfFilePath){
        String unique_id = Long.toString(System.currentTimeMillis() / 1000L);
        String pdf_folder = so_item.getMaster_email().replaceAll("[@.]","");
        String image_name ;
        // Only an order with no stored name gets a new one, built the same way as in uploadInsert.
        if (so_item.getPdf_name()!=null){
            image_name = so_item.getPdf_name();
        }else {
            String soNumber = so_item.getSo_number().replaceAll("[^.,a-zA-Z0-9]", "");
            image_name = soNumber + "_" + unique_id;
        }
        String pdf_path = "https://reports.example/pdf_android/service_order/";
        String pdf_url = pdf_path + pdf_folder +"/" +image_name+".pdf";
        so_item.setPdf_name(image_name);
        so_item.setPdf_url(pdf_url);

        ApiInterface api = RetrofitApiClient.getClient().create(ApiInterface.class);
        File file = new File(pdfFilePath);

        RequestBody requestFile =
                RequestBody.create(okhttp3.MediaType.parse("application/pdf"), file);

        MultipartBody.Part body =
                MultipartBody.Part.createFormData("pdf", file.getName(), requestFile);

        RequestBody folder =
                RequestBody.create(
                        okhttp3.MultipartBody.FORM, pdf_folder);

        RequestBody name =
                RequestBody.create(
                        okhttp3.MultipartBody.FORM, image_name);

        // Unlike uploadInsert, both callbacks write the order, so the new local path and PDF
        // fields are saved whether or not the upload succeeds.
        api.orderPDFupload(body, folder, name).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {

                // This runs for any HTTP response, including error statuses.
                ServiceOrderDB db = new ServiceOrderDB(mcontext);
                db.update(so_item);

            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                ServiceOrderDB db = new ServiceOrderDB(mcontext);
                db.update(so_item);
            }
        });
        // As in uploadInsert, the dialog appears immediately, before either callback has run.
        String message = mcontext.getString(R.string.service_order_updated);
        openPDF(message);

    }

    /**
     * Shows a success dialog that cannot be dismissed by tapping outside it. "View PDF" opens the
     * file in an external viewer and "Back" just leaves; both buttons finish the Activity.
     */
    private void openPDF(final String message){
        File file = new File(pdfFilePath);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.detectFileUriExposure();
        }

        final PackageManager mPackageManager = mcontext.getPackageManager();
        Intent mIntent = new Intent(Intent.ACTION_VIEW);
        mIntent.setType("application/pdf");

        ((Activity) mcontext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built and shown inside runOnUiThread because the dialog must be created on the
                // main thread.
                MaterialAlertDialogBuilder  alertDialog = new MaterialAlertDialogBuilder(mcontext)
                        .setIcon(R.drawable.ic_success_alert)
                        .setTitle(R.string.success)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(mcontext.getString(R.string.view_pdf), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                Intent intent  = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Started with the new-task flag, after which the Activity
                                // finishes, so returning from the viewer does not reopen this
                                // screen.
                                mcontext.startActivity(intent);
                                ((Activity) mcontext).finish();

                            }
                        })
                        .setNegativeButton(mcontext.getString(R.string.back), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                ((Activity) mcontext).finish();
                            }
                        });
                alertDialog.show();
            }
        });
    }
}
