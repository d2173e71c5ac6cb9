/*
 * Lists PDF files found under the external storage root by FileUtils.collectCorruptFiles in a
 * pull-to-refresh ListView. onCreateView looks up the views and starts the first load, and each
 * swipe starts another through the same refreshFiles path. Each load runs a LoadFilesTask: it
 * makes a fresh list on the UI thread, fills it on a background thread, then either binds it to a
 * LockedFileListAdapter or shows a message when the list is empty.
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
import com.rennenor.securepdf.adapter.LockedFileListAdapter;
import com.rennenor.securepdf.utility.Constants;
import com.rennenor.securepdf.utility.FileUtils;
import com.rennenor.securepdf.utility.Prefs;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.io.File;
import java.util.ArrayList;

/**
 * This Fragment shows all locked PDF files
 */

public class LockedFilesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Replaced by every load in onPreExecute, so an adapter built by an earlier load keeps the
     * list it was given.
     */
    private ArrayList<File> files;
    private ListView listView;
    private TextView errorText;
    private SwipeRefreshLayout swipeRefresh;

    public LockedFilesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_locked_pdf, container, false);
        // The ad view starts hidden and is made visible only when the listener's callback runs
        // after the request; when this check is false no request is made and the ad view stays as
        // inflated.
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
        // Must come after the lookups above, because the task's callbacks use swipeRefresh,
        // listView and errorText.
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

    private void refreshFiles(){
        // The spinner is turned on here and turned off only in onPostExecute.
        swipeRefresh.setRefreshing(true);
         new LoadFilesTask().execute();
    }



    @SuppressLint("StaticFieldLeak")
    private class LoadFilesTask extends AsyncTask<Void, String, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the scan always adds to a non-null,
            // empty list.
            files = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Fills the shared field from a worker thread; the UI reads it only in onPostExecute,
            // after this returns.
            FileUtils.collectCorruptFiles(Constants.externalStorageRoot, files, "pdf");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            swipeRefresh.setRefreshing(false);
            // Zero matches, for example nothing found under the storage root, takes the else
            // branch and shows the message.
            if (files.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.GONE);
                // LockedFileListAdapter sorts this same list in place and may remove entries from
                // it when a row is tapped.
                LockedFileListAdapter adapter = new LockedFileListAdapter(getActivity(), files);
                listView.setAdapter(adapter);
            } else {
                listView.setVisibility(View.GONE);
                // Detaching the adapter keeps rows from a previous load out of the hidden list.
                listView.setAdapter(null);
                errorText.setText("Locked PDF not available");
                errorText.setVisibility(View.VISIBLE);
            }
        }
    }
}
