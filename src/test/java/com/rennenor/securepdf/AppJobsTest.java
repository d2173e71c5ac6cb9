/*
 * Robolectric tests for MainActivity's start-up, navigation drawer, ads and back handling. pick
 * opens the drawer, fires a menu item, waits for the drawer to close through closes, and returns
 * the next started Intent. This lets drawerExtras check the share, rate and store targets before
 * and after web fallbacks are registered. The ads test runs main-looper tasks one at a time until
 * the ads-removed flag changes. Purchase state is forced through c.setPurchasedForTests and reset
 * right after the menu is read.
 */
package com.rennenor.securepdf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.*;

import com.b.a.a.a.c;
import com.onesignal.al;
import com.rennenor.securepdf.Activities.MainActivity;
import com.rennenor.securepdf.utility.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.concurrent.TimeUnit;

import static android.view.Gravity.START;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest extends TestSupport {
    @Test
    public void appStartReadiesPrefsAdsAndPush() throws Exception {
        Prefs.isAdsRemoved();
        var ad = AdManager.getInstance().getInterstitialAd();
        // ad.a() is expected false before idle() runs the queued main-looper work and true after
        // it.
        assertFalse(ad.a());
        idle();
        assertTrue(ad.a());
        // Reflection reads the static openedHandler field of al, which start-up is expected to
        // fill with the app's NotificationReceiver.
        var handler = al.class.getDeclaredField("openedHandler");
        handler.setAccessible(true);
        assertTrue(handler.get(null) instanceof NotificationReceiver);
    }

    static Menu menu(MainActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    /** Picks the item in the open drawer, which closes; gives the started intent. */
    static Intent pick(MainActivity activity, int item) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false skips the opening animation, so the drawer is open before the menu action
        // runs.
        drawer.openDrawer(START, false);
        menu(activity).performIdentifierAction(item, 0);
        closes(drawer);
        return shadowOf(activity).getNextStartedActivity();
    }

    static void closes(DrawerLayout drawer) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the closing animation
        // computeScroll advances the drawer's scroller so its closed state settles before the
        // check.
        drawer.computeScroll();
        idle();
        assertFalse(drawer.isDrawerOpen(START));
    }

    @Test
    public void drawerExtras() {
        MainActivity activity = startGranted();
        // Clearing earlier intents makes each pick return the intent started by its own menu item.
        shadowOf(activity).clearNextStartedActivities();
        String web = "https://play.google.com/store/apps/details?id=com.rennenor.securepdf",
                search = "http://play.google.com/store/search?q=examplepublisher";
        // The share item starts a wrapper intent whose EXTRA_INTENT holds the actual send intent.
        Intent share = pick(activity, R.id.nav_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + "text/plain" + web,
                share.getAction() + share.getType() + share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("market://details?id=com.rennenor.securepdf", pick(activity, R.id.nav_rate).getDataString());
        assertEquals("market://search?q=examplepublisher", pick(activity, R.id.nav_store).getDataString());
        // No app for market:, a browser for the web
        shadowOf(activity.getApplication()).checkActivities(true);
        for (String url : new String[]{web, search}) {
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), new ResolveInfo());
        }
        assertEquals(web, pick(activity, R.id.nav_rate).getDataString());
        assertEquals(search, pick(activity, R.id.nav_store).getDataString());

        // The purchase item starts no activity, so pick returns null.
        assertNull(pick(activity, R.id.nav_purchase));
        assertTrue(menu(activity).findItem(R.id.nav_purchase).isVisible() && Prefs.isAdsRemoved());
    }

    @Test
    public void adsWhenNotPurchasedRemoveAdsHiddenWhenPurchased() {
        Prefs.setAdsRemoved(false);
        var started = Robolectric.buildActivity(MainActivity.class).create();
        var ad = AdManager.getInstance().getInterstitialAd();
        // Until the billing answer: the ad loads, then shows
        for (int n = 0; n < 9 && !Prefs.isAdsRemoved(); n++) {
            ShadowLooper.runMainLooperOneTask();
        }
        assertFalse(ad.a());
        MainActivity activity = started.start().resume().visible().get();
        assertTrue(ad.a()); // closed: the next is loaded
        // Answers request code 3 with a single 0, PackageManager.PERMISSION_GRANTED, so the
        // activity goes on as if the permission were granted.
        activity.onRequestPermissionsResult(3, new String[0], new int[]{0});
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());

        // The flag is reset before the assertion, so a failing assert cannot leave the purchase
        // set for later tests.
        c.setPurchasedForTests("com.rennenor.securepdf.removeads", true);
        boolean shown = menu(startGranted()).findItem(R.id.nav_purchase).isVisible();
        c.setPurchasedForTests("com.rennenor.securepdf.removeads", false);
        assertFalse(shown);
    }

    @Test
    public void backClosesTheDrawerElseRateDialogWhoseNoFinishes() {
        MainActivity activity = startGranted();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(START, false);
        // With the drawer open, the first back press only closes it, so no dialog appears yet.
        activity.onBackPressed();
        closes(drawer);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With the drawer closed, the second back press is expected to open the rate dialog.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate this app", shadowOf(dialog).getTitle().toString());
        // Pressing the negative button is expected to finish the activity.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
