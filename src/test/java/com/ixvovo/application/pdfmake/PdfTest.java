package com.ixvovo.application.pdfmake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvovo.application.Rig;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.setting.SettingActivity;
import com.ixvovo.extreme.R;
import com.jni.UStorageDeviceModule;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The PDF header/footer setting, making a report, the report history. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfTest {
    /**
     * A name made of digit groups 4-2-2, a space, then 2-2-2-3, ending ".pdf". Two reports made a
     * few milliseconds apart still get different names.
     */
    private static final String DATE = "\\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d-\\d{3}\\.pdf";
    /**
     * The eight photo slots in step order. makeWith fills the first photos.length of them, so it
     * can take at most eight photos.
     */
    private static final int[] SLOTS = {R.id.pdf_text_1, R.id.pdf_text_2, R.id.pdf_text_3, R.id.pdf_text_4,
            R.id.pdf_text_5, R.id.pdf_text_6, R.id.pdf_text_7, R.id.pdf_text_8};
    private File pictures;
    private SpUtils sp;

    @Before
    public void setUp() throws Exception {
        Rig.grantStorage();
        pictures = new File(Rig.app().getCacheDir(), "pictures");
        pictures.mkdirs();
        sp = new SpUtils(Rig.app());
        // the 24-hour gate: as if a genuine device had been connected just now
        sp.putLong(Constant.PDF_MAKEABLE_TIME, System.currentTimeMillis());
        // Connects an accessory through the module, which the report screens need. Its device
        // events are ignored.
        UStorageDeviceModule.getInstance().initUStorageDeviceModuleWithAOA(Rig.app(), Rig.plugAccessory(), (type, rec, device) -> { });
    }

    @After
    public void tearDown() throws Exception {
        Rig.unplug();
    }

    private File picture(String name, int width, int color) throws Exception {
        // Height is three quarters of the width, e.g. 400 gives 400x300 and 1600 gives 1600x1200.
        Bitmap bitmap = Bitmap.createBitmap(width, width * 3 / 4, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        File file = new File(pictures, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The format follows the suffix: ".png" writes PNG and anything else JPEG, so
            // "footer.JPEG" holds real JPEG data.
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The settings screen's PDF page, then the entry with the given id; the screen it starts. */
    private static Activity fromPdfPage(int entry) {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.setting_listview);
        // Lets the list lay out. getChildAt(3) is null until it has.
        Rig.run(100);
        // Row 3 of the settings list opens the PDF page.
        list.performItemClick(list.getChildAt(3), 3, 3);
        Rig.run(100);
        settings.findViewById(entry).performClick();
        Intent intent = shadowOf(Rig.app()).getNextStartedActivity();
        try {
            // Builds whichever activity the entry started, with the intent it was started with.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                    intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Answers the gallery picker the screen has just opened. */
    private static void pick(Activity activity, File file) {
        ShadowActivity shadow = shadowOf(activity);
        // Consumes the request. If the screen started no picker, this is null and the test fails
        // here.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Rig.run(100);
    }

    /** A view of the guide step shown on top. */
    private static View guide(Activity activity, int id) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1).findViewById(id);
    }

    private static void click(Activity activity, int id) {
        guide(activity, id).performClick();
        Rig.run(100);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The steps after the title: the photos given, no remark, make; then waits for the outcome toast. */
    private void makeWith(Activity make, File... photos) {
        // Leaves the title step.
        click(make, R.id.button_right);
        for (int i = 0; i < photos.length; i++) {
            click(make, SLOTS[i]);
            pick(make, photos[i]);
        }
        // Past the photo step, then past the remark step with no remark chosen.
        click(make, R.id.button_right);
        click(make, R.id.button_right);
        // Counts toasts before "make", so the loop waits up to 10 s (100 × 100 ms) for the outcome
        // toast.
        int toasts = ShadowToast.shownToastCount();
        click(make, R.id.button_right);
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == toasts; i++) {
            Rig.run(100);
        }
    }

    private static File[] reports() {
        File[] files = new File(AppPathInfo.getSavePdfPath()).listFiles();
        // The PDF folder may not exist before the first report.
        return files == null ? new File[0] : files;
    }

    /** The name of the file handed to the share sheet the activity has just opened. */
    private static String shared(Activity activity) {
        Intent chooser = shadowOf(Rig.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        // The file shared is the last one inserted into the content resolver, identified by its
        // display name.
        return inserts.get(inserts.size() - 1).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
    }

    @Test
    public void headerFooterGuideSavesOnlyJpgPicks() throws Exception {
        Activity setting = fromPdfPage(R.id.app_pdf_header_footer);
        assertEquals("Choose a picture for the page header", text(guide(setting, R.id.pdf_guide_header_hint)));
        click(setting, R.id.button_left);
        // A PNG is refused, and the size hint stays shown.
        pick(setting, picture("header.png", 400, Color.RED));
        assertEquals("The picture must be a JPG file", ShadowToast.getTextOfLatestToast());
        View headerHint = setting.findViewById(R.id.pdf_header).findViewById(R.id.pdf_header_or_footer_size);
        assertEquals(View.VISIBLE, headerHint.getVisibility());

        File header = picture("header.jpg", 400, Color.RED);
        click(setting, R.id.button_left);
        pick(setting, header);
        assertEquals(View.GONE, headerHint.getVisibility());
        click(setting, R.id.button_right);
        assertEquals(header.getPath(), sp.getString(Constant.PDF_HEADER, ""));

        assertEquals("Choose a picture for the page footer", text(guide(setting, R.id.pdf_guide_footer_hint)));
        // Upper-case ".JPEG" is still accepted as a JPG.
        File footer = picture("footer.JPEG", 400, Color.GREEN);
        click(setting, R.id.button_left);
        pick(setting, footer);
        click(setting, R.id.button_right);
        assertEquals(footer.getPath(), sp.getString(Constant.PDF_FOOTER, ""));
        // After the footer step, no guide step with a next button is left.
        assertNull(guide(setting, R.id.button_right));
    }

    @Test
    public void makingAReportWalksTheStepsAndBuildsItFromEverythingChosen() throws Exception {
        sp.putString(Constant.PDF_HEADER, picture("header.jpg", 400, Color.RED).getPath());
        sp.putString(Constant.PDF_FOOTER, picture("footer.jpg", 400, Color.GREEN).getPath());
        sp.putString(Constant.PDF_LOGO, picture("logo.jpg", 100, Color.BLACK).getPath());
        Activity make = fromPdfPage(R.id.app_pdf_manufacture);
        // Share is disabled until a report has been built on this screen.
        assertFalse(make.findViewById(R.id.pdf_make_share).isEnabled());
        ((TextView) guide(make, R.id.pdf_title_motorcyle_type_input)).setText("Sedan X");
        ((TextView) guide(make, R.id.pdf_title_plate_number_input)).setText("AB123");
        ((TextView) guide(make, R.id.pdf_title_mileage_input)).setText("12000");
        click(make, R.id.button_right);
        for (int i = 0; i < 8; i++) {
            click(make, SLOTS[i]);
            pick(make, picture("photo" + i + ".jpg", 1600, Color.rgb(30 * i, 120, 200)));
        }
        // Going back to the title step keeps what was typed.
        click(make, R.id.button_pre);
        assertEquals("AB123", text(guide(make, R.id.pdf_title_plate_number_input)));
        click(make, R.id.button_right);
        click(make, R.id.button_right);
        click(make, R.id.pdf_remark_select);
        pick(make, picture("remark.jpg", 300, Color.YELLOW));
        click(make, R.id.button_right);
        ((TextView) guide(make, R.id.pdf_jishi_ed)).setText("Li Ming");
        click(make, R.id.button_right);
        for (int i = 0; i < 100 && !"Saved".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Rig.run(100);
        }
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(make.findViewById(R.id.pdf_make_share).isEnabled());

        File[] reports = reports();
        assertEquals(1, reports.length);
        // With a plate number, the name is the plate, "_" and the date pattern.
        assertTrue(reports[0].getName(), reports[0].getName().matches("AB123_" + DATE));
        try (PDDocument doc = PDDocument.load(reports[0])) {
            String text = new PDFTextStripper().getText(doc);
            for (String s : new String[]{"Model: Sedan X", "Plate number: AB123", "Mileage: 12000 km", "Technician: Li Ming"}) {
                assertTrue(s, text.contains(s));
            }
            PDResources resources = doc.getPage(0).getResources();
            List<Integer> widths = new ArrayList<>();
            for (COSName name : resources.getXObjectNames()) {
                widths.add(((PDImageXObject) resources.getXObject(name)).getWidth());
            }
            // header, logo, eight photos shrunk to 800 wide, remark, footer
            assertEquals("[400, 100, 800, 800, 800, 800, 800, 800, 800, 800, 300, 400]", widths.toString());
        }
        make.findViewById(R.id.pdf_make_share).performClick();
        assertEquals(reports[0].getName(), shared(make));
        // the save button on the page builds the report again
        View save = make.findViewById(R.id.pdf_make_save);
        assertEquals(View.VISIBLE, save.getVisibility());
        int toasts = ShadowToast.shownToastCount();
        save.performClick();
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == toasts; i++) {
            Rig.run(100);
        }
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // Building again adds a second file rather than replacing the first.
        assertEquals(2, reports().length);

        // the typed fields are there again next time
        make.finish();
        Activity next = fromPdfPage(R.id.app_pdf_manufacture);
        assertEquals("Sedan X", text(guide(next, R.id.pdf_title_motorcyle_type_input)));
        assertEquals("12000", text(guide(next, R.id.pdf_title_mileage_input)));
        // Title, photos and remark steps, landing on the technician step.
        click(next, R.id.button_right);
        click(next, R.id.button_right);
        click(next, R.id.button_right);
        assertEquals("Li Ming", text(guide(next, R.id.pdf_jishi_ed)));
    }

    @Test
    public void aRefusedPictureGivesTheImageErrorAndNoPlateNamesTheReportByDate() throws Exception {
        File broken = new File(pictures, "broken.jpg");
        // Four bytes that are not an image get the same "must be a JPG" refusal.
        Files.write(broken.toPath(), new byte[]{1, 2, 3, 4});
        Activity make = fromPdfPage(R.id.app_pdf_manufacture);
        makeWith(make, broken);
        assertEquals("The picture must be a JPG file", ShadowToast.getTextOfLatestToast());
        assertEquals(0, reports().length);
        assertFalse(make.findViewById(R.id.pdf_make_share).isEnabled());

        make.finish();
        make = fromPdfPage(R.id.app_pdf_manufacture);
        makeWith(make, picture("photo.jpg", 400, Color.BLUE));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // With no plate number, the name is the date pattern alone.
        assertTrue(reports()[0].getName(), reports()[0].getName().matches(DATE));
    }

    @Test
    public void shareBeforeAnyBuildSharesTheNewestReportOrSaysThereIsNone() throws Exception {
        Activity make = fromPdfPage(R.id.app_pdf_manufacture);
        make.findViewById(R.id.pdf_make_share).performClick();
        assertEquals("No PDF has been saved yet", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(Rig.app()).getNextStartedActivity());

        // All three are equally old, so only the timestamp set below decides which is newest.
        report("A.pdf", 24);
        report("B.pdf", 24);
        report("C.pdf", 24);
        // the one the folder lists first is made the newest
        File[] listed = reports();
        listed[0].setLastModified(System.currentTimeMillis());
        make.findViewById(R.id.pdf_make_share).performClick();
        assertEquals(listed[0].getName(), shared(make));
    }

    /** A saved report file made the given hours ago. */
    private static void report(String name, int hoursOld) throws Exception {
        File file = new File(AppPathInfo.getSavePdfPath(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "%PDF-1.4\n".getBytes());
        // The long factor keeps the product in long arithmetic; 24 hours is 86,400,000 ms.
        file.setLastModified(System.currentTimeMillis() - hoursOld * 3600000L);
    }

    @Test
    public void historyListsTheReportsNewestFirstAndATapSharesOne() throws Exception {
        Activity history = fromPdfPage(R.id.app_pdf_show_history);
        TextView empty = history.findViewById(R.id.pdf_file_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No PDF reports saved yet", empty.getText().toString());
        history.finish();

        report("older.pdf", 1);
        report("newest.pdf", 0);
        report("oldest.pdf", 2);
        history = fromPdfPage(R.id.app_pdf_show_history);
        ListView list = history.findViewById(R.id.pdf_file_list);
        // Lets the list lay out its rows. getChildCount counts only rows that have been laid out.
        Rig.run(100);
        assertEquals(View.GONE, history.findViewById(R.id.pdf_file_empty).getVisibility());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i).findViewById(R.id.pdf_file_name)));
        }
        assertEquals("[newest.pdf, older.pdf, oldest.pdf]", names.toString());
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("older.pdf", shared(history));
    }
}
