/*
 * Shows the documents stored through SecureDatabaseHelper, switching between a RecyclerView list
 * and an info layout depending on whether the database has any rows. When its view is created it
 * registers itself through static setters on four adapter classes, so they can hand it a
 * DocumentInfo to store or report that a file was removed. Both callbacks end in refreshList,
 * which opens a new helper, counts the rows and, when there are any, binds a new FileListAdapter
 * and calls its reload.
 */
package com.rennenor.securepdf.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rennenor.securepdf.R;
import com.rennenor.securepdf.adapter.LocalFileListAdapter;
import com.rennenor.securepdf.adapter.FileListAdapter;
import com.rennenor.securepdf.adapter.UnlockedFileListAdapter;
import com.rennenor.securepdf.adapter.LockedFileListAdapter;
import com.rennenor.securepdf.model.DocumentInfo;
import com.rennenor.securepdf.database.SecureDatabaseHelper;
import com.rennenor.securepdf.utility.Prefs;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

/**
 * This Fragment use for show list of add password  files
 */
public class SecurityFragment extends Fragment implements FileListAdapter.RemovalListener, LockedFileListAdapter.Saver, LocalFileListAdapter.Saver, UnlockedFileListAdapter.SaveListener {

    public static String TAG = "Security";
    /**
     * Set by refreshList, so save needs refreshList to have run in onCreateView first, or this is
     * still null.
     */
    SecureDatabaseHelper database;
    Activity activity;

    LinearLayout mainInfoLayout;
    LinearLayout listLayout;
    RecyclerView recyclerView;

    public SecurityFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_security, container, false);
        if (Prefs.isAdsRemoved()) {
            final PublisherAdView adView = view.findViewById(R.id.adView);
            adView.setVisibility(View.GONE);
            com.google.android.gms.ads.doubleclick.d adRequest = new com.google.android.gms.ads.doubleclick.d.a_2().a();
            adView.setAdListener(new com.google.android.gms.ads.a_2() {
                @Override
                public void a() {
                    super.a();
                    adView.setVisibility(View.VISIBLE);
                }
            });
            adView.a(adRequest);
        }

        // These setters are called on the adapter classes rather than on instances, so the hooks
        // are set each time this view is created, before any list is shown.
        LocalFileListAdapter.setSaver(this);
        LockedFileListAdapter.setSaver(this);
        UnlockedFileListAdapter.setSaver(this);
        FileListAdapter.setRemovalListener(this);

        // Must be set before refreshList, which passes it to both SecureDatabaseHelper and
        // FileListAdapter.
        activity = getActivity();
        mainInfoLayout = view.findViewById(R.id.mainInfoLL);
        listLayout = view.findViewById(R.id.listLL);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        refreshList();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the host's options menu.
        setHasOptionsMenu(true);
    }

    private void refreshList() {
        database = new SecureDatabaseHelper(activity);
        // With zero rows only the info layout shows; the recycler keeps whatever adapter it had
        // before, hidden.
        if (database.countAll() > 0) {
            listLayout.setVisibility(View.VISIBLE);
            mainInfoLayout.setVisibility(View.GONE);
            // A new adapter is built on every refresh and reload is called on it only after it is
            // attached to the recycler.
            FileListAdapter fileListAdapter = new FileListAdapter(activity);
            recyclerView.setAdapter(fileListAdapter);
            fileListAdapter.reload();
        } else {
            listLayout.setVisibility(View.GONE);
            mainInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void save(DocumentInfo saveDocument) {
        // Inserts and then rebuilds, so saving the first document switches the screen from the
        // info layout to the list.
        database.insert(saveDocument);
        refreshList();
    }

    @Override
    public void onFileRemoved() {
        // Re-reads the row count, so removing the last document switches back to the info layout.
        refreshList();
    }


    @Override
    public void onResume() {
        super.onResume();
    }



}
