/*
 * Lists the entries of one category drawn from AppUtils.metadata and lets the user open them, open
 * nested lists, or star them as favourites. onCreateView() turns the "key" argument into a
 * category letter in loadCategory(). populateItems() then fills and sorts the shared
 * AppUtils.numberedItems list and publishes it as AppUtils.sortedItems. Tap positions index
 * straight into sortedItems, so loadCategory() must run before populateItems() and the list must
 * not change between display and tap. Keys that contain "~" open another instance of this fragment
 * for a sub list.
 */
package com.landania.shiacompanion.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.landania.shiacompanion.R;
import com.landania.shiacompanion.activities.SearchItemActivity;
import com.landania.shiacompanion.adapter.FavoriteListAdapter;
import com.landania.shiacompanion.data.TextPair;
import com.landania.shiacompanion.data.UniversalItemData;
import com.landania.shiacompanion.util.AppUtils;
import com.landania.shiacompanion.util.DividerDecoration;
import com.landania.shiacompanion.util.RecyclerTapListener;

import java.util.ArrayList;

public class ItemListFragment extends android.support.v4.app.Fragment implements RecyclerTapListener.TapCallback {
    /**
     * A single letter set by loadCategory(). It stays null when the key is null or a number
     * outside 0 to 7.
     */
    private String category;

    public static ItemListFragment newInstance(String key) {
        Bundle args = new Bundle();
        ItemListFragment fragment = new ItemListFragment();
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * The options menu is enabled in the constructor, so every instance, including ones the system
     * recreates, adds the search item.
     */
    public ItemListFragment() {
        this.setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run first: it resets AppUtils.numberedItems and sets category, which
        // populateItems() reads.
        loadCategory();
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.duas_recycler);
        recycler.setHasFixedSize(true);

        recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        recycler.addItemDecoration(new DividerDecoration(getActivity(), R.drawable.custom_divider));
        recycler.setAdapter(new FavoriteListAdapter(getActivity()));

        recycler.addOnItemTouchListener(new RecyclerTapListener(getContext(), recycler, this));
        populateItems(this.category);
        return view;
    }

    private void loadCategory() {
        AppUtils.numberedItems = new ArrayList<>();
        String key = getArguments().getString("key");
        if (key == null) return;

        try {
            // Numeric keys 0 to 7 map to fixed letters, for example "3" to "C"; any other number
            // leaves category untouched.
            switch (Integer.parseInt(key)) {
                case 0:
                    category = "F";
                    break;
                case 1:
                    category = "E";
                    break;
                case 2:
                    category = "G";
                    break;
                case 3:
                    category = "C";
                    break;
                case 4:
                    category = "A";
                    break;
                case 5:
                    category = "H";
                    break;
                case 6:
                    category = "I";
                    break;
                case 7:
                    category = "B";
                    break;
                default:
                    break;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // A non-numeric key lands here; "~D1" is handled on its own.
            if (key.equals("~D1")) {
                category = "D";
            } else {
                // Everything from the first digit is cut, then any run from an uppercase letter to
                // the last "~". For example "K12" gives "K" and "AB~C" gives "C". A key with "|"
                // uses only the part before the first "|", so "M5|x" gives "M".
                category = key.replaceAll("[0-9].*", "").replaceAll("[A-Z].*~", "");
                if (key.contains("|")) {
                    category = key.split("\\|")[0].replaceAll("[0-9].*", "");
                }
            }
        }

    }

    private void populateItems(final String category) {
        // After loadCategory() the list exists and is empty, so clearing only matters when
        // populateItems() runs on its own.
        if (AppUtils.numberedItems == null) {
            AppUtils.numberedItems = new ArrayList<>();
        } else {
            AppUtils.numberedItems.clear();
        }
        // A key belongs to the category if its part before the first "~" equals it, or if cutting
        // from its first digit leaves exactly it. With category "A", "A~B1" matches by the first
        // test and "A12" by the second, while "AB12" matches neither.
        for (String key : AppUtils.metadata.keySet()) {
            if (category.equals(key.split("~")[0]) || category.equals(key.replaceAll("[0-9].*", ""))) {
                AppUtils.numberedItems.add(new TextPair(key, AppUtils.metadata.get(key)));
            }
        }
        // sortedItems becomes the same list object, not a copy, so later changes to numberedItems
        // show in sortedItems too.
        AppUtils.sortByNumber(AppUtils.numberedItems);
        AppUtils.sortedItems = AppUtils.numberedItems;
    }


    @Override
    public void onPause() {
        super.onPause();
//      refresh widget
        AppUtils.refreshFavsWidget(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //just handle search
        int id = item.getItemId();
        // Search opens SearchItemActivity and returns true so the event goes no further; other
        // items fall through to the superclass.
        if (id == R.id.action_search) {
            Intent searchDuaIntent = new Intent(getActivity(), SearchItemActivity.class);
            startActivity(searchDuaIntent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Left empty; this fragment acts only in onItemTapWithParent.
     */
    @Override
    public void onItemTap(View v, int position) {

    }

    @Override
    public void onItemTapWithParent(View v, int position, RecyclerView parent) {
        // Built from the tapped row of sortedItems with type 0; the star toggle uses it for both
        // the lookup and the change.
        UniversalItemData uiD = new UniversalItemData(0, AppUtils.sortedItems.get(position).translation, AppUtils.sortedItems.get(position).getText());
        // An ImageView tap is the row's star: it toggles the entry in AppUtils.favorites and swaps
        // the icon to match. A tap on any other view opens the row.
        if (v instanceof ImageView) {
            //it is fav button
            if (AppUtils.favorites.contains(uiD)) {
                AppUtils.favorites.remove(uiD);
                ((ImageView) v).setImageResource(R.drawable.ic_star_border_black_24dp);
            } else {
                AppUtils.favorites.add(uiD);
                ((ImageView) v).setImageResource(R.drawable.ic_star_black_24dp);
            }

        } else {
            //keys containing "~" open a sub list, the rest open the item

            if (AppUtils.sortedItems.get(position).getText().contains("~")) {
                // The part after the first "~" becomes the new fragment's key. For example, "A~3"
                // opens a list for "3", which loadCategory() maps to "C".
                ItemListFragment frag = ItemListFragment.newInstance(AppUtils.sortedItems.get(position).getText().split("~")[1]);
                // Added to the back stack so Back returns here. The new fragment replaces the
                // shared sortedItems, and this list rebuilds it when its view is created again.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flContent, frag).addToBackStack("").commit();
            } else {
                //move to item activity
                String item2open = AppUtils.sortedItems.get(position).getText();
                // The metadata value for the key and the key itself go into a type 0
                // UniversalItemData, which AppUtils.openItem receives.
                UniversalItemData itemData = new UniversalItemData(0, AppUtils.metadata.get(item2open), item2open);
                AppUtils.openItem(itemData, getContext());
            }
        }


    }


}
