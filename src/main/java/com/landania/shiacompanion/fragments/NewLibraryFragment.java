/*
 * Shows a searchable list of books parsed from the bundled "books.json" asset. Tapping a row's
 * star icon adds or removes the book from the shared AppUtils.favorites collection, and tapping
 * anywhere else opens that book's chapter list. Search text rebuilds filteredBooks as a
 * case-insensitive title match against allBooks and pushes it to the adapter, and collapsing the
 * search action restores the full list. The tap handler reads from filteredBooks, so it must
 * always hold the same list the adapter shows. Leaving the fragment refreshes the favorites widget
 * so star changes reach it.
 */
package com.landania.shiacompanion.fragments;

import android.animation.LayoutTransition;
import android.app.SearchManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bluelinelabs.logansquare.LoganSquare;
import com.landania.shiacompanion.R;
import com.landania.shiacompanion.activities.NavigationDrawerActivity;
import com.landania.shiacompanion.adapter.LibraryAdapter;
import com.landania.shiacompanion.data.NewLibraryData;
import com.landania.shiacompanion.data.UniversalItemData;
import com.landania.shiacompanion.util.AppUtils;
import com.landania.shiacompanion.util.DividerDecoration;
import com.landania.shiacompanion.util.RecyclerTapListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NewLibraryFragment extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * Full parsed catalogue; it is never changed in place, because filterBooks always builds a new
     * list from it.
     */
    List<NewLibraryData> allBooks;
    /**
     * List currently handed to the adapter; tap positions index into it, so every adapter.setItems
     * call is paired with an update here.
     */
    List<NewLibraryData> filteredBooks;
    LibraryAdapter adapter;

    /**
     * Without this flag onCreateOptionsMenu would not be called and the search action would not
     * appear.
     */
    public NewLibraryFragment(){
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_library, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.library_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        try {
            allBooks = LoganSquare.parseList(AppUtils.readAsset("books.json", getContext()), NewLibraryData.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // With no query yet, this is the same list reference as allBooks, so the adapter and tap
        // positions cover every book.
        filteredBooks = allBooks;
        adapter = new LibraryAdapter(filteredBooks);
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), R.drawable.custom_divider));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerTapListener(getContext(), recyclerView, new RecyclerTapListener.TapCallback() {
            @Override
            public void onItemTapWithParent(View view, int position, RecyclerView parent) {
                // An ImageView child is taken to be the star icon; the icon is swapped directly so
                // the row changes without rebuilding the adapter.
                if (view instanceof ImageView){
                    // Type 1 plus title and slug form the favorite entry; contains and remove
                    // depend on how UniversalItemData defines equality, since a fresh object is
                    // built on each tap.
                    UniversalItemData item = new UniversalItemData(1, filteredBooks.get(position).title, filteredBooks.get(position).slug);
                    if(AppUtils.favorites.contains(item)){
                        AppUtils.favorites.remove(item);
                        ((ImageView) view).setImageResource(R.drawable.ic_star_border_black_24dp);
                    } else {
                        AppUtils.favorites.add(item);
                        ((ImageView) view).setImageResource(R.drawable.ic_star_black_24dp);
                    }
                } else {
                    // Replacing the content container and adding to the back stack lets Back
                    // return to this list.
                    Fragment fragment = LibraryChapterListFragment.newInstance(filteredBooks.get(position).title, filteredBooks.get(position).slug);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.flContent, fragment)
                            .addToBackStack("")
                            .commit();
                }
            }

            @Override
            public void onItemTap(View view, int position) {

            }
        }));
        return view;
    }

    public static Fragment newInstance() {

        Fragment fragment = new NewLibraryFragment();
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        // Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);;
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        // On older platforms no collapse listener is attached, so collapsing search does not reset
        // the list there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Adapter and filteredBooks are reset together so tap positions match the rows
                    // again.
                    adapter.setItems(allBooks);
                    filteredBooks = allBooks;
                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }
            });
        }
        // Get the SearchView and set the searchable configuration
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setQueryHint("Search books");
        ((LinearLayout) searchView.findViewById(R.id.search_bar)).setLayoutTransition(new LayoutTransition());
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView itself, since filtering already
        // happens on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters from the full list each time, not from the last result, so deleting characters
        // widens the results again.
        filteredBooks = filterBooks(allBooks, newText);
        adapter.setItems(filteredBooks);
        return false;
    }

    private List<NewLibraryData> filterBooks(List<NewLibraryData> books, String query) {
        // Both sides are lowercased, so "kum" matches "Dua Kumayl"; an empty query matches every
        // title because contains("") is true.
        query = query.toLowerCase();

        final List<NewLibraryData> filteredModelList = new ArrayList<NewLibraryData>();
        for (NewLibraryData model : books) {
            final String text = model.title.toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((NavigationDrawerActivity)getActivity()).setToolbarTitle("Library");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pushes any favorites toggled on this screen to the home-screen widget.
        AppUtils.refreshFavsWidget(getActivity());
    }
}
