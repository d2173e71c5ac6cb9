/*
 * Stores job records as the password dialogs would and starts the app on the Security screen.
 * Binding a row with status 1 runs that job against the services started by startPdfServices. The
 * tests poll the stored status and open the outputs with PdfReader. Page count holds the
 * operation, 1 to protect and 2 to unlock. Failures must leave the row showing the retry message
 * and the loading dialog closed.
 */
package com.rennenor.securepdf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.rennenor.securepdf.Activities.MainActivity;
import com.rennenor.securepdf.database.SecureDatabaseHelper;
import com.rennenor.securepdf.model.DocumentInfo;
import com.rennenor.securepdf.utility.Constants;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Jobs 8 and 9: a stored job runs against the PDF services stand-in when its row is bound. */
@RunWith(RobolectricTestRunner.class)
public class PdfJobsTest extends TestSupport {

    /**
     * The services must be running before startGranted binds rows.
     */
    @Before
    public void startServices() throws Exception {
        startPdfServices();
    }

    /** Stores a queued job as the password dialogs do, then opens the app on the Security screen. */
    private MainActivity queue(File source, String password, int operation) {
        store(source, password, operation);
        return startGranted();
    }

    private static void store(File source, String password, int operation) {
        DocumentInfo job = new DocumentInfo();
        job.setFilePath(source.toString());
        // The task id starts as the source name in the app folder; the tests expect the run to
        // replace it with the Protect_ or Unlock_ name.
        job.setTaskId(Constants.appFolder + source.getName());
        // Status 1 makes the job start when its row is bound.
        job.setDownloadUrl("1");
        job.setFileName(password);
        job.setPageCount(operation);
        new SecureDatabaseHelper(RuntimeEnvironment.getApplication()).insert(job);
    }

    private static String storedStatus() {
        return new SecureDatabaseHelper(RuntimeEnvironment.getApplication()).getAll().get(0).getDownloadUrl();
    }

    @Test
    public void protectJobWritesALockedCopyAndOffersTheRateDialog() throws Exception {
        File source = makePdf(new File(Constants.externalStorageRoot, "Docs/report.pdf"), null);
        queue(source, "s3cret", 1);
        // Waits up to 30 s for status 4.
        idleUntil(() -> storedStatus().equals("4"), 30000);

        assertEquals("4", storedStatus());
        File output = new File(Constants.appFolder, "Protect_report.pdf");
        assertEquals(output.toString(), new SecureDatabaseHelper(RuntimeEnvironment.getApplication()).getAll().get(0).getTaskId());
        // Opening without the password must throw, which proves the copy is encrypted.
        try {
            new PdfReader(output.getPath());
            fail("opened without its password");
        } catch (IOException expected) {
        }
        new PdfReader(output.getPath(), "s3cret".getBytes()).close();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertNotNull(rate.findViewById(R.id.btnRateNow));
    }

    @Test
    public void unlockJobWritesACopyThatOpensWithoutPassword() throws Exception {
        File source = makePdf(new File(Constants.externalStorageRoot, "locked.pdf"), "open me");
        File earlier = new File(Constants.appFolder, "Unlock_locked.pdf");
        earlier.getParentFile().mkdirs();
        // An older Unlock_locked.pdf holds the name, so the copy must become Unlock_locked_1.pdf
        // and the old file must stay unchanged.
        Files.write(earlier.toPath(), "earlier".getBytes());
        queue(source, "open me", 2);
        idleUntil(() -> storedStatus().equals("4"), 30000);

        assertEquals("4", storedStatus());
        File copy = new File(Constants.appFolder, "Unlock_locked_1.pdf");
        assertEquals(copy.getPath(), new SecureDatabaseHelper(RuntimeEnvironment.getApplication()).getAll().get(0).getTaskId());
        new PdfReader(copy.getPath()).close();
        assertArrayEquals("earlier".getBytes(), Files.readAllBytes(earlier.toPath()));
    }

    /** Bound in one layout, then bound again before the services answer: each job runs once, with its own id. */
    @Test
    public void twoProtectJobsBoundTogetherEachLockTheirOwnFileOnce() throws Exception {
        File a = makePdf(new File(Constants.externalStorageRoot, "a.pdf"), null);
        // b is stored first and a second, so two rows are bound together.
        store(makePdf(new File(Constants.externalStorageRoot, "b.pdf"), null), "pw b", 1);
        MainActivity activity = queue(a, "pw a", 1);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Rebinds both rows while their runs are in flight; each job must still run only once.
        list.getAdapter().notifyItemRangeChanged(0, 2);
        idle();
        SecureDatabaseHelper store = new SecureDatabaseHelper(RuntimeEnvironment.getApplication());
        idleUntil(() -> store.getAll().stream().allMatch(job -> job.getDownloadUrl().equals("4")), 30000);

        for (String name : new String[]{"a", "b"}) {
            PdfReader reader = new PdfReader(Constants.appFolder + "Protect_" + name + ".pdf", ("pw " + name).getBytes());
            // Each output's first page ends with its own source name, so the two jobs did not swap
            // inputs.
            assertTrue(new PdfTextExtractor(reader).getTextFromPage(1).endsWith(name + ".pdf"));
        }
        int loading = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Loading dialogs are the ones that contain txt_msg. Exactly two appear, one per job,
            // and both must be closed.
            if (dialog.findViewById(R.id.txt_msg) != null) {
                loading++;
                assertFalse(dialog.isShowing());
            }
        }
        assertEquals(2, loading);
    }

    @Test
    public void protectJobFailsTheRowWhenTheUploadIsNotAccepted() throws Exception {
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("false".getBytes());
            exchange.close();
        });
        refusing.start();
        // Protect uploads go to a server that answers 200 with "false".
        System.setProperty("securepdf.protectBaseUrl", "http://127.0.0.1:" + refusing.getAddress().getPort() + "/");
        MainActivity activity = queue(makePdf(new File(Constants.externalStorageRoot, "a.pdf"), null), "pw", 1);
        // Waits up to 5 s for the failure toast.
        idleUntil(() -> "Fail !!!".equals(ShadowToast.getTextOfLatestToast()), 5000);
        refusing.stop(0);

        assertEquals("Fail !!!", ShadowToast.getTextOfLatestToast());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The failed row shows the retry text, and the loading dialog is closed.
        assertEquals(activity.getString(R.string.retry_file), ((TextView) list.getChildAt(0).findViewById(R.id.msg)).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unlockJobWithAWrongPasswordFailsTheRow() throws Exception {
        File source = makePdf(new File(Constants.externalStorageRoot, "locked.pdf"), "open me");
        MainActivity activity = queue(source, "wrong", 2);
        String retry = activity.getString(R.string.retry_file);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Waits up to 30 s for the wrong-password toast.
        idleUntil(() -> "Wrong password try again!!!".equals(ShadowToast.getTextOfLatestToast()), 30000);

        assertEquals("Wrong password try again!!!", ShadowToast.getTextOfLatestToast());
        assertEquals(retry, ((TextView) list.getChildAt(0).findViewById(R.id.msg)).getText().toString());
        // A failed unlock writes no output.
        assertTrue(!new File(Constants.appFolder, "Unlock_locked.pdf").exists());
    }
}
