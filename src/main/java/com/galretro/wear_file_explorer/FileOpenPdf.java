/*
 * Renders a PDF one page at a time with the platform PdfRenderer. onCreate opens the file
 * read-only, wraps it in the renderer and shows page 0. pageIndex then holds the page on screen,
 * and nextPage and previousPage move it by one within 0 to pageCount - 1. The renderer stays open
 * for the screen's whole life and is closed in onDestroy. Each page is opened and closed inside
 * showPage, because the renderer allows only one open page at a time.
 */
package com.galretro.wear_file_explorer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

/**
 * Shows the PDF in the "filePath" extra one page at a time, with buttons to the previous and the
 * next page.
 */
public class FileOpenPdf extends Activity {
    private PdfRenderer renderer;
    private ImageView imgPage;
    private TextView txtPage;
    private int pageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_open_pdf);
        imgPage = findViewById(R.id.imgPage);
        txtPage = findViewById(R.id.txtPage);

        if (getIntent().getExtras() != null) {
            try {
                File file = new File(getIntent().getExtras().getString("filePath"));
                ParcelFileDescriptor input = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                try {
                    renderer = new PdfRenderer(input);
                } finally {
                    // The renderer closes the descriptor once it exists; a failed one leaves it open.
                    if (renderer == null) {
                        input.close();
                    }
                }
                // A document with no pages makes openPage(0) throw. That exception is caught as a
                // RuntimeException alongside IO errors, so the screen closes with a toast.
                showPage(0);
            } catch (IOException | RuntimeException e) {
                ToastCustom.failure_message(this, "Error loading the PDF.");
                finish();
            }
        }
    }

    private void showPage(int index) {
        pageIndex = index;
        PdfRenderer.Page page = renderer.openPage(index);
        // The bitmap matches the page size in PDF points, so a 612 x 792 page gives a 612 x 792
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        // Pages draw on a transparent bitmap, so it starts white like paper.
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        // The page must be closed before the next openPage call, since a second open page would
        // throw.
        page.close();
        imgPage.setImageBitmap(bitmap);
        // The label is one-based: index 0 of a 3-page file reads "1 / 3".
        txtPage.setText((index + 1) + " / " + renderer.getPageCount());
    }

    public void nextPage(View v) {
        // With 3 pages, index 2 is the last one, so a tap there does nothing.
        if (pageIndex < renderer.getPageCount() - 1) {
            showPage(pageIndex + 1);
        }
    }

    public void previousPage(View v) {
        if (pageIndex > 0) {
            showPage(pageIndex - 1);
        }
    }

    @Override
    protected void onDestroy() {
        if (renderer != null) {
            renderer.close();
        }
        super.onDestroy();
    }
}
