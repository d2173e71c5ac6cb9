/*
 * Hosts the main screen: a toolbar, a navigation drawer and a content area whose fragment is
 * swapped according to drawer choices. onCreate builds the views and creates a c from two string
 * resources and a callback. It then shows the security fragment, either at once or, on API 23 and
 * later, only after write-storage permission is granted. Refusing the permission closes the
 * activity. Any of the three adapters can re-show that fragment by reporting index 1 through the
 * static listeners registered in showSecurityFragment. Activity results go to billingProcessor
 * first, and it is released in onDestroy.
 */
package com.rennenor.securepdf.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rennenor.securepdf.R;
import com.rennenor.securepdf.adapter.LocalFileListAdapter;
import com.rennenor.securepdf.adapter.UnlockedFileListAdapter;
import com.rennenor.securepdf.adapter.LockedFileListAdapter;
import com.rennenor.securepdf.fragment.LockedFilesFragment;
import com.rennenor.securepdf.fragment.SecurityFragment;
import com.rennenor.securepdf.fragment.UnlockedFilesFragment;
import com.rennenor.securepdf.utility.FileUtils;
import com.rennenor.securepdf.utility.Prefs;
import com.b.a.a.a.c;
import com.b.a.a.a.h;

public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener, LockedFileListAdapter.ResultListener, LocalFileListAdapter.ResultListener, UnlockedFileListAdapter.ChangeListener {
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private Toolbar toolbar;
    private FloatingActionButton fab;
    private TextView versionText;

    /**
     * Assigned in onCreate. Every other caller uses it without a null check and so assumes
     * onCreate has run; only onDestroy checks it for null before calling c().
     */
    private c billingProcessor;
    /**
     * Both strings are loaded from resources in onCreate, before they are passed to the c
     * constructor.
     */
    private String LICENSE_KEY = null;
    private String MARCHENT_ID = null;
    /**
     * Set to true in the callback's no-argument a(), after checkPurchases has run.
     */
    private boolean adsRemoved = false;


    /**
     * Must run after initViews, because fab is null until then.
     */
    private void setClickListeners() {
        fab.setOnClickListener(this);
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        fab = (FloatingActionButton) findViewById(R.id.fab_add);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The version label lives in the drawer header, so it is found through header view 0
        // rather than the activity layout.
        View header = navigationView.getHeaderView(0);
        versionText = (TextView) header.findViewById(R.id.txt_version);
    }

    private void hideRemoveAdsItem() {
        Menu nav_menu = navigationView.getMenu();
        nav_menu.findItem(R.id.nav_purchase).setVisible(false);
    }

    /**
     * Queries the product id com.rennenor.securepdf.removeads. When a(...) returns true, the Prefs
     * flag is set to false and the purchase drawer item is hidden. Otherwise the flag is set to
     * true and FileUtils.showAdIfNeeded runs with argument 1.
     */
    private void checkPurchases() {
        if(billingProcessor.a("com.rennenor.securepdf.removeads")) {
            Prefs.setAdsRemoved(false);
            hideRemoveAdsItem();

        } else {
            Prefs.setAdsRemoved(true);
            FileUtils.showAdIfNeeded(MainActivity.this, 1);
        }
    }

    /**
     * Replaces the content area and pushes the transaction onto the back stack. It then
     * re-registers this activity as the static listener of all three adapters, so their callbacks
     * reach onChanged and onResult. Called from onCreate, from onRequestPermissionsResult and when
     * an adapter reports index 1.
     */
    private void showSecurityFragment() {
        SecurityFragment landingFragment = new SecurityFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content, landingFragment, SecurityFragment.TAG).addToBackStack(null).commit();
        toolbar.setTitle(getResources().getString(R.string.security));
        LocalFileListAdapter.setListener(this);
        LockedFileListAdapter.setListener(this);
        UnlockedFileListAdapter.setChangeListener(this);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each fragment branch hides the floating button and replaces the content area with a new
        // fragment pushed onto the back stack. The other branches leave the fragment alone and
        // open other screens.
        int id = item.getItemId();
        if (id == R.id.nav_security) {
            toolbar.setTitle(getResources().getString(R.string.security));
            fab.setVisibility(View.GONE);
            SecurityFragment landingFragment = new SecurityFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.content, landingFragment, SecurityFragment.TAG).addToBackStack(null).commit();

        } else if (id == R.id.nav_unlocked_file) {
            toolbar.setTitle("Unlocked Files");
            fab.setVisibility(View.GONE);
            UnlockedFilesFragment unlockedFilesFragment = new UnlockedFilesFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.content, unlockedFilesFragment, SecurityFragment.TAG).addToBackStack(null).commit();
        } else if (id == R.id.nav_locked) {
            toolbar.setTitle("Locked Files");
            fab.setVisibility(View.GONE);
            LockedFilesFragment lockedFilesFragment = new LockedFilesFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.content, lockedFilesFragment, SecurityFragment.TAG).addToBackStack(null).commit();

        }   else if (id == R.id.nav_share) {
            // Any exception from building or starting the chooser is swallowed, so the drawer
            // still closes and the item is still reported as handled.
            try {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                String shareMessage = "https://play.google.com/store/apps/details?id=" + getPackageName();
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(sendIntent, "choose one"));
            } catch (Exception e) {
            }
        } else if (id == R.id.nav_rate) {
            try {
                // The market scheme needs an app that handles it; when none does, the same page is
                // opened through an https URL instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        } else if (id == R.id.nav_purchase) {
            // Starts the flow for the same product id that checkPurchases tests. The outcome comes
            // back through the callback set in onCreate and through onActivityResult.
            billingProcessor.a(this, "com.rennenor.securepdf.removeads");
        } else if (id == R.id.nav_store) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=examplepublisher")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/search?q=examplepublisher")));
            }
        }

        // Runs for every item, including ids that match no branch. Returning true marks the item
        // as handled.
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }


    @Override
    public void onChanged(int index) {
        // Only index 1 has an effect, and other values are ignored. For example, an adapter
        // calling onResult(1) reaches this method and re-shows the security fragment.
        if (index == 1)
            showSecurityFragment();
    }

    @Override
    public void onResult(int result) {
        onChanged(result);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // billingProcessor sees each result first, and only results for which its a(...) returns
        // false fall through to the default handling.
        if (!billingProcessor.a(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // With the drawer open, Back only closes it. Otherwise a dialog replaces the default Back
        // behaviour, and only the negative button finishes the activity.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Rate this app");
            alert.setMessage("We're so happy to hear that you love using this app. will you please rate us? \n\nThank you for your support!");
            alert.setPositiveButton("Rate us", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the web store URL directly rather than trying the market scheme first.
                    String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });

            alert.setNegativeButton("No, Thanks", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    finish();
                }
            });
            AlertDialog adg = alert.create();
            adg.show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        toolbar.setTitle(getResources().getString(R.string.security));
        setSupportActionBar(toolbar);
        setClickListeners();
        MARCHENT_ID = this.getResources().getString(R.string.murchant_id);
        LICENSE_KEY = this.getResources().getString(R.string.key);
        // The static check only warns with a toast, and billingProcessor is constructed either
        // way.
        if (!c.a(this)) {
            Toast.makeText(this, "In-app billing service is unavailable, please upgrade Android Play to version", Toast.LENGTH_SHORT).show();
        }
        // The anonymous c.b handles four callbacks: the no-argument a() and a(String, h) both
        // re-run checkPurchases, b() logs the ids returned by e() and f(), and a(int, Throwable)
        // does nothing.
        billingProcessor = new c(this, LICENSE_KEY,MARCHENT_ID,new c.b() {
            @Override
            public void a() {
                checkPurchases();
                adsRemoved = true;
            }

            @Override
            public void a(String productId, h details) {
                checkPurchases();
            }

            @Override
            public void b() {

                for (String productId : billingProcessor.e()) {
                    Log.d("securepdf", "Owned Managed Product: " + productId);
                }
                for (String productId : billingProcessor.f()) {
                    Log.d("securepdf", "Owned Subscription: " + productId);
                }
            }

            @Override
            public void a(int errorCode, Throwable error) {
            }
        });


        // Runtime permission checks apply only from API 23 (M). On older releases the fragment is
        // shown immediately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            /*************************************************PERMISSION FOR ANDROID 6.0*******************************************/
            int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // The result arrives in onRequestPermissionsResult, which reads only
                // grantResults[0] and does not look at request code 3.
                android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
            } else {
                showSecurityFragment();
            }
        } else {
            showSecurityFragment();
        }
        versionText.setText("1.7");


        // The toggle ties the toolbar's navigation button to the drawer, and syncState sets its
        // icon to match the drawer's current open or closed state.
        android.support.v7.app.ActionBarDrawerToggle drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        // Passing null keeps the menu icons in their own colours instead of applying the default
        // tint.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);
    }


    @Override
    protected void onDestroy() {
        // The null check covers an onCreate that ended before the constructor ran.
        if (billingProcessor != null)
            billingProcessor.c();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showSecurityFragment();
        } else {
            finish();
        }
    }


}
