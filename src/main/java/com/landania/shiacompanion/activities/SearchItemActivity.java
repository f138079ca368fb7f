/*
 * Offers a live text search over the entries of the shared AppUtils.metadata map, and lets the
 * user open a match or mark it as a favorite. onCreate copies the eligible map entries into
 * AppUtils.numberedItems. Each keystroke filters that list by translation, hands the result to the
 * adapter and switches between the result list and the no-results text. Taps look up the entry at
 * the tapped position in AppUtils.sortedItems. Favorites are edited in place in
 * AppUtils.favorites, and the favorites widget is refreshed whenever the screen pauses.
 */
package com.landania.shiacompanion.activities;

import android.animation.LayoutTransition;
import android.app.SearchManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landania.shiacompanion.R;
import com.landania.shiacompanion.adapter.FavoriteListAdapter;
import com.landania.shiacompanion.data.TextPair;
import com.landania.shiacompanion.data.UniversalItemData;
import com.landania.shiacompanion.util.AppUtils;
import com.landania.shiacompanion.util.DividerDecoration;
import com.landania.shiacompanion.util.RecyclerTapListener;

import java.util.ArrayList;
import java.util.List;

public class SearchItemActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, RecyclerTapListener.TapCallback {

    private TextView noResultsText;
    private RecyclerView recyclerView;
    private FavoriteListAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_item);

        // The list is rebuilt on every creation, so entries from an earlier visit are not carried
        // over or doubled.
        AppUtils.numberedItems = new ArrayList<TextPair>();

        // Without loaded metadata there is nothing to search, so the screen closes itself at once
        // and skips the rest of setup.
        if(AppUtils.metadata == null) {
            onBackPressed();
            return;
        }

        // Keys containing '~' or '|' are left out of the searchable list
        for (String key : AppUtils.metadata.keySet())
            if(!key.contains("~") && !key.contains("|"))
                AppUtils.numberedItems.add(new TextPair(key, AppUtils.metadata.get(key)));

        noResultsText = (TextView) findViewById(R.id.no_search_found);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.search_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FavoriteListAdapter(this);
        // sortedItems now points to the same list object as numberedItems, so the size check below
        // finds them equal and the screen opens with the no-results text instead of an unfiltered
        // list.
        AppUtils.sortedItems = AppUtils.numberedItems;

        if(AppUtils.numberedItems.size() == AppUtils.sortedItems.size()) {
            recyclerView.setVisibility(View.GONE);
            noResultsText.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noResultsText.setVisibility(View.GONE);
        }

        recyclerView.addItemDecoration(new DividerDecoration(this, R.drawable.custom_divider));
        recyclerView.setAdapter(adapter);
        // The tap listener reports taps back to this activity through onItemTap and
        // onItemTapWithParent.
        recyclerView.addOnItemTouchListener(new RecyclerTapListener(this, recyclerView, this));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_search, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);

        // On Ice Cream Sandwich and later, the search field opens right away and collapsing it
        // leaves the screen, so the search bar and the activity close together.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            searchItem.expandActionView();

            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

                @Override
                public boolean onMenuItemActionExpand(MenuItem menuItem) {
                    return false;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                    onBackPressed();
                    return true;
                }

            });
        }

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint("Search");

        // A LayoutTransition on the search bar's inner layout animates its children as they appear
        // or disappear.
        LinearLayout searchLayout = (LinearLayout) searchView.findViewById(R.id.search_bar);
        searchLayout.setLayoutTransition(new LayoutTransition());

        // Connects the view to this component's searchable configuration from the SearchManager;
        // the actual filtering is done by the query listener set next.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView; results already update on
        // every change through onQueryTextChange.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {

        // Filtering always starts from the full numberedItems list, so deleting characters widens
        // the results again.
        List<TextPair> filtered = filterSearchEntries(AppUtils.numberedItems, query);

        adapter.setItems(filtered);

        // An empty query shows the no-results text instead of listing everything; for example,
        // typing a word and then clearing the field hides the list again.
        if(AppUtils.numberedItems.size() == AppUtils.sortedItems.size() || query.equals("") || AppUtils.sortedItems.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            noResultsText.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noResultsText.setVisibility(View.GONE);
        }

        return false;
    }

    private List<TextPair> filterSearchEntries(List<TextPair> items, String query) {

        // Lowercasing both the query and each translation makes the match case-insensitive: the
        // query "Night" matches a translation containing "night". An empty query matches every
        // item.
        String lowerCaseQuery = query.toLowerCase();

        List<TextPair> filteredItems = new ArrayList<TextPair>();

        for (TextPair item : items) {
            if (item.getTranslation().toLowerCase().contains(lowerCaseQuery)) {
                filteredItems.add(item);
            }
        }

        return filteredItems;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Favorites may have changed while searching, so the widget is refreshed on every pause.
        AppUtils.refreshFavsWidget(this);
    }

    @Override
    public void onItemTap(View view, int position) {

    }

    @Override
    public void onItemTapWithParent(View view, int position, RecyclerView parent) {

        if (view instanceof ImageView) {

            // The favorite is built with type 0 from the tapped row's translation and text.
            // contains and remove depend on UniversalItemData's equals to find a copy added
            // earlier.
            UniversalItemData favItem = new UniversalItemData(0, AppUtils.sortedItems.get(position).translation, AppUtils.sortedItems.get(position).getText());

            if (AppUtils.favorites.contains(favItem)) {
                AppUtils.favorites.remove(favItem);
                ((ImageView) view).setImageResource(R.drawable.ic_star_border_black_24dp);
            } else {
                AppUtils.favorites.add(favItem);
                ((ImageView) view).setImageResource(R.drawable.ic_star_black_24dp);
            }

        } else {
            // A tap anywhere other than the star opens the item, using the row's text as a key
            // into metadata to get the value stored with it.
            String uid = AppUtils.sortedItems.get(position).getText();
            UniversalItemData data = new UniversalItemData(0, AppUtils.metadata.get(uid), uid);
            AppUtils.openItem(data, this);
        }
    }
}
