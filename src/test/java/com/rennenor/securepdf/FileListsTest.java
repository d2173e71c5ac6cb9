/*
 * Drives MainActivity through its navigation menu to the two PDF lists, checks which files each
 * list shows and the message shown when a list is empty, and queues protect or unlock jobs by
 * tapping a row and answering the password dialog. The activity is started on the first open and
 * kept in a field, so open, pull, scanned and shown all work on the same screen. The scan runs in
 * the background behind the swipe-refresh spinner, so scanned waits for the spinner to stop before
 * anyone reads rows. queue starts the PDF services before tapping, so the stored job can actually
 * run.
 */
package com.rennenor.securepdf;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rennenor.securepdf.Activities.MainActivity;
import com.rennenor.securepdf.database.SecureDatabaseHelper;
import com.rennenor.securepdf.fragment.SecurityFragment;
import com.rennenor.securepdf.model.DocumentInfo;
import com.rennenor.securepdf.utility.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;

/** Jobs 4 to 7: the two file lists, and queueing a job from a row. */
@RunWith(RobolectricTestRunner.class)
public class FileListsTest extends TestSupport {
    /**
     * All fixtures go under the external storage root, and the scans recurse into subfolders such
     * as deep/.
     */
    private final File root = new File(Constants.externalStorageRoot);
    /**
     * Null until the first open starts the activity with storage already granted.
     */
    private MainActivity activity;

    @Test
    public void unlockedFilesListPlainPdfsNewestFirstAndRescanOnPull() throws Exception {
        ListView list = open(R.id.nav_unlocked_file);
        assertEquals("Unlocked PDF not available", shown());
        // b sits in a subfolder, which proves the scan recurses.
        File a = makePdf(new File(root, "a.pdf"), null), b = makePdf(new File(root, "deep/b.pdf"), null);
        // A password-protected PDF must stay out of the unlocked list.
        makePdf(new File(root, "locked.pdf"), "pw");
        // b gets the later timestamp, so newest-first order gives "b.pdf a.pdf".
        a.setLastModified(1000000);
        b.setLastModified(2000000);
        // The files were made after the first scan, so only a pull makes them appear.
        pull();
        assertEquals("b.pdf a.pdf", rows(list));
        assertEquals(View.GONE, activity.findViewById(R.id.error_tv).getVisibility());
        a.delete();
        b.delete();
        pull();
        assertEquals("Unlocked PDF not available", shown());
    }

    @Test
    public void lockedFilesListOnlyPdfsThatNeedAPassword() throws Exception {
        makePdf(new File(root, "plain.pdf"), null);
        // The list is opened after both files exist, so its first scan already sees them and no
        // pull is needed.
        File locked = makePdf(new File(root, "deep/locked.pdf"), "pw");
        assertEquals("locked.pdf", rows(open(R.id.nav_locked)));
        locked.delete();
        pull();
        assertEquals("Locked PDF not available", shown());
    }

    @Test
    public void protectJobIsStoredUnderAFreeName() throws Exception {
        File plain = makePdf(new File(root, "plain.pdf"), null);
        // An existing plain.pdf in the app folder takes the plain name, so the job must get
        // plain(1).pdf.
        new File(Constants.appFolder).mkdirs();
        new File(Constants.appFolder, "plain.pdf").createNewFile();
        DocumentInfo job = queue(R.id.nav_unlocked_file, "secret");
        // The job record reuses DocumentInfo fields: page count holds the operation (1 here, from
        // the unlocked list), file path the source, task id the output path and file name the
        // password.
        assertEquals(1, job.getPageCount());
        assertEquals(plain.getPath(), job.getFilePath());
        assertEquals(Constants.appFolder + "plain(1).pdf", job.getTaskId());
        assertEquals("secret", job.getFileName());
    }

    @Test
    public void unlockJobIsStored() throws Exception {
        makePdf(new File(root, "locked.pdf"), "pw");
        assertEquals(2, queue(R.id.nav_locked, "pw").getPageCount());
    }

    @Test
    public void anEmptyPasswordOnEitherListShowsAToastAndStoresNothing() throws Exception {
        makePdf(new File(root, "plain.pdf"), null);
        makePdf(new File(root, "locked.pdf"), "pw");
        for (int item : new int[]{R.id.nav_unlocked_file, R.id.nav_locked}) {
            ShadowToast.reset();
            // Each list holds exactly one matching PDF, so row 0 is always that file.
            open(item).getChildAt(0).performClick();
            answerPassword("");
            assertEquals("Please Input Password  !!!", ShadowToast.getTextOfLatestToast());
        }
        // Neither empty password stored a job.
        assertEquals(0, new SecureDatabaseHelper(activity).countAll());
    }

    /** Taps the first row, types the password, OK; returns the job, waits for its run to end. */
    private DocumentInfo queue(int item, String password) throws Exception {
        startPdfServices();
        open(item).getChildAt(0).performClick();
        pressOk(password);
        SecureDatabaseHelper db = new SecureDatabaseHelper(activity);
        // Runs main-looper tasks one at a time, at most 20, until the job row exists, so its
        // status can be read while it is still 1.
        for (int n = 0; n < 20 && db.countAll() == 0; n++) {
            ShadowLooper.runMainLooperOneTask(); // up to the OK, before the stored job can start
        }
        DocumentInfo job = db.getAll().get(0);
        assertEquals("1", job.getDownloadUrl());
        idle();
        assertEquals(1, db.countAll());
        // After OK the app switches to the Security fragment with its job list visible.
        SecurityFragment shown = (SecurityFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        assertEquals(View.VISIBLE, shown.getView().findViewById(R.id.listLL).getVisibility());
        // Waits up to 30 s for the run to end with status 0 or 4.
        idleUntil(() -> "04".contains(db.getAll().get(0).getDownloadUrl()), 30000);
        return job;
    }

    private ListView open(int item) throws Exception {
        if (activity == null) {
            activity = startGranted();
        }
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
        return scanned();
    }

    /** A user's pull calls the SwipeRefreshLayout's listener. */
    private void pull() throws Exception {
        // SwipeRefreshLayout gives no public way to fire its listener, so the private mListener
        // field is read by reflection and onRefresh is called directly, as a real pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipe_refresh_layout))).onRefresh();
        scanned();
    }

    private ListView scanned() throws Exception {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
        // The spinner stops only when the background scan ends, and rows are read only after that,
        // for up to 10 s.
        idleUntil(() -> !swipe.isRefreshing(), 10000);
        return activity.findViewById(R.id.list_view);
    }

    private String rows(ListView list) {
        String names = "";
        // Only attached child views are counted; an empty list yields "".
        for (int i = 0; i < list.getChildCount(); i++) {
            names += " " + ((TextView) list.getChildAt(i).findViewById(R.id.filename)).getText();
        }
        return names.trim();
    }

    private String shown() {
        TextView error = activity.findViewById(R.id.error_tv);
        // Fails the test if the message view is hidden, before returning its text.
        assertEquals(View.VISIBLE, error.getVisibility());
        return error.getText().toString();
    }
}
