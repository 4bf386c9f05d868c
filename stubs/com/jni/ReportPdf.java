// Stand-in for the borescope device's SDK (com.jni, com.jnibean): the report builder behind pdfCreate3, which draws the
// one-page report with PDFBox: header, logo and title, the labelled fields, the before/after photo boxes, the remark
// picture, the user name and the footer. An empty path leaves its place empty.
package com.jni;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jni.tool.ToolCreatePdf3;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

final class ReportPdf {
    private static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
    /** Document language by ToolCreatePdf3.lgetype. */
    private static final String[] LANGUAGES = {"zh-CN", "zh-TW", "en", "de", "ja", "fr", "es", "ko", "it", "ru"};
    private static final float W = PDRectangle.A4.getWidth(), H = PDRectangle.A4.getHeight(), M = 36, GAP = 10;

    private final PDDocument doc;
    private final PDPageContentStream cs;
    private final PDFont font;

    private ReportPdf(PDDocument doc, PDPageContentStream cs, PDFont font) {
        this.doc = doc;
        this.cs = cs;
        this.font = font;
    }

    static int create(ToolCreatePdf3 t) {
        String[] before = {t.pic1, t.pic2, t.pic3, t.pic4};
        String[] after = {t.pic5, t.pic6, t.pic7, t.pic8};
        for (String path : new String[]{t.headerfile, t.footerfile, t.logofile, t.message, t.pic1, t.pic2, t.pic3, t.pic4,
                t.pic5, t.pic6, t.pic7, t.pic8}) {
            if (!empty(path) && !isJpeg(path)) {
                return -2;
            }
        }
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            doc.getDocumentCatalog().setLanguage(LANGUAGES[t.lgetype >= 0 && t.lgetype < LANGUAGES.length ? t.lgetype : 0]);
            PDFont font = new File(FONT).isFile() ? PDType0Font.load(doc, new File(FONT)) : PDType1Font.HELVETICA;
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                ReportPdf r = new ReportPdf(doc, cs, font);
                r.image(t.headerfile, 0, H - 80, W, 80, false);
                r.image(t.logofile, M, H - 130, 60, 40, false);
                r.centred(t.title, H - 118, 18);
                r.text(label(t.modelbox) + value(t.model), M, H - 160, 11);
                r.text(label(t.licensebox) + value(t.license), M, H - 178, 11);
                r.text(label(t.mileagebox) + value(t.mileage) + " " + value(t.mileageendbox), M, H - 196, 11);
                r.row(t.beforebox, before, H - 224);
                r.row(t.afterbox, after, H - 344);
                r.text(t.messagebox, M, H - 464, 12);
                r.image(t.message, M, H - 640, 240, 164, true);
                r.text(label(t.userbox) + value(t.user), M, H - 666, 12);
                r.image(t.footerfile, 0, 0, W, 70, false);
            }
            File out = new File(t.filepath);
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            doc.save(out);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /** A label line at top, then four framed photo boxes under it. */
    private void row(String label, String[] pictures, float top) throws IOException {
        text(label, M, top, 12);
        float w = (W - 2 * M - 3 * GAP) / 4;
        for (int i = 0; i < pictures.length; i++) {
            image(pictures[i], M + i * (w + GAP), top - 100, w, 90, true);
        }
    }

    /** Draws a JPEG fitted into the box, keeping its proportions; framed boxes are outlined even when empty. */
    private void image(String path, float x, float y, float w, float h, boolean framed) throws IOException {
        if (framed) {
            cs.addRect(x, y, w, h);
            cs.stroke();
        }
        if (empty(path)) {
            return;
        }
        PDImageXObject img = JPEGFactory.createFromByteArray(doc, Files.readAllBytes(new File(path).toPath()));
        float scale = Math.min(w / img.getWidth(), h / img.getHeight());
        float dw = img.getWidth() * scale, dh = img.getHeight() * scale;
        cs.drawImage(img, x + (w - dw) / 2, y + (h - dh) / 2, dw, dh);
    }

    private void text(String s, float x, float y, float size) throws IOException {
        cs.beginText();
        cs.setFont(font, size);
        cs.newLineAtOffset(x, y);
        cs.showText(printable(s));
        cs.endText();
    }

    private void centred(String s, float y, float size) throws IOException {
        text(s, (W - font.getStringWidth(printable(s)) / 1000 * size) / 2, y, size);
    }

    /** The text with every character the font cannot show replaced by '?'. */
    private String printable(String s) {
        s = value(s);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i = s.offsetByCodePoints(i, 1)) {
            String c = new String(Character.toChars(s.codePointAt(i)));
            try {
                font.encode(c);
                sb.append(c);
            } catch (IllegalArgumentException | IOException e) {
                sb.append('?');
            }
        }
        return sb.toString();
    }

    private static String label(String s) {
        return empty(s) ? "" : s + ": ";
    }

    private static String value(String s) {
        return s == null ? "" : s;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** JPEG magic at the start and an image that decodes. */
    private static boolean isJpeg(String path) {
        try {
            byte[] b = Files.readAllBytes(new File(path).toPath());
            if (b.length < 3 || (b[0] & 0xFF) != 0xFF || (b[1] & 0xFF) != 0xD8 || (b[2] & 0xFF) != 0xFF) {
                return false;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
            if (bitmap == null) {
                return false;
            }
            bitmap.recycle();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
