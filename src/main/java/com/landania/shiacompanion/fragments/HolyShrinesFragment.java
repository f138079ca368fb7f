/*
 * Downloads a JSON list of streams and shows it in a grid: holy shrines or Islamic channels,
 * chosen by the "ic_hs" argument. onCreateView() picks the URL and column count, then queues a
 * Volley GET. The success callback parses the JSON with LoganSquare into HolyShrinesData and
 * installs a HolyShrinesAdapter, which reports taps back through the ShrineListener methods. A tap
 * plays the item's link, and a long tap adds it to the shared favourites in AppUtils.
 */
package com.landania.shiacompanion.fragments;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bluelinelabs.logansquare.LoganSquare;
import com.landania.shiacompanion.R;
import com.landania.shiacompanion.activities.NavigationDrawerActivity;
import com.landania.shiacompanion.adapter.HolyShrinesAdapter;
import com.landania.shiacompanion.data.HolyShrinesData;
import com.landania.shiacompanion.data.UniversalItemData;
import com.landania.shiacompanion.util.AppUtils;

import java.io.IOException;
import java.util.List;

public class HolyShrinesFragment extends android.support.v4.app.Fragment implements HolyShrinesAdapter.ShrineListener {


    /**
     * Static, so all instances share it. It is set in onCreateView() and read later by the
     * response callback, so another instance creating its view in between changes the grid used
     * here.
     */
    public static int columns;

    public static HolyShrinesFragment newInstance(int uriCode) {

        Bundle args = new Bundle();
        // "ic_hs" 0 selects the holy shrines URL and title. Any other value loads the channels
        // URL, but onResume() sets a title only for 1.
        args.putInt("ic_hs", uriCode);
        HolyShrinesFragment fragment = new HolyShrinesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
// Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_holy_shrines, container, false);

        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        final RecyclerView recycler = (RecyclerView) view.findViewById(R.id.holy_shrines_recycler);

        String url = (getArguments().getInt("ic_hs") == 0) ? AppUtils.holyShrinesUrl : AppUtils.islamicChannelsUrl;
        // At least 2 columns, plus more for each 250 dp of width. For example, if screenWidth is
        // 1080 and 250 dp converts to 750, 1080 / 750 = 1 and max raises it to 2. With 2560 and
        // 500 it gives 5.
        columns = Math.max(AppUtils.screenWidth / AppUtils.dpToPx(getActivity(), 250), 2);

        // When offline, no request is queued and the views stay as inflated; only a toast is
        // shown.
        if (!AppUtils.isOnline(getContext())) {
            Toast.makeText(getContext(), "Internet not Available", Toast.LENGTH_SHORT).show();
        } else {
            // The listeners keep the final progressBar and recycler of this view, so a late
            // response updates these views.
            AppUtils.getRequestQueue(getContext()).add(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String dataJson) {
                    // The response can arrive after getContext() has become null. The early return then
                    // skips all view and toast work.
                    if (getContext() == null) {
                        return;
                    }
                    try {
                        // Visibility changes before parsing. If parsing throws IOException, the
                        // progress bar is hidden, an empty list is shown and a toast tells so.
                        progressBar.setVisibility(View.GONE);
                        recycler.setVisibility(View.VISIBLE);
                        recycler.setHasFixedSize(true);
                        GridLayoutManager gm = new GridLayoutManager(getActivity(), columns);
                        recycler.setLayoutManager(gm);
                        List<HolyShrinesData> dataList = LoganSquare.parseList(dataJson, HolyShrinesData.class);
                        HolyShrinesAdapter holyShrinesAdapter = new HolyShrinesAdapter(dataList, HolyShrinesFragment.this);
                        recycler.setAdapter(holyShrinesAdapter);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "Some error occurred", Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Same guard as in onResponse. On error only the progress bar is hidden; the
                    // recycler keeps the visibility it had when inflated.
                    if (getContext() == null) {
                        return;
                    }
                    error.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getContext(), "Network error", Toast.LENGTH_SHORT).show();
                }
            }));
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        switch (getArguments().getInt("ic_hs")) {
            case 0:
                ((NavigationDrawerActivity) getActivity()).setToolbarTitle("Holy Shrines");
                break;
            case 1:
                ((NavigationDrawerActivity) getActivity()).setToolbarTitle("Islamic Channels");
                break;
        }
    }

    @Override
    public void onShrineClick(HolyShrinesData data) {
        AppUtils.playStream(getActivity(), data.getTitle(), data.getLink());
    }

    @Override
    public void onShrineLongClick(HolyShrinesData data) {
        // Favourites made here use type 2, while ItemListFragment creates type 0 ones. The
        // duplicate check relies on how UniversalItemData defines equality.
        UniversalItemData fav = new UniversalItemData(2, data.getTitle(), data.getLink());
        if (AppUtils.favorites.contains(fav)) {
            Toast.makeText(getContext(), "Already in favourites", Toast.LENGTH_SHORT).show();
        } else {
            AppUtils.favorites.add(fav);
            Toast.makeText(getContext(), "Added to favourites", Toast.LENGTH_SHORT).show();
        }
    }
}
