/*
 * Test stand-in for the platform's native PDF writer behind android.graphics.pdf.PdfDocument,
 * which Robolectric does not provide. Each page's canvas draws into a bitmap and records the
 * text drawn on it; writeTo writes one PDF page per finished page with that text (Helvetica, so
 * only Latin-1 characters are kept; Chinese labels are left out) at the drawn positions.
 */
package com.torvovik.standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the platform writer, which records every drawing call as PDF content, only text drawn
 * through the three drawText overloads reaches the output; shapes and bitmaps are lost.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    private static class Text {
        final String text;
        final float x;
        final float y;

        Text(String text, float x, float y) {
            this.text = text;
            this.x = x;
            this.y = y;
        }
    }

    private static class RecordingCanvas extends Canvas {
        final List<Text> texts = new ArrayList<>();

        RecordingCanvas(Bitmap bitmap) {
            super(bitmap);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(new Text(text, x, y));
            super.drawText(text, x, y, paint);
        }

        @Override
        public void drawText(String text, int start, int end, float x, float y, Paint paint) {
            texts.add(new Text(text.substring(start, end), x, y));
            super.drawText(text, start, end, x, y, paint);
        }

        @Override
        public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            texts.add(new Text(text.subSequence(start, end).toString(), x, y));
            super.drawText(text, start, end, x, y, paint);
        }
    }

    private final List<PdfDocument.PageInfo> infos = new ArrayList<>();
    private final List<List<Text>> pages = new ArrayList<>();

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) throws Exception {
        // No check that the previous page was finished, where the platform throws
        // IllegalStateException.
        Bitmap bitmap = Bitmap.createBitmap(pageInfo.getPageWidth(), pageInfo.getPageHeight(), Bitmap.Config.ARGB_8888);
        Constructor<PdfDocument.Page> constructor =
                PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
        constructor.setAccessible(true);
        infos.add(pageInfo);
        return constructor.newInstance(new RecordingCanvas(bitmap), pageInfo);
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        pages.add(((RecordingCanvas) page.getCanvas()).texts);
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        return infos.subList(0, pages.size());
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages.size(); i++) {
                PdfDocument.PageInfo info = infos.get(i);
                PDPage page = new PDPage(new PDRectangle(info.getPageWidth(), info.getPageHeight()));
                document.addPage(page);
                try (PDPageContentStream stream = new PDPageContentStream(document, page)) {
                    for (Text text : pages.get(i)) {
                        String latin = latin1(text.text);
                        if (latin.trim().isEmpty()) {
                            continue;
                        }
                        stream.beginText();
                        // Every text is set in 8-point Helvetica starting at x, whatever the
                        // Paint's size, typeface or alignment, all of which the platform keeps.
                        stream.setFont(PDType1Font.HELVETICA, 8);
                        stream.newLineAtOffset(Math.max(0, text.x), info.getPageHeight() - text.y);
                        stream.showText(latin);
                        stream.endText();
                    }
                }
            }
            document.save(out);
        }
    }

    /**
     * Empty, so the document stays usable after close, whereas the platform throws
     * IllegalStateException on later calls.
     */
    @Implementation
    protected void close() {
    }

    private static String latin1(String text) {
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            if ((c >= 0x20 && c < 0x7F) || (c >= 0xA0 && c <= 0xFF)) {
                builder.append(c);
            } else if (c == 'μ') {
                builder.append('\u00B5');
            } else if (builder.length() > 0 && builder.charAt(builder.length() - 1) != ' ') {
                builder.append(' ');
            }
        }
        return builder.toString();
    }
}
