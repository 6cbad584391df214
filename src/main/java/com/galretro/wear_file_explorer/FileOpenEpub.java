/*
 * Builds one scrolling text from all chapters of an EPUB zip. readBook follows the EPUB chain:
 * container.xml gives the package file's path, the package manifest maps item ids to zip paths,
 * and the spine's itemref list gives the reading order by id. Each chapter's XHTML is cut down to
 * its body, turned into styled text with Html.fromHtml and appended with a blank line after it.
 * parse and read both open a named zip entry. Any failure along the way, such as a missing entry
 * or malformed XML, reaches onCreate's catch, which shows a toast and closes the screen.
 */
package com.galretro.wear_file_explorer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Shows the text of the EPUB book in the "filePath" extra in reading order: META-INF/container.xml
 * names the package file, whose spine lists the chapters of its manifest.
 */
public class FileOpenEpub extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_open_epub);
        TextView txtBook = findViewById(R.id.txtBook);

        if (getIntent().getExtras() != null) {
            // The whole book is read into memory before try-with-resources closes the zip.
            try (ZipFile book = new ZipFile(getIntent().getExtras().getString("filePath"))) {
                txtBook.setText(readBook(book));
            } catch (Exception e) {
                ToastCustom.failure_message(this, "Error loading the book.");
                finish();
            }
        }
    }

    private static CharSequence readBook(ZipFile book) throws Exception {
        // The "*" namespace wildcard matches rootfile whatever prefix container.xml uses, and only
        // the first rootfile is read.
        Element rootFile = (Element) parse(book, "META-INF/container.xml")
                .getElementsByTagNameNS("*", "rootfile").item(0);
        // With full-path "OEBPS/content.opf", lastIndexOf finds the slash at 5 and opfDir becomes
        // "OEBPS/". A package at the zip root has no slash, so lastIndexOf gives -1 and opfDir is
        // empty.
        String opfPath = rootFile.getAttribute("full-path");
        // Manifest hrefs are relative to the package file's folder.
        String opfDir = opfPath.substring(0, opfPath.lastIndexOf('/') + 1);
        Document opf = parse(book, opfPath);

        Map<String, String> hrefs = new HashMap<>();
        NodeList items = opf.getElementsByTagNameNS("*", "item");
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            // Manifest hrefs are URL-encoded, so Uri.decode turns "%20" back into a space to match
            // the zip entry name.
            hrefs.put(item.getAttribute("id"), opfDir + Uri.decode(item.getAttribute("href")));
        }

        SpannableStringBuilder text = new SpannableStringBuilder();
        NodeList spine = opf.getElementsByTagNameNS("*", "itemref");
        for (int i = 0; i < spine.getLength(); i++) {
            // Each itemref names a manifest id, and the mapped zip path is read as UTF-8 text.
            String chapter = read(book, hrefs.get(((Element) spine.item(i)).getAttribute("idref")));
            // Only the body is text to read; the head holds the title and styles.
            int body = chapter.indexOf("<body");
            // The opening tag may carry attributes, so the text starts after the next '>': for
            // <body class="x">, bodyStart points just past that bracket. With no "<body" at all,
            // the whole chapter is kept from index 0.
            int bodyStart = body < 0 ? 0 : chapter.indexOf('>', body) + 1;
            int bodyEnd = chapter.lastIndexOf("</body>");
            // If "</body>" is missing or comes before bodyStart, the cut runs to the chapter's end
            // instead of an invalid range.
            chapter = chapter.substring(bodyStart, bodyEnd < bodyStart ? chapter.length() : bodyEnd);
            text.append(Html.fromHtml(chapter, Html.FROM_HTML_MODE_COMPACT)).append("\n\n");
        }
        return text;
    }

    private static Document parse(ZipFile book, String name) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness lets getElementsByTagNameNS match the EPUB elements by local name.
        factory.setNamespaceAware(true);
        try (InputStream in = book.getInputStream(book.getEntry(name))) {
            return factory.newDocumentBuilder().parse(in);
        }
    }

    private static String read(ZipFile book, String name) throws Exception {
        try (InputStream in = book.getInputStream(book.getEntry(name))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
