/*
 * Opens each kind of file from the watch chooser and checks the viewer it starts. tapFile launches
 * FileChooser, taps a row in home and builds the activity that tap started. The tests cover text
 * shown, edited through WearKeyboard and saved; images drawn; PDFs paged; EPUB text in spine
 * order; audio played and paused through ShadowMediaPlayer; and video in the built-in VideoView.
 * They also check the error toasts that finish the viewer, and the files handed to other apps by
 * ACTION_VIEW, whose bytes are read back through the content URI.
 */
package com.galretro.wear_file_explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class ViewersTest extends UiTestBase {

    /**
     * Each call launches a new FileChooser, so the file must already be in home when tapFile is
     * called for its row to be listed.
     */
    private <T extends android.app.Activity> T tapFile(String name) {
        FileChooser watch = launch(FileChooser.class);
        tap(list(watch), name);
        return open(watch);
    }

    /** Reads the file that another app would get through the intent's content URI. */
    private String readUri(Intent intent) throws IOException {
        // Going through the content resolver checks that the URI the app put in the intent
        // actually serves the file's bytes.
        try (InputStream in = app.getContentResolver().openInputStream(intent.getData())) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void textIsShownEditedAndSaved() {
        File file = write(home, "a.txt", "first");
        FileOpenTxt txt = tapFile("a.txt");
        assertEquals("first", text(txt, R.id.txtContent));

        // The Edit button starts WearKeyboard, with the current text placed in its field.
        click(txt, "Edit");
        WearKeyboard keyboard = open(txt);
        assertEquals("first", text(keyboard, R.id.edtText));
        // A long press on the delete key empties the whole field before the new text is typed.
        keyboard.findViewById(R.id.btnApagar).performLongClick();
        type(keyboard, "second");
        // Handing the keyboard's result back to FileOpenTxt is what saves the file and refreshes
        // the shown text, as the next two asserts check.
        close(keyboard);

        assertEquals("second", read(file));
        assertEquals("second", text(txt, R.id.txtContent));
    }

    @Test
    public void imageIsShown() throws IOException {
        // A blank 30x20 PNG, written with the JVM's ImageIO so it is a real decodable image.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", new File(home, "pic.png"));
        FileOpenImg img = tapFile("pic.png");
        assertNotNull(((ImageView) img.findViewById(R.id.imgView)).getDrawable());
    }

    @Test
    public void pdfIsPagedThrough() {
        // A minimal two-page PDF: the first page inherits the 200x300 MediaBox from its Pages
        // node, while the second page has its own 400x100 box.
        write(home, "doc.pdf", "%PDF-1.4\n"
                + "1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
                + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 /MediaBox [0 0 200 300] >> endobj\n"
                + "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n"
                + "4 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 400 100] >> endobj\n"
                + "trailer << /Root 1 0 R >>\n%%EOF\n");
        FileOpenPdf pdf = tapFile("doc.pdf");
        assertEquals("1 / 2", text(pdf, R.id.txtPage));

        // Two taps forward on a two-page document still show "2 / 2", so the page number stops at
        // the last page.
        click(pdf, ">");
        click(pdf, ">");
        assertEquals("2 / 2", text(pdf, R.id.txtPage));
        ImageView page = pdf.findViewById(R.id.imgPage);
        // The width of 400 comes from the second page's own MediaBox rather than the inherited
        // 200, so the rendered bitmap follows each page's own size.
        assertEquals(400, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
        click(pdf, "<");
        assertEquals("1 / 2", text(pdf, R.id.txtPage));
    }

    @Test
    public void brokenPdfShowsAnError() {
        // Bytes with no PDF structure, which should drive the load-error path.
        write(home, "bad.pdf", "not a pdf");
        FileOpenPdf pdf = tapFile("bad.pdf");
        assertEquals("Error loading the PDF.", lastToast());
        // After the toast, the viewer has called finish instead of staying open on an empty page.
        assertTrue(pdf.isFinishing());
    }

    @Test
    public void epubTextFollowsTheSpine() throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(home, "book.epub")))) {
            // container.xml points to OEBPS/content.opf, and the manifest hrefs are resolved
            // against that folder, so text/two.xhtml means OEBPS/text/two.xhtml.
            entry(zip, "META-INF/container.xml", "<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>");
            // The spine lists c2 before c1, the reverse of the manifest order, so the expected
            // "Chapter two" then "Chapter one" shows the reader follows the spine.
            entry(zip, "OEBPS/content.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\"><manifest>"
                    + "<item id=\"c1\" href=\"one.xhtml\"/><item id=\"c2\" href=\"text/two.xhtml\"/></manifest>"
                    + "<spine><itemref idref=\"c2\"/><itemref idref=\"c1\"/></spine></package>");
            entry(zip, "OEBPS/one.xhtml", "<html><head><title>T1</title></head><body><p>Chapter one</p></body></html>");
            entry(zip, "OEBPS/text/two.xhtml", "<html><body><p>Chapter two</p></body></html>");
        }
        FileOpenEpub epub = tapFile("book.epub");
        String book = text(epub, R.id.txtBook);
        // The pattern allows only the two chapter texts and whitespace, so the head's title T1
        // must not appear in the shown text.
        assertTrue(book, book.matches("(?s)\\s*Chapter two\\s+Chapter one\\s*"));
    }

    private static void entry(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    @Test
    public void audioPlaysAndPauses() {
        // The file is empty; registering MediaInfo(60000, 0) (a 60-second duration and no prepare
        // delay) for its path is what lets the shadow player load it.
        File song = write(home, "song.mp3", "");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        FileOpenAudioVideo player = tapFile("song.mp3");

        // Playback starts as the viewer opens, so the button first reads "Pause", and clicking it
        // turns it to "Play".
        click(player, "Pause");
        assertEquals("Play", ((Button) player.findViewById(R.id.btnPlayPause)).getText().toString());
        click(player, "Play");
        assertEquals("Pause", ((Button) player.findViewById(R.id.btnPlayPause)).getText().toString());
    }

    @Test
    public void unplayableAudioShowsAnError() {
        // No media info is registered for this path, so the shadow player cannot load it, which
        // drives the audio error path.
        write(home, "broken.mp3", "");
        FileOpenAudioVideo player = tapFile("broken.mp3");
        assertEquals("Error loading the audio.", lastToast());
        assertTrue(player.isFinishing());
    }

    @Test
    public void videoPlaysInTheBuiltInPlayer() {
        File clip = write(home, "clip.mp4", "");
        FileOpenAudioVideo player = tapFile("clip.mp4");
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        assertEquals(clip.getPath(), video.getVideoPath());
        // START means the view's start() was called, so the clip begins playing without a tap.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void defaultPlayerOffHandsVideoToAnotherApp() throws IOException {
        write(home, "clip.mp4", "frames");
        // commit() writes synchronously, so the setting is stored before the chooser reads it.
        app.getSharedPreferences("myWear_File_Exp_Prefs", Context.MODE_PRIVATE).edit().putBoolean("default_player", false).commit();
        FileChooser watch = launch(FileChooser.class);
        tap(list(watch), "clip.mp4");

        // The started activity belongs to another app, so the intent is checked directly instead
        // of being opened with open.
        Intent intent = shadowOf(watch).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("video/*", intent.getType());
        assertEquals("frames", readUri(intent));
    }

    @Test
    public void officeFileIsHandedOverOrToastedWhenNoAppCan() throws IOException {
        write(home, "sheet.xlsx", "cells");
        FileChooser watch = launch(FileChooser.class);
        tap(list(watch), "sheet.xlsx");
        Intent intent = shadowOf(watch).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("cells", readUri(intent));

        // From here on, Robolectric throws ActivityNotFoundException when no activity resolves an
        // intent; before this call it does not check, which is why the first tap succeeded.
        shadowOf(app).checkActivities(true);
        tap(list(watch), "sheet.xlsx");
        assertEquals("No application can open this file type.", lastToast());
    }
}
