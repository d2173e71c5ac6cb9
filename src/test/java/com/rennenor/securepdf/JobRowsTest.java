/*
 * Seeds job records straight into the store with job(), starts the app, then checks the Security
 * screen's RecyclerView rows. The tests cover the empty state, newest-first order, retry when
 * offline, retry with a missing source or a blank password, the row menu actions and the rate
 * dialog after a run. Rows are bound only when row() measures and lays out the list, and binding a
 * row with status 1 is what starts its job, so row() calls are placed where a run should begin.
 * Dialog views are reached through ShadowDialog's latest dialog.
 */
package com.rennenor.securepdf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rennenor.securepdf.database.SecureDatabaseHelper;
import com.rennenor.securepdf.model.DocumentInfo;
import com.rennenor.securepdf.utility.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3, 10, 11 and 12: the Security screen's rows. */
@RunWith(RobolectricTestRunner.class)
public class JobRowsTest extends TestSupport {
    /**
     * Output files live in the app folder.
     */
    private static final String DIR = Constants.appFolder;
    /**
     * Built on the application context, so it reads the same database the activity writes.
     */
    private final SecureDatabaseHelper store = new SecureDatabaseHelper(RuntimeEnvironment.getApplication());

    /**
     * Fields are reused: file path is the source, task id the output path, download URL the status
     * and file name the password.
     */
    private void job(String source, String output, String status, String password) {
        DocumentInfo d = new DocumentInfo();
        d.setFilePath(source);
        d.setTaskId(output);
        d.setDownloadUrl(status);
        d.setFileName(password);
        // Operation 1, which PdfJobsTest runs as protect.
        d.setPageCount(1);
        store.insert(d);
    }

    private static File pdf(String name) throws Exception {
        return makePdf(new File(DIR + name), null);
    }

    private String status(int i) {
        // store.getAll() lists records newest first, the same order as the rows.
        return store.getAll().get(i).getDownloadUrl();
    }

    private void idleUntilDone(int i) throws Exception {
        // Waits up to 30 s for status 4, then asserts it, so a timeout fails here.
        idleUntil(() -> "4".equals(status(i)), 30000);
        assertEquals("4", status(i));
    }

