/*
 * Shows a grid of categories supplied by GridAdapter and opens an item list for the tapped cell.
 * The toolbar's search action starts a separate search activity. onCreateView builds the grid and
 * adapter, and onResume then attaches the click listener, so the listener always targets the
 * adapter of the current view.
 */
package com.landania.shiacompanion.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.landania.shiacompanion.R;
import com.landania.shiacompanion.activities.NavigationDrawerActivity;
import com.landania.shiacompanion.activities.SearchItemActivity;
import com.landania.shiacompanion.adapter.GridAdapter;
import com.landania.shiacompanion.util.AppUtils;

public class OfflineContentFragment extends Fragment {

    /**
     * Public static, so the latest computed column count stays readable after the view is built.
     */
    public static int columns;
    private GridAdapter adapter;

    public OfflineContentFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offline_content, container, false);
        RecyclerView categoryRecycler = (RecyclerView) view.findViewById(R.id.offline_content_recycler);
        categoryRecycler.setHasFixedSize(true);

        // Integer division of screen width by 250dp in pixels, floored at 2; e.g. 1440 px wide at
        // 3x density gives 1440/750 = 1, raised to 2.
        columns = Math.max(AppUtils.screenWidth / AppUtils.dpToPx(getActivity(), 250.0F), 2);
        categoryRecycler.setLayoutManager(new GridLayoutManager(getActivity(), columns));

        adapter = new GridAdapter(getActivity());
        categoryRecycler.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((NavigationDrawerActivity) getActivity()).setToolbarTitle("Zikr");
        // Set on each resume, after onCreateView has created the adapter, so it never runs against
        // a null adapter.
        adapter.setClickListener(new GridAdapter.GridClickListener() {
            @Override
            public void onItemClick(int position, View view) {

                // The grid position becomes the list key as text, e.g. the third cell passes "2".
                ItemListFragment newFragment = ItemListFragment.newInstance(String.valueOf(position));
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.flContent, newFragment)
                        .addToBackStack("")
                        .commit();
            }
        });
    }

    public static OfflineContentFragment newInstance() {

        // Empty bundle, so getArguments() returns a Bundle rather than null.
        Bundle args = new Bundle();

        OfflineContentFragment fragment = new OfflineContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled;
        // Only the search action is handled here; any other item falls through to the default
        // handling.
        if (id == R.id.action_search) {
            Intent intent = new Intent(getActivity(), SearchItemActivity.class);
            startActivity(intent);
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
