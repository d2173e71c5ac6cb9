/*
 * Checks that the app starts with its own application class, and that granting storage shows the
 * Security fragment with its toolbar title and the version in the drawer header. It also checks
 * that a denied or empty storage permission result finishes the activity. startGranted comes from
 * TestSupport.
 */
package com.rennenor.securepdf;

import android.Manifest;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.rennenor.securepdf.Activities.MainActivity;
import com.rennenor.securepdf.fragment.SecurityFragment;
import com.rennenor.securepdf.utility.SecurePDFApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TestSupport {

    @Test
    public void startsFromTheManifestAndShowsTheSecurityScreenOnceStorageIsGranted() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SecurePDFApplication);
        // Starting with storage granted is what brings up the Security screen.
        MainActivity activity = startGranted();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SecurityFragment);
        assertEquals("Security", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        TextView version = navigationView.getHeaderView(0).findViewById(R.id.txt_version);
        assertEquals("1.7", version.getText().toString());
    }

    @Test
    public void deniedOrCancelledStoragePermissionFinishesTheActivity() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        MainActivity denied = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A denied result finishes the activity.
        denied.onRequestPermissionsResult(3, permissions, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());

        MainActivity cancelled = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An empty results array, which the test treats as a cancelled request, finishes the
        // activity just like a denial.
        cancelled.onRequestPermissionsResult(3, permissions, new int[0]);
        assertTrue(cancelled.isFinishing());
    }
}