    /** Lays the list out, binding its rows. */
    private static View row(Activity a, int i) {
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // The list has no children until it is measured and laid out at a fixed 1080×1920.
        // getChildAt returns null when i is past the last row.
        list.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(1920, EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(i);
    }

    private static void tap(Activity a, int row, int id) {
        row(a, row).findViewById(id).performClick();
        idle();
    }

    private static View dialog() {
        // Uses the decor view so findViewById searches the whole latest dialog.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static void click(int id) {
        dialog().findViewById(id).performClick();
        idle();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void securityScreenShowsInfoWhenEmptyElseOneRowPerJobNewestFirst() {
        Activity a = startGranted();
        // With an empty store the info panel is shown and the list is hidden.
        assertTrue(shown(a, R.id.mainInfoLL));
        assertFalse(shown(a, R.id.listLL));

        // Jobs are inserted after start, so the menu action is needed to reload the list.
        job("/a.pdf", DIR + "old.pdf", "4", "p");
        job("/b.pdf", DIR + "new.pdf", "4", "p");
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_security, 0);
        idle();
        assertTrue(shown(a, R.id.listLL));
        assertEquals("new.pdf", text(row(a, 0), R.id.filename));
        assertEquals("old.pdf", text(row(a, 1), R.id.filename));
        assertNull(row(a, 2));
    }

    @Test
    public void offlineJobsFailAndRetryRequeuesAsksForPasswordOrDropsMissingSources() throws Exception {
        startPdfServices();
        String source = pdf("a.pdf").getPath();
        // The store reads newest first as c (missing source, status 0), b (blank password, status
        // 0) and x (queued, status 1).
        job(source, DIR + "x.pdf", "1", "pw");
        job(source, DIR + "b.pdf", "0", "");
        job("/missing.pdf", DIR + "c.pdf", "0", "pw");
        // Keeps the real network so it can be restored, then clears it so the app sees no
        // connection.
        var cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        var network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity a = startGranted();
        // Binding the rows starts x, the store's index 2; offline it drops to status 0 with a
        // no-internet toast.
        row(a, 0);
        assertEquals("0", status(2));
        assertEquals(a.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Bound by the refresh after the removal, with network: dropped too.
        job("/gone.pdf", DIR + "d.pdf", "1", "pw");
        // Retry on row 0 (c) finds its source missing, so it is removed with a toast. The refresh
        // that follows binds d, whose source is also missing, so d goes too and only b and x
        // remain.
        tap(a, 0, R.id.retry_iv);
        assertEquals(a.getString(R.string.file_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(2, store.countAll());
        assertNull(row(a, 2));

        // The requeued job starts once the main looper runs, so the store is read before that.
        row(a, 1).findViewById(R.id.retry_iv).performClick();
        // Index 1 is now x, and it is requeued at status 1.
        assertEquals("1", status(1));
        // Binding x's row starts the requeued run.
        row(a, 1);
        idleUntilDone(1);

        // Row 0 is b, whose blank password makes retry ask for a new one.
        tap(a, 0, R.id.retry_iv);
        pressOk("pw2");
        for (int n = 0; n < 20 && store.getAll().get(0).getFileName().isEmpty(); n++) {
            ShadowLooper.runMainLooperOneTask(); // up to the OK, not the requeued job's start
        }
        // The new password replaces the blank one and the job is queued at status 1.
        assertEquals("pw2", store.getAll().get(0).getFileName());
        assertEquals("1", status(0));
        row(a, 0);
        idleUntilDone(0);
    }

    @Test
    public void rowMenuOpensSharesDetailsRenamesRemovesAndDeletes() throws Exception {
        File kept = pdf("Protect_a.pdf");
        File deleted = pdf("Protect_b.pdf");
        // Newest first, so row 0 is b (deleted later) and row 1 is a (kept).
        job("/a.pdf", kept.getPath(), "4", "p");
        job("/b.pdf", deleted.getPath(), "4", "p");
        Activity a = startGranted();

        tap(a, 1, R.id.info_iv);
        click(R.id.open_file_rl);
        // Open wraps a view intent in a chooser. The wrapped intent uses a content URI from the
        // app's file provider with read permission granted.
        Intent view = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().startsWith("content://com.rennenor.securepdf.fileprovider/"));
        assertEquals("application/pdf", view.getType());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        tap(a, 1, R.id.info_iv);
        click(R.id.share_file_rl);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        tap(a, 1, R.id.info_iv);
        click(R.id.detail_iv_file_rl);
        assertEquals("Protect_a.pdf", text(dialog(), R.id.name_tv));
        // The PDF's size isn't fixed, so the pattern accepts Bytes or KB.
        assertTrue(text(dialog(), R.id.size_tv).matches("[\\d.,]+(Bytes|KB)"));
        assertEquals(kept.getPath(), text(dialog(), R.id.location_tv));
        // The file was just written, so its date reads as Today.
        assertTrue(text(dialog(), R.id.modified_tv).startsWith("Today"));

        tap(a, 1, R.id.info_iv);
        click(R.id.rename_file_rl);
        TextView name = dialog().findViewById(R.id.editTextRename);
        // Renaming with an empty name only sets an error on the field.
        click(R.id.btnRename);
        assertNotNull(name.getError());
        name.setText("renamed");
        click(R.id.btnRename);
        File renamed = new File(DIR + "renamed.pdf");
        assertTrue(renamed.exists() && !kept.exists());
        // Index 1 is the kept job; its task id follows the rename, and the .pdf extension is
        // added.
        assertEquals(renamed.getPath(), store.getAll().get(1).getTaskId());

        tap(a, 1, R.id.info_iv);
        // Remove drops the record but leaves the file on disk.
        click(R.id.remove_file_rl);
        assertEquals(1, store.countAll());
        assertTrue(renamed.exists());
        assertNull(row(a, 1));

        tap(a, 0, R.id.info_iv);
        // Delete drops both the record and the file. With the store empty the info panel returns.
        click(R.id.delete_file_rl);
        assertEquals(0, store.countAll());
        assertFalse(deleted.exists());
        assertTrue(shown(a, R.id.mainInfoLL));
    }

    @Test
    public void rateDialogAfterAJobCancelsOpensAndRates() throws Exception {
        startPdfServices();
        String source = pdf("r.pdf").getPath();
        job(source, DIR + "x.pdf", "1", "pw");
        Activity a = startGranted();
        // Binding starts x. The run writes Protect_ plus the source name, whatever output name was
        // stored.
        row(a, 0);
        idleUntil(() -> dialog().findViewById(R.id.btnRateNow) != null, 30000);
        assertTrue(new File(DIR + "Protect_r.pdf").exists());

        // Cancel hides the rate dialog. The next clicks still reach its buttons through the latest
        // dialog.
        click(R.id.btnCancel);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(R.id.btnOpen);
        Intent open = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        click(R.id.btnRateNow);
        Intent market = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.rennenor.securepdf", market.getDataString());
    }
}
