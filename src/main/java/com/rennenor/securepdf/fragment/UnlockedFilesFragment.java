/*
 * Lists every PDF that FileUtils.findFilesByExtension finds under the external storage root, in a
 * pull-to-refresh ListView that reuses the fragment_locked_pdf layout. onCreateView looks up the
 * views and starts the first load, and each swipe calls the same refreshFiles. Each load runs a
 * LoadFilesTask: it makes a new list on the UI thread, fills it on a worker thread, then binds it
 * to an UnlockedFileListAdapter or shows a message when nothing was found.
 */
package com.rennenor.securepdf.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rennenor.securepdf.R;
import com.rennenor.securepdf.adapter.UnlockedFileListAdapter;
import com.rennenor.securepdf.utility.Constants;
import com.rennenor.securepdf.utility.FileUtils;
import com.rennenor.securepdf.utility.Prefs;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.io.File;
import java.util.ArrayList;

/**
 * This Fragment shows all unlocked PDF files
 */
public class UnlockedFilesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Replaced by every load in onPreExecute, so an adapter from an earlier load keeps its own
     * list.
     */
    private ArrayList<File> files;
    private ListView listView;
    private TextView errorText;
    private SwipeRefreshLayout swipeRefresh;

    public UnlockedFilesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_locked_pdf, container, false);
        // The ad view starts hidden and is made visible only when the listener's callback runs
        // after the request; when this check is false no request is made.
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
        errorText = view.findViewById(R.id.error_tv);
        errorText.setVisibility(View.GONE);
        listView = view.findViewById(R.id.list_view);
        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        // Must come after the lookups above, since the task's callbacks use swipeRefresh, listView
        // and errorText.
        refreshFiles();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRefresh() {
        refreshFiles();
    }

    private void refreshFiles() {
        // Spinner on here; onPostExecute turns it off whatever the result.
        swipeRefresh.setRefreshing(true);
        new LoadFilesTask().execute();
    }


    @SuppressLint("StaticFieldLeak")
    private class LoadFilesTask extends AsyncTask<Void, String, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the scan, so doInBackground always adds to an empty,
            // non-null list.
            files = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Adds matches to the shared field from a worker thread; the UI reads it only after
            // this returns.
            FileUtils.findFilesByExtension(Constants.externalStorageRoot, files, "pdf");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            swipeRefresh.setRefreshing(false);
            // An empty result, such as a storage root with no matching files, takes the else
            // branch.
            if (files.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.GONE);
                // The adapter is given the same list object the task filled, not a copy made here.
                UnlockedFileListAdapter adapter = new UnlockedFileListAdapter(getActivity(), files);
                listView.setAdapter(adapter);
            } else {
                listView.setVisibility(View.GONE);
                // Clearing the adapter keeps rows from a previous load out of the hidden list.
                listView.setAdapter(null);
                errorText.setText("Unlocked PDF not available");
                errorText.setVisibility(View.VISIBLE);
            }
        }
    }
}
