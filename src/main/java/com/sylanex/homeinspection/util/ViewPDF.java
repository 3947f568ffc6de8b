/*
 * Downloads the PDF named by the intent on a worker thread. It then opens the file with
 * PdfRenderer on the UI thread and renders one page at a time into an ImageView. A failed download
 * or open, or an empty document, hides the spinner and shows the message view. The renderer lasts
 * as long as the activity and is closed in onDestroy, and index records the current page so the
 * previous and next buttons step from it.
 */
package com.sylanex.homeinspection.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sylanex.homeinspection.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows a hosted PDF (extra "pdf_url"): fetches it into the cache folder on a background thread,
 * then shows it one page at a time with previous and next buttons.
 */
public class ViewPDF extends AppCompatActivity {

    private ImageView pageImage;
    private ProgressBar progress;
    private TextView message, pageNumber;
    private View pageBar, prev, next;
    /**
     * Null until open succeeds. The page buttons sit in pageBar, which becomes visible only after
     * that.
     */
    private PdfRenderer renderer;
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pdf);
        pageImage = findViewById(R.id.page_image);
        progress = findViewById(R.id.progress);
        message = findViewById(R.id.tv_message);
        pageNumber = findViewById(R.id.tv_page);
        pageBar = findViewById(R.id.page_bar);
        prev = findViewById(R.id.btn_prev);
        next = findViewById(R.id.btn_next);

        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showPage disables previous on the first page and next on the last, so index
                // stays within the page range.
                showPage(index - 1);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(index + 1);
            }
        });

        final String pdfUrl = getIntent().getStringExtra("pdf_url");
        // Network I/O cannot run on the main thread, so the download happens here and every view
        // change goes back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = download(pdfUrl);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            open(file);
                        }
                    });
                } catch (IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMessage();
                        }
                    });
                }
            }
        }).start();
    }

    private File download(String pdfUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(pdfUrl).openConnection();
        try {
            // Any status other than 200 counts as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // The file name is fixed, so each download overwrites the previous one in the cache
            // folder.
            File file = new File(getCacheDir(), "view.pdf");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return file;
        } finally {
            connection.disconnect();
        }
    }

    private void open(File file) {
        // The download can finish after the activity has been destroyed. Skipping the open then
        // avoids creating a renderer that onDestroy has already passed and would never close.
        if (isDestroyed()) return;
        try {
            renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
        } catch (IOException e) {
            showMessage();
            return;
        }
        // An empty document has no page 0 to open.
        if (renderer.getPageCount() == 0) {
            showMessage();
            return;
        }
        progress.setVisibility(View.GONE);
        pageBar.setVisibility(View.VISIBLE);
        showPage(0);
    }

    /** Renders page i at the width of the screen. */
    private void showPage(int i) {
        index = i;
        // PdfRenderer allows only one open page at a time, so each page is closed right after it
        // is rendered.
        PdfRenderer.Page page = renderer.openPage(i);
        int width = getResources().getDisplayMetrics().widthPixels;
        // The height keeps the page's aspect ratio. For example, a 612×792 page on a screen 1080
        // pixels wide gives a 1080×1397 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
        // A new bitmap is transparent, so filling it white gives the page a paper background.
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        page.close();
        pageImage.setImageBitmap(bitmap);
        // Page numbers are shown one-based, so index 0 appears as page 1.
        pageNumber.setText(getString(R.string.util_page_of, i + 1, renderer.getPageCount()));
        prev.setEnabled(i > 0);
        next.setEnabled(i < renderer.getPageCount() - 1);
    }

    private void showMessage() {
        progress.setVisibility(View.GONE);
        message.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // renderer is null when the download or the open failed. Closing it also releases the file
        // descriptor it was given.
        if (renderer != null) renderer.close();
        super.onDestroy();
    }
}
