package com.rennenor.securepdf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.rennenor.securepdf.Activities.MainActivity;
import com.rennenor.securepdf.utility.Prefs;

import org.junit.After;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the Robolectric tests: start the app as a user does, wait, make PDFs. */
public abstract class TestSupport {

    /** Prefs.init runs in every test's Application.onCreate, and Prefs keeps its state statically. */
    @After
    public void resetPrefs() throws Exception {
        Field prefs = Prefs.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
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
        document.add(new Paragraph("SecurePDF test page"));
        document.close();
        return file;
    }
}
