/*
 * Stand-in for Android's PdfRenderer, which does not run under Robolectric (it fails on
 * FileDescriptor internals): a Robolectric shadow, on the test class path only, that
 * robolectric.properties installs for tests and runs. It takes the page count and each page's
 * size from the document's own page objects (/Type /Page and its /MediaBox, in points) and draws
 * no page content.
 */
package com.galretro.wear_file_explorer.shadows;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Under Robolectric, this stub reads the whole file as text and takes its page count and page
 * sizes from its /Type /Page objects. Unlike Android's renderer, it never checks whether the
 * renderer or a page is closed, and it lets several pages be open at once.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    private static final Pattern OBJECT = Pattern.compile("\\d+\\s+\\d+\\s+obj(.*?)endobj", Pattern.DOTALL);
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?!s)");
    private static final Pattern PAGES = Pattern.compile("/Type\\s*/Pages");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");

    @RealObject
    private PdfRenderer realRenderer;
    private ParcelFileDescriptor input;
    private final List<int[]> pageSizes = new ArrayList<>();

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // Not closed: the descriptor stays open until the renderer is closed.
        String pdf = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(),
                StandardCharsets.ISO_8859_1);
        // Only the header is checked here, whereas Android's renderer also rejects a file whose
        // structure it cannot parse.
        if (!pdf.startsWith("%PDF-")) {
            throw new IOException("Not a PDF document.");
        }
        // A page without a MediaBox takes its page tree's; US Letter when neither has one.
        int[] inherited = {612, 792};
        List<String> pages = new ArrayList<>();
        Matcher object = OBJECT.matcher(pdf);
        while (object.find()) {
            String body = object.group(1);
            if (PAGE.matcher(body).find()) {
                pages.add(body);
            } else if (PAGES.matcher(body).find() && mediaBox(body) != null) {
                inherited = mediaBox(body);
            }
        }
        for (String page : pages) {
            int[] size = mediaBox(page);
            pageSizes.add(size != null ? size : inherited);
        }
        this.input = input;
    }

    private static int[] mediaBox(String body) {
        Matcher box = MEDIA_BOX.matcher(body);
        if (!box.find()) {
            return null;
        }
        double[] v = new double[4];
        for (int i = 0; i < 4; i++) {
            v[i] = Double.parseDouble(box.group(i + 1));
        }
        return new int[]{(int) Math.round(v[2] - v[0]), (int) Math.round(v[3] - v[1])};
    }

    @Implementation
    protected int getPageCount() {
        return pageSizes.size();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        if (index < 0 || index >= pageSizes.size()) {
            throw new IllegalArgumentException("Invalid page index");
        }
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() throws IOException {
        input.close();
    }

    @Implementation
    protected void finalize() {
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private int index;
        private int[] size;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.index = index;
            this.size = ((ShadowPdfRenderer) Shadow.extract(renderer)).pageSizes.get(index);
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected int getWidth() {
            return size[0];
        }

        @Implementation
        protected int getHeight() {
            return size[1];
        }

        /**
         * The bitmap is left untouched, unlike Android, which draws the page content into it.
         */
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        }

        @Implementation
        protected void close() {
        }

        @Implementation
        protected void finalize() {
        }
    }
}
