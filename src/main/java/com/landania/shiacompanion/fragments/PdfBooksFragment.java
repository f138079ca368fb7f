/*
 * Lists PDF books from a remote JSON catalogue, marks those already saved in the "Shia Companion"
 * folder on external storage, and opens a saved book in a PDF viewer or queues a DownloadManager
 * download for a missing one. Without storage permission it shows a denied layout with a settings
 * button and requests permission; a grant detaches and reattaches the fragment so onCreateView
 * runs again. The catalogue lives in the shared AppUtils.libraryItems, loaded first from the copy
 * cached under "library_json" in "MySP" preferences and then replaced and re-cached by the network
 * response. scanDownloads runs after each load and each finished download, setting download flags
 * and moving saved books first, so tap positions index into that sorted list.
 */
package com.landania.shiacompanion.fragments;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.landania.shiacompanion.R;
import com.landania.shiacompanion.activities.NavigationDrawerActivity;
import com.landania.shiacompanion.adapter.LibraryAdapter2;
import com.landania.shiacompanion.data.LibraryData;
import com.landania.shiacompanion.util.AppUtils;
import com.landania.shiacompanion.util.RecyclerTapListener;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public class PdfBooksFragment extends Fragment implements RecyclerTapListener.TapCallback{

    /**
     * Public static so the column count computed in onCreateView remains readable afterwards.
     */
    public static int spanCount;
    /**
     * Base names (without ".pdf") of files found in the download folder; scanDownloads only adds
     * to it, and it is created only when permission is granted.
     */
    private HashSet<String> localFileNames;

    private LibraryAdapter2 adapter;
    private CoordinatorLayout coordinatorLayout;

    /**
     * Registered by startDownload for download-complete broadcasts; rescanning flips the finished
     * book to downloaded and re-sorts the list.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            scanDownloads();
        }
    };

    public static PdfBooksFragment newInstance() {

        Bundle args = new Bundle();
        PdfBooksFragment fragment = new PdfBooksFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view;

        // Everything in this branch touches external storage, so the list is built only when write
        // permission is already held.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED){
            // Permission has already been granted
            localFileNames = new HashSet<>();
            view = inflater.inflate(R.layout.fragment_library, container, false);
            coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.books_coordinator);
            final RecyclerView booksRecycler = (RecyclerView) view.findViewById(R.id.books_recycler);
            booksRecycler.setHasFixedSize(true);

            // Screen width divided by 150dp in pixels, floored at 2; e.g. 1080 px at 3x density
            // gives 1080/450 = 2 columns.
            spanCount = Math.max(AppUtils.screenWidth / AppUtils.dpToPx(getActivity(), 150.0F), 2);
            booksRecycler.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));

            // The parse below reassigns this field, so this step only matters when parsing throws,
            // leaving an empty list instead of null.
            if (AppUtils.libraryItems == null)
                AppUtils.libraryItems = new ArrayList<>();
            else
                AppUtils.libraryItems.clear();
            try {
                // The cached catalogue from the last successful fetch fills the list before the
                // network answers; the "[]" default yields an empty list on first run.
                AppUtils.libraryItems = LoganSquare.parseList(getActivity().getSharedPreferences("MySP", Context.MODE_PRIVATE)
                        .getString("library_json", "[]"), LibraryData.class);
                AppUtils.log(getActivity().getSharedPreferences("MySP", Context.MODE_PRIVATE).getString("library_json", "[]"));
            } catch (IOException e) {
                e.printStackTrace();
            }
            adapter = new LibraryAdapter2(getActivity());
            // Indefinite, so it stays until the network response dismisses it; on error it stays
            // and a second snackbar is shown.
            final Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, "Loading...", Snackbar.LENGTH_INDEFINITE);
            snackbar.show();
            booksRecycler.setAdapter(adapter);
            // Taps are handled only when the download folder could be reached; if the scan fails
            // the rows stay untappable for this view.
            if(scanDownloads())
                booksRecycler.addOnItemTouchListener(new RecyclerTapListener(getContext(), booksRecycler, this));


            // Fetches the current catalogue; the response replaces the shared list, is written to
            // preferences and is rescanned against local files.
            AppUtils.getRequestQueue(getActivity())
                    .add(new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.GET, AppUtils.libraryJsonUrl, new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // Bails out when getActivity() is null, because every step below calls it.
                            if (getActivity() == null) return;

                            // isShown guards against dismissing a snackbar that is no longer on
                            // screen.
                            if (snackbar.isShown())
                                snackbar.dismiss();

                            try {
                                AppUtils.libraryItems = LoganSquare.parseList(response, LibraryData.class);
                                SharedPreferences.Editor editor = getActivity().getSharedPreferences("MySP", Context.MODE_PRIVATE).edit();
                                // Serializing the parsed list back lets the next onCreateView show
                                // this catalogue before the network answers.
                                editor.putString("library_json", LoganSquare.serialize(AppUtils.libraryItems));
                                editor.apply();
                                // The new list has fresh objects, so download flags and ordering
                                // must be reapplied before the adapter redraws.
                                scanDownloads();
                                adapter.notifyDataSetChanged();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Indefinite so the offline notice stays; the cached catalogue remains
                            // usable.
                            Snackbar.make(coordinatorLayout, "Internet not Available", Snackbar.LENGTH_INDEFINITE)
                                    .show();
                        }
                    }));

        }else {
            // Permission has not been granted
            requestStoragePermission();
            // The denied layout replaces the book list until permission is granted and the
            // fragment is reattached.
            view = inflater.inflate(R.layout.fragment_library_denied, container, false);
            Button button = (Button) view.findViewById(R.id.denied_button_library);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens this app's system settings page, where storage permission can be
                    // granted by hand.
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                    intent.setData(uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });

        }
        return view;
    }

    private boolean scanDownloads() {

        // Missing folder is created with mkdir; if that fails a toast is shown and false tells
        // onCreateView not to attach the tap listener.
        File directory = new File(Environment.getExternalStorageDirectory() +  "/Shia Companion");
        if(!directory.exists()){
            if(!directory.mkdir()){
                Toast.makeText(getActivity(), "Unable to access SD card, please try again", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        // Keeps any name containing ".pdf", not only names ending with it.
        File[] files = directory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.contains(".pdf");
            }
        });
        String[] filenames = new String[files.length];
        for (int i = 0; i < filenames.length; i++) {
            // Keeps the text before ".pdf", e.g. "Dua Kumayl.pdf" gives "Dua Kumayl".
            filenames[i] = files[i].getName().split("\\.pdf")[0];
            localFileNames.add(filenames[i]);
        }
        for(LibraryData item: AppUtils.libraryItems){
            // Exact match between the catalogue name and a file's base name, which holds because
            // startDownload saves each book as its name plus ".pdf".
            item.setDownloaded(localFileNames.contains(item.getName()));
        }
        // Sort the downloaded items to show up first in the list
        Collections.sort(AppUtils.libraryItems, new Comparator() {

            // Downloaded items sort before others and ties return 0; Collections.sort is stable,
            // so the catalogue order is kept within each group.
            public int compareDownloaded(LibraryData p1, LibraryData p2) {
                boolean o1 = p1.isDownloaded();
                boolean o2 = p2.isDownloaded();
                if (o1 != o2) {
                    return o1 ? -1 : 1;
                }
                return 0;
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareDownloaded((LibraryData) o1, (LibraryData) o2);
            }
        });

        // Redraws rows after flags and order change, so icons and positions match the list.
        adapter.notifyDataSetChanged();
        return true;

    }

    private void startDownload(String downloadUrl, String fileName) {
        // Adds the ".pdf" suffix that scanDownloads later strips back to the catalogue name.
        String pdfFileName = fileName + ".pdf";
        Toast.makeText(getActivity(), "Download started", Toast.LENGTH_SHORT).show();

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setDescription("Downloading " + fileName);
        request.setTitle(fileName);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Same folder that scanDownloads reads, so the finished file is found on the next scan.
        request.setDestinationInExternalPublicDir("/Shia Companion/", pdfFileName);
        DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager != null) {
            manager.enqueue(request);
        }
        // The receiver is registered only once a download is started, which is why onDestroyView
        // tolerates unregistering when none was registered.
        getActivity().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }


    private void requestStoragePermission() {

        // Runtime permission requests exist only from Android M; earlier versions get permissions
        // at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (getActivity().checkSelfPermission(Manifest.permission_group.STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // Request code 1 is the case matched in onRequestPermissionsResult.
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Reloading rebuilds the view through the permission-granted branch.
                    reloadFragment();

                }
            }
        }
    }

    private void reloadFragment() {
        AppUtils.log("permsios fsga");
        // Detach is committed immediately so the following attach re-runs onCreateView; the
        // state-loss variants let this run even after state has been saved.
        getActivity().getSupportFragmentManager().beginTransaction().detach(PdfBooksFragment.this).commitNowAllowingStateLoss();
        getActivity().getSupportFragmentManager().beginTransaction().attach(PdfBooksFragment.this).commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering a receiver that was never registered throws, so the catch covers views
        // where no download was started.
        if(downloadReceiver != null)
        try {
            getActivity().unregisterReceiver(downloadReceiver);
        }catch(Exception e){
            // Receiver already unregistered
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        ((NavigationDrawerActivity) getActivity()).setToolbarTitle("PDF Books");
    }


    @Override
    public void onItemTapWithParent(View view, int position, RecyclerView parent) {
        // Position indexes into AppUtils.libraryItems, the same sorted list the adapter shows.
        if (AppUtils.libraryItems.get(position).isDownloaded()) {
            // The viewer is launched only when the "internal_pdf" preference is false; when it is
            // true this tap does nothing.
            if (!PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("internal_pdf", false)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The authority is the package name plus ".provider" and has to match a provider
                // declared for the app, or getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(getContext(),
                        getContext().getPackageName() + ".provider",
                        new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                + "/Shia Companion/" + AppUtils.libraryItems.get(position).getName() + ".pdf"));

                intent.setDataAndType(uri, "application/pdf");
                // Grants the chosen viewer access to the content URI, which it could not open
                // otherwise.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                try
                {
                    getActivity().startActivity(intent);

                }
                catch(ActivityNotFoundException e){
                    AppUtils.showToast(getActivity(), "No PDF viewer found");
                }
            }
        } else {

            ImageView downloadIcon = (ImageView) view.findViewById(R.id.row_book_icon);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.row_book_progress);

            // The visible download icon acts as a guard: after the first tap it is hidden and the
            // progress bar shown, so further taps on that row queue no duplicate download.
            if (downloadIcon.getVisibility() == View.VISIBLE) {
                startDownload(AppUtils.libraryItems.get(position).getUrl(),
                        AppUtils.libraryItems.get(position).getName());
                downloadIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemTap(View view, int position) {

    }
}
