package com.rennenor.securepdf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.rennenor.securepdf.Activities.MainActivity;
import com.rennenor.securepdf.utility.Constants;
import com.rennenor.securepdf.utility.Prefs;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.PdfServices;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the Robolectric tests: start the app as a user does, wait, make PDFs. */
public abstract class TestSupport {
    private HttpServer pdfServices;

    /**
     * Constants fixes the external storage paths once per class loader, while Robolectric gives
     * each test a new folder: point each test's storage back at Constants' folder, emptied.
     */
    @Before
    public void emptyExternalStorage() throws Exception {
        File root = new File(Constants.externalStorageRoot);
        FileUtils.deleteDirectory(root);
        root.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
    }

    /** Prefs.init runs in every test's Application.onCreate, and Prefs keeps its state statically. */
    @After
    public void resetPrefs() throws Exception {
        Field prefs = Prefs.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
    }

    /** Starts the PDF services stand-in on 127.0.0.1 and points the app at it until the test ends. */
    public void startPdfServices() throws Exception {
        pdfServices = PdfServices.start(0);
        String base = "http://127.0.0.1:" + pdfServices.getAddress().getPort();
        System.setProperty("securepdf.protectBaseUrl", base + "/protect/");
        System.setProperty("securepdf.unlockBaseUrl", base + "/unlock/");
    }

    @After
    public void stopPdfServices() {
        if (pdfServices != null) {
            pdfServices.stop(0);
            System.clearProperty("securepdf.protectBaseUrl");
            System.clearProperty("securepdf.unlockBaseUrl");
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; work on other threads needs the polling. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            idle();
        }
        idle();
    }

    /** Starts MainActivity from the manifest and answers the storage request as granted. */
    public static MainActivity startGranted() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        return activity;
    }

    /** Types the password into the latest password dialog and presses its OK button. */
    public static void answerPassword(String password) {
        pressOk(password);
        idle();
    }

    /** The same, without idling: the dialog hands OK to the main looper, whose tasks the caller runs. */
    public static void pressOk(String password) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The first view of that type in the tree, depth first, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Writes a one-page PDF; with a password it needs that password to open. */
    public static File makePdf(File file, String password) throws Exception {
        file.getParentFile().mkdirs();
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
        if (password != null) {
            writer.setEncryption(password.getBytes(), "owner".getBytes(), PdfWriter.ALLOW_PRINTING,
                    PdfWriter.STANDARD_ENCRYPTION_128);
        }
        document.open();
        document.add(new Paragraph("SecurePDF test page " + file.getName()));
        document.close();
        return file;
    }
}
