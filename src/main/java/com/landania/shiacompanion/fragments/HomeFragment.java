/*
 * Builds the app's home screen: an ads list, today's recitations, prayer times with per-prayer
 * alarm toggles, a carousel of featured pages, and a bottom sheet with zikr, holy shrine and
 * Islamic channel lists plus favorites. The carousel reads from featuredList, which is filled in
 * order: any event for today's Hijri date (type 1), then one random hadith (type 2), then featured
 * items (type 3). Those featured items come first from cached JSON and are later replaced by a
 * network fetch. The shrine and channel lists follow the same pattern: show the cached JSON, fetch
 * it again with Volley, then swap the adapter and re-cache on success. Prayer times go from the
 * permission check to a single location fix, then geocoding, then saved preferences, and finally
 * updatePrayerTimes, which also sets the shared AppUtils.afterMaghrib flag used when computing
 * Hijri dates.
 */
package com.landania.shiacompanion.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bumptech.glide.Glide;
import com.landania.shiacompanion.R;
import com.landania.shiacompanion.adapter.AdAdapter;
import com.landania.shiacompanion.adapter.CategoryAdapter;
import com.landania.shiacompanion.adapter.DailyAdapter;
import com.landania.shiacompanion.adapter.FavoritesAdapter;
import com.landania.shiacompanion.adapter.ShrineGridAdapter;
import com.landania.shiacompanion.activities.NavigationDrawerActivity;
import com.landania.shiacompanion.activities.PrefsActivity;
import com.landania.shiacompanion.activities.SearchItemActivity;
import com.landania.shiacompanion.data.FeaturedData;
import com.landania.shiacompanion.data.HolyShrinesData;
import com.landania.shiacompanion.data.HomeData;
import com.landania.shiacompanion.data.TextPair;
import com.landania.shiacompanion.data.UniversalItemData;
import com.landania.shiacompanion.util.AppUtils;
import com.landania.shiacompanion.util.DividerDecoration;
import com.landania.shiacompanion.util.HijriDateUtils;
import com.landania.shiacompanion.util.PrayerTimes;
import com.landania.shiacompanion.util.RecyclerLongPressListener;
import com.landania.shiacompanion.util.RecyclerTapListener;
import com.github.saeedjassani.ExpandableLayout;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ViewListener;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Home screen showing today's date,
 * prayer times, events and recitations
 * relevant to the current date, and a hadith.
 *
 * */

public class HomeFragment extends Fragment implements RecyclerTapListener.TapCallback{

    //for prayer times permission snackbars
    private CoordinatorLayout coordinatorLayout;

    //check if permission is granted for locations
    int locationPermission;

    /**
     * Views filled by setupPrayerTimeViews and refreshed by updatePrayerTimes each time a location
     * result or permission answer arrives.
     */
    private TextView prayerTimesHeading,hijriDateView,locationView;
    /**
     * One view per entry of AppUtils.prayerNames, in the same order; updatePrayerTimes relies on
     * indices 0, 2 and 5 being Fajr, Dhuhr and Maghrib.
     */
    private TextView[] prayerTimeViews;
    private ImageView settingsButton,shareButton,editHijriButton;
    /**
     * Rows of this adapter are matched to AppUtils.ads by position when tapped.
     */
    private AdAdapter homeAdapter;
    private DailyAdapter recitationAdapter;
    BottomSheetBehavior bottomSheetBehavior;
    public FavoritesAdapter favoritesAdapter;
    /**
     * Both lists are replaced whole after each successful fetch, and onItemTapWithParent indexes
     * them by row position, so each must stay the list its adapter was built from.
     */
    List<HolyShrinesData> holyShrinesList,islamicChannels;
    /**
     * Carousel pages. The type field selects the layout: 1 is an event and 2 is a hadith, both
     * shown as text; 3 is a fetched featured item shown as an image. Type 3 entries are always
     * kept at the end so they can be stripped and replaced.
     */
    List<FeaturedData> featuredList;
    /**
     * The hadith currently shown on the carousel; the bookmark menu item stores hadithIndex and
     * the share item sends hadithText.
     */
    String hadithText;
    int hadithIndex;
    RecyclerView recitationRecycler;
    ExpandableLayout favoritesLayout;
    CarouselView carouselView;

    /**
     * Needed so the host calls onCreateOptionsMenu and onOptionsItemSelected for this fragment.
     */
    public HomeFragment() {
        setHasOptionsMenu(true);
    }

    /**
     * Inflates the home layout and sets up the carousel,
     * prayer times, bottom sheet lists and favorites
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate and load the layout
        final View v = inflater.inflate(R.layout.fragment_home, container, false);

        //root layout for all views
        coordinatorLayout = v.findViewById(R.id.home_coordinator_layout);

        //ads list, a tap opens the ad's link
        final RecyclerView homeRecycler = v.findViewById(R.id.home_recycler);
        // A vertical manager with predictive item animations turned off, so the ad rows are laid
        // out without predictive animation passes.
        homeRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false){
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        });
        // Turned off so the list does not run its own nested scrolling inside the scrolling home
        // layout.
        homeRecycler.setNestedScrollingEnabled(false);
        homeAdapter = new AdAdapter(getActivity());
        homeRecycler.setAdapter(homeAdapter);
        homeRecycler.addOnItemTouchListener(new RecyclerLongPressListener(getContext(), homeRecycler, new RecyclerLongPressListener.TapAndLongPressCallback() {
            @Override
            public void onItemTap(View view, int pos) {
                // The tapped position is used directly as an index into AppUtils.ads, so that list
                // must be in the same order as the adapter's rows.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.ads.get(pos).link));
                startActivity(intent);
            }

            // Long presses on ads are ignored; the callback interface requires this method.
            @Override
            public void onItemLongPress(View view, int pos) {

            }
        }));

        //Today recyclerview
        final ExpandableLayout dailyExpandable = v.findViewById(R.id.daily_expandable);
        TextView recitationTitle = dailyExpandable.findViewById(R.id.expandable_header_text);
        recitationTitle.setText("Today's Recitations");
        final ImageView downIcon = (ImageView) dailyExpandable.findViewById(R.id.down_icon);
        dailyExpandable.setOnHeaderClickListener(new ExpandableLayout.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(View headerView) {
                // The arrow is chosen from the state isExpanded() reports when the header is
                // clicked: not expanded gives the up arrow, expanded gives the down arrow.
                downIcon.setImageResource(!dailyExpandable.isExpanded() ?
                        R.drawable.ic_keyboard_arrow_up_black_24dp : R.drawable.ic_keyboard_arrow_down_black_24dp);
            }
        });
        recitationRecycler = dailyExpandable.findViewById(R.id.expandable_recycler);
        recitationRecycler.setHasFixedSize(true);
        recitationRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recitationRecycler.addItemDecoration(new DividerDecoration(getActivity(), R.drawable.custom_divider));
        // Created before setupPrayerTimeViews and updateHijriDate run below, because
        // updatePrayerTimes may call showExtras on it and updateHijriDate may insert an event
        // recitation at the top.
        recitationAdapter = new DailyAdapter();
        recitationRecycler.setAdapter(recitationAdapter);

        //find and setup all prayer time views
        setupPrayerTimeViews(v);

        //update carousel with featured
        featuredList = new ArrayList<>();
        carouselView = v.findViewById(R.id.carouselView);

        //load today's event and a hadith, then schedule alarms
        updateHijriDate();
        // Runs after updateHijriDate so the hadith page follows any event page. Both pages must be
        // in featuredList before the type 3 items are appended, because the response handler
        // strips type 3 entries only from the end.
        loadHadith();
        AppUtils.scheduleAlarm(getContext(), true);

        // One shared Volley queue serves the three fetches below; their responses arrive later on
        // the main thread, after this method has returned.
        RequestQueue queue = AppUtils.getRequestQueue(getContext());
        //populate carousel view from saved preferences
        try {
            // Cached items from the default preferences. A missing key yields "[]", an empty list,
            // so the carousel then shows only the event and hadith pages. Each item becomes a type
            // 3 page whose data is its image.
            List<UniversalItemData> savedList = LoganSquare.parseList(android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(getContext())
                    .getString("featured", "[]"), UniversalItemData.class);
            for(UniversalItemData f:savedList)
                featuredList.add(new FeaturedData(3, f.image,f));
            // The page count is the full size of featuredList, so every position later passed to
            // setViewForPosition is a valid index into it.
            carouselView.setViewListener(carouselViewListener);
            carouselView.setPageCount(featuredList.size());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Fetches the current featured list. On success it is cached under the same "featured" key
        // read above, so the next start shows it before the network answers.
        queue.add(new com.android.volley.toolbox.StringRequest(Request.Method.GET, AppUtils.featuredJsonUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String list_string) {
                        // The response can arrive at any time, and everything below calls getContext(), so
                        // a null getContext() ends the callback early.
                        if(getContext()==null)
                            return;
                        //save JSON string to sharedprefs
                        android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("featured",list_string).apply();

                        try {
                            // Reads back the string just stored. apply() updates the in-memory
                            // preferences at once, so this parses exactly list_string.
                            List<UniversalItemData> newList = LoganSquare.parseList(android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(getContext())
                                    .getString("featured", "[]"), UniversalItemData.class);
                            // Fetched items replace the saved ones after the event and hadith pages.
                            // The page count is then set again so the carousel includes them.
                            while (featuredList.get(featuredList.size() - 1).type == 3)
                                featuredList.remove(featuredList.size() - 1);
                            // Each new item is appended as a type 3 page after the event and
                            // hadith pages that remain.
                            for(UniversalItemData f:newList)
                                featuredList.add(new FeaturedData(3, f.image,f));
                            // The listener and page count are set again so the carousel rebuilds
                            // its pages from the changed list.
                            carouselView.setViewListener(carouselViewListener);
                            carouselView.setPageCount(featuredList.size());
                        } catch (IOException e) {
                            // Parsing happens before anything is removed, so a bad response leaves
                            // featuredList and the carousel with their earlier pages.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Ends early if the fragment has lost its context, the same guard used by the
                // success path.
                if(getContext()==null)
                    return;
                error.printStackTrace();
            }
        }));

        //Bottom sheet
        bottomSheetBehavior = BottomSheetBehavior.from(v.findViewById(R.id.bottom_sheet));
        // The sheet can be collapsed or expanded but not dragged fully out of view.
        bottomSheetBehavior.setHideable(false);

        //recycler for zekrs in bottom sheet
        final RecyclerView zikrRecycler = (RecyclerView) v.findViewById(R.id.zikr_recycler);
        zikrRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        zikrRecycler.setAdapter(new CategoryAdapter());
        // Taps come back through onItemTapWithParent with this recycler, whose id selects the zikr
        // branch.
        zikrRecycler.addOnItemTouchListener(new RecyclerTapListener(getContext(), zikrRecycler, this));

        //recycler for holy shrines
        RecyclerView shrinesRecycler = (RecyclerView) v.findViewById(R.id.hs_recycler);
        shrinesRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        shrinesRecycler.addOnItemTouchListener(new RecyclerTapListener(getContext(), shrinesRecycler, this));
        try {
            // Shows the last cached shrine list from the "MySP" file straight away; without a
            // cache the default "[]" gives an empty list.
            holyShrinesList = LoganSquare.parseList(getContext().getSharedPreferences("MySP", Context.MODE_PRIVATE)
                    .getString("holy_shrines_json","[]"), HolyShrinesData.class);
            shrinesRecycler.setAdapter(new ShrineGridAdapter(holyShrinesList));
        } catch (IOException e) {
            e.printStackTrace();
        }
        queue.add(new com.android.volley.toolbox.StringRequest(Request.Method.GET, AppUtils.holyShrinesUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String holy_shrines_json) {
                        if(getContext()==null)
                            return;
                        try {
                            // The response is parsed first, then shown, and only then cached. A
                            // response that fails to parse therefore neither replaces the list on
                            // screen nor overwrites the stored copy.
                            holyShrinesList = LoganSquare.parseList(holy_shrines_json, HolyShrinesData.class);
                            shrinesRecycler.swapAdapter(new ShrineGridAdapter(holyShrinesList),false);
                            getContext().getSharedPreferences("MySP", Context.MODE_PRIVATE)
                                    .edit().putString("holy_shrines_json",holy_shrines_json).apply();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the cached list stays on screen.
                error.printStackTrace();
            }
        }));

        //recycler for islamic channels
        RecyclerView iChannelsRecycler = (RecyclerView) v.findViewById(R.id.ic_recycler);
        iChannelsRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        iChannelsRecycler.addOnItemTouchListener(new RecyclerTapListener(getContext(), iChannelsRecycler, this));
        try {
            // Channels use the same HolyShrinesData shape and ShrineGridAdapter as the shrines,
            // with their own cache key.
            islamicChannels = LoganSquare.parseList(getContext().getSharedPreferences("MySP", Context.MODE_PRIVATE)
                    .getString("islamic_channels_json","[]"), HolyShrinesData.class);
            iChannelsRecycler.setAdapter(new ShrineGridAdapter(islamicChannels));
        } catch (IOException e) {
            e.printStackTrace();
        }
        queue.add(new com.android.volley.toolbox.StringRequest(Request.Method.GET, AppUtils.islamicChannelsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String islamic_channels_json) {
                        if(getContext()==null)
                            return;
                        try {
                            // Same order as for shrines: parse, swap the adapter, then cache, so
                            // an unparsable response changes nothing.
                            islamicChannels = LoganSquare.parseList(islamic_channels_json, HolyShrinesData.class);
                            iChannelsRecycler.swapAdapter(new ShrineGridAdapter(islamicChannels),false);
                            getContext().getSharedPreferences("MySP", Context.MODE_PRIVATE)
                                    .edit().putString("islamic_channels_json",islamic_channels_json).apply();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the cached channel list stays in place.
                error.printStackTrace();
            }
        }));

        //favorites list
        favoritesLayout = v.findViewById(R.id.favs_expandable);
        final ImageView favsIcon = (ImageView) favoritesLayout.findViewById(R.id.down_icon);
        favoritesLayout.setOnHeaderClickListener(new ExpandableLayout.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(View headerView) {
                // The toast appears only when favorites is empty and isExpanded() returns false.
                if(!favoritesLayout.isExpanded() && AppUtils.favorites.size()==0)
                    Toast.makeText(getContext(), "No Favorites yet!", Toast.LENGTH_SHORT).show();
                // As with the recitations header, the arrow follows the state isExpanded() reports
                // at click time.
                favsIcon.setImageResource(!favoritesLayout.isExpanded() ?
                        R.drawable.ic_keyboard_arrow_up_black_24dp : R.drawable.ic_keyboard_arrow_down_black_24dp);
            }
        });
        TextView favsTitle = favoritesLayout.findViewById(R.id.expandable_header_text);
        favsTitle.setText("Favorites");
        // This recycler's id matches none of the ids handled in onItemTapWithParent, so its taps
        // fall through to the default branch there, which treats the position as an index into
        // AppUtils.favorites.
        RecyclerView favsRecycler = (RecyclerView) favoritesLayout.findViewById(R.id.expandable_recycler);
        favsRecycler.setHasFixedSize(true);
        favsRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        favsRecycler.addOnItemTouchListener(new RecyclerTapListener(getContext(), favsRecycler, this));
        // Public so code outside the fragment can reach the adapter; removals of favorites go
        // through it in onItemTapWithParent.
        favoritesAdapter = new FavoritesAdapter();
        favsRecycler.addItemDecoration(new DividerDecoration(getActivity(), R.drawable.custom_divider));
        favsRecycler.setAdapter(favoritesAdapter);

        return v;
    }

    /**
     * Return fragment instances

     * @return fragment instance
     */
    public static HomeFragment newInstance() {
        // An empty argument bundle; the fragment reads no arguments.
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called when fragment returns from pause state
     * to set/reset click listeners and such
     */
    @Override
    public void onResume() {
        // Sets the toolbar title each time the fragment resumes; this assumes the host activity is
        // a NavigationDrawerActivity.
        super.onResume();
        ((NavigationDrawerActivity)getActivity()).setToolbarTitle("Shia Companion");
        // The click listener is attached here rather than in onCreateView, so it is set again each
        // time the fragment resumes. The null check covers a resume with no adapter yet.
        if(recitationAdapter != null) {
            recitationAdapter.setListener(new DailyAdapter.ItemClickListener() {
                @Override
                public void onItemClick(TextPair pair) {
                    // Text containing "~" opens a list of items: the part between the first and
                    // second "~" is passed as the list key. For example, "Ziyarat~3" passes "3".
                    // Any other entry uses its display text both as the metadata key and as the
                    // address to open.
                    if (pair.getText().contains("~")) {
                        ItemListFragment frag = ItemListFragment.newInstance(pair.getText().split("~")[1]);
                        // The home screen in flContent is replaced and the transaction is added to
                        // the back stack, so Back returns here.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flContent, frag).addToBackStack("").commit();
                    } else {
                        String address = pair.getDisplayText();
                        AppUtils.openItem(new UniversalItemData(0,AppUtils.metadata.get(address),address), getContext());
                    }
                }
            });
        }
    }

    /**
     * Load a Hadith randomly and
     * add it to the Carousel
     * */
    public void loadHadith() {
        // This draws an index over the files in the assets folder "hadiths", which is read as
        // the asset file "hadiths/<index>".
        try {
            // nextInt(n) returns 0 to n-1. With 120 files in "hadiths", for example, any index
            // from 0 to 119 can be chosen.
            hadithIndex = new Random().nextInt(getContext().getAssets().list("hadiths").length);
            hadithText = AppUtils.readAsset("hadiths/" + hadithIndex, getContext());
            // Hadiths longer than 400 characters are rejected and a fresh random draw is made. The
            // recursion ends only when a short one is found, and returning here stops the rejected
            // text from being added as well.
            if(hadithText.length()>400) {
                loadHadith();
                return;
            }
            AppUtils.log("getTradition: "+hadithText.length());
        } catch (IOException e) {
            hadithText = "Holy Prophet (s.a.w.a.)\nLooking at the face of Ali (a.s.) is worship";
            e.printStackTrace();
        }
        // Appended as a type 2 page without a linked item; featuredList must already exist, which
        // onCreateView ensures.
        featuredList.add(new FeaturedData(2,hadithText,null));
    }

    /**
     * Builds one carousel page from featuredList at the given position; the page is inflated anew
     * on each call.
     */
    private ViewListener carouselViewListener = new ViewListener() {

        @Override
        public View setViewForPosition(int position) {
            // universal is null for hadith pages; it is read only in the image branch, where type
            // 3 pages always carry one.
            FeaturedData data = featuredList.get(position);
            final UniversalItemData universalItem = data.universal;
            View customView = getLayoutInflater().inflate(R.layout.row_carousel, null);

            //event or hadith text
            if(data.type==1 || data.type == 2){
                final TextView textData = (TextView) customView.findViewById(R.id.carousel_text);
                textData.setText(data.data);
                textData.setVisibility(View.VISIBLE);

                // Only hadith pages get the tap menu; event pages show their text without a click
                // handler.
                if (data.type==2){
                    final PopupMenu popupMenu = new PopupMenu(textData.getContext(), textData);
                    popupMenu.getMenu().add("Bookmark Hadith");
                    popupMenu.getMenu().add("View Bookmarks");
                    popupMenu.getMenu().add("Share");
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Items are matched by title, so these case labels must equal the
                            // strings added to the menu above.
                            switch (item.getTitle().toString()){
                                case "Bookmark Hadith":
                                    // The index is compared against stored bookmarks, so the same
                                    // hadith cannot be bookmarked twice. The save below runs in
                                    // both branches.
                                    if(AppUtils.favoriteHadiths.contains(hadithIndex))
                                        Toast.makeText(getContext(), "Already in bookmarks", Toast.LENGTH_SHORT).show();
                                    else {
                                        AppUtils.favoriteHadiths.add(hadithIndex);
                                        Toast.makeText(getContext(), "Hadith Bookmarked", Toast.LENGTH_SHORT).show();
                                    }
                                    AppUtils.saveHadiths(getContext());
                                    break;
                                case "View Bookmarks":
                                    // Opens the bookmarks screen in place of home, tagged "FRAG",
                                    // with Back returning here.
                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flContent, new HadithFragment(),"FRAG").addToBackStack("").commit();
                                    break;
                                case "Share":
                                    // Shares the hadith loaded by loadHadith, held in the field,
                                    // which is the text shown on this page.
                                    AppUtils.shareText(getContext(),hadithText);
                                    break;
                            }
                            return true;
                        }
                    });
                    textData.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupMenu.show();
                        }
                    });
                }
            }else {
                // For type 3 pages, data holds the image reference, which Glide loads with the
                // shared options. The whole page, not just the image, is clickable.
                ImageView imageData = (ImageView) customView.findViewById(R.id.carousel_image);
                Glide.with(imageData.getContext())
                        .load(data.data)
                        .apply(AppUtils.glideOptions)
                        .into(imageData);
                imageData.setVisibility(View.VISIBLE);
                customView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The linked item's type picks the action: 0 opens the item, 1 shows its
                        // chapter list, and 2 plays it as a stream. Other types do nothing.
                        switch (universalItem.type){
                            case 0:
                                AppUtils.openItem(universalItem,getContext());
                                break;
                            case 1:
                                Fragment fragment = LibraryChapterListFragment.newInstance(universalItem.title, universalItem.link);
                                if(fragment.isAdded()) return;
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flContent,fragment).addToBackStack("").commit();
                                break;
                            case 2:
                                AppUtils.playStream(getContext(), universalItem.title, universalItem.link);
                                break;
                        }
                    }
                });
            }
            return customView;
        }
    };

    /**
     * Text for the prayer-times share button. It is rebuilt from empty on each updatePrayerTimes
     * call and read when the button is clicked.
     */
    private String shareText = null;
    /**
     * Adds today's event, if any, to the
     * carousel and the recitations list
     * */
    private void updateHijriDate() {
        // An empty setting is rewritten as "0" so that the parseInt below does not fail on it.
        if(android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("adjust_hijri_date", "0").equals(""))
            android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("adjust_hijri_date", "0").apply();
        int adjustDate;
        try {
            // A setting that is not a number is reset to "0" and treated as no adjustment.
            adjustDate = Integer.parseInt(android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .getString("adjust_hijri_date", "0"));
        } catch (NumberFormatException nfe){
            android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("adjust_hijri_date", "0").apply();
            adjustDate = 0;
        }
        // After Maghrib the Hijri day has already begun, so one day is added. For example, a
        // setting of -1 becomes 0 in the evening.
        if(AppUtils.afterMaghrib)
            adjustDate++;
        // The key returned by HijriDateUtils must be in the same form as the dates in events.json
        // for an event to match.
        String date = HijriDateUtils.getHijriDateKey(Calendar.getInstance(), adjustDate);
        AppUtils.log("Date is "+date);

        //load all events and map them by date
        List<HomeData> list = new ArrayList<>();
        try {
            // If the asset cannot be read or parsed, the list stays empty and no event page is
            // added.
            list = LoganSquare.parseList(AppUtils.readAsset("events.json",getActivity()), HomeData.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        HashMap<String, HomeData> hashMap = new HashMap<>();
        // Events are keyed by date; if two entries share a date, the later one in the file wins.
        for(HomeData data:list)
            hashMap.put(data.getDate(), data);

        //get today's event if there is one
        if (hashMap.containsKey(date)) {
            HomeData data = hashMap.get(date);

            // Built in the same (type, title, link) order used elsewhere, so the carousel click
            // handler can open, list or stream the event's link.
            final UniversalItemData universalItem = new UniversalItemData(data.getLinkType(),data.getLinkText(),data.getLink());
            // A type 2 link is also placed at the top of today's recitations as a (link, link
            // text) pair.
            if(data.getLinkType()==2)
                recitationAdapter.insertItemAtTop(new TextPair(data.getLink(),data.getLinkText()));
            // The event page shows the header, a blank line, then the content.
            FeaturedData eventData = new FeaturedData(1,data.getHeader()+"\n\n"+data.getContent(),universalItem);
            featuredList.add(eventData);
            if(data.getColor().equals(""))
                data.setColor(AppUtils.randomColor());
        }
    }


    /**
     * Called when fragment is put into
     * background to update widgets
     */
    @Override
    public void onPause() {
        // Each time the fragment is paused, the favorites widget is refreshed from the current
        // favorites.
        super.onPause();
        AppUtils.refreshFavsWidget(getActivity());
    }

    /**
     * Requests access to location, showing
     * a rationale first if needed
     */
    private void requestLocationPermission() {

        // Show prayer times from the saved location
        updatePrayerTimes();

        // Check if permission was denied and display
        // a SnackBar with a button to grant the permission
        if (shouldShowRequestPermissionRationale(
                android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            // A rationale is shown when the user has refused before. The snackbar stays until
            // dismissed, and the permission is requested only when OK is tapped.
            Snackbar.make(coordinatorLayout,
                    "Location access is required to get prayer times.",
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Request the permission
                            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                                    1);
                        }
                    })
                    .show();

        } else {
            // With no rationale needed, the request is made at once. Request code 1 is the one
            // onRequestPermissionsResult checks.
            Snackbar.make(coordinatorLayout,
                    "Permission is not available. Requesting location permission.",
                    Snackbar.LENGTH_SHORT).show();
            requestPermissions(
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        }
    }

    // find and set up the prayer time and alarm views
    private void setupPrayerTimeViews(View v) {
        // Setup views
        prayerTimeViews = new TextView[AppUtils.prayerNames.length];
        // Each view id is built from the prayer name, so "Fajr" looks up the id "fajr_time" in
        // this package's resources.
        for (int i = 0; i < prayerTimeViews.length; i++) {
            int identifier = getResources().getIdentifier(
                    AppUtils.prayerNames[i].toLowerCase() + "_time", "id", getActivity().getPackageName());
            prayerTimeViews[i] = v.findViewById(identifier);
        }

        // Listed in the same order as AppUtils.prayerNames. The loop below reads one id per name,
        // so there must be no more names than these eight ids.
        int[] alarmImages = {R.id.fajr_notification,
                R.id.sunrise_notification, R.id.dhuhr_notification, R.id.asr_notification,
                R.id.sunset_notification, R.id.maghrib_notification, R.id.isha_notification,
                R.id.midnight_notification};

        final ImageView[] alarmViews = new ImageView[AppUtils.prayerNames.length];
        for(int i=0;i<alarmViews.length;i++) {
            alarmViews[i] = (ImageView) v.findViewById(alarmImages[i]);
            // The icon reflects the stored flag in "MySP", keyed like "fajr_notification"; an
            // absent key counts as off.
            alarmViews[i].setImageResource(getContext().getSharedPreferences("MySP", Context.MODE_PRIVATE)
                    .getBoolean(AppUtils.prayerNames[i].toLowerCase()+"_notification",false)?
                    R.drawable.ic_alarm_on_black_24dp: R.drawable.ic_alarm_off_black_24dp);
            final int position = i;
            alarmViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap reads the stored flag, then writes the opposite value and swaps the
                    // icon to match.
                    if(getActivity().getSharedPreferences("MySP",Context.MODE_PRIVATE).
                            getBoolean(AppUtils.prayerNames[position].toLowerCase()+"_notification",false)) {
                        ((ImageView) v).setImageResource(R.drawable.ic_alarm_off_black_24dp);
                        getActivity().getSharedPreferences("MySP",Context.MODE_PRIVATE).edit().
                                putBoolean(AppUtils.prayerNames[position].toLowerCase()+"_notification",false).apply();
                    }
                    else {
                        ((ImageView) v).setImageResource(R.drawable.ic_alarm_on_black_24dp);
                        getActivity().getSharedPreferences("MySP",Context.MODE_PRIVATE).edit().
                                putBoolean(AppUtils.prayerNames[position].toLowerCase()+"_notification",true).apply();
                    }
                    // Alarms are rescheduled after every toggle so the changed flag takes effect.
                    AppUtils.rescheduleAlarm(getContext(), true);
                }
            });
        }

        prayerTimesHeading = v.findViewById(R.id.prayer_times_heading);
        locationView = v.findViewById(R.id.location_pt);
        hijriDateView = v.findViewById(R.id.hijri_date);
        settingsButton = v.findViewById(R.id.prayer_times_setting);
        shareButton = v.findViewById(R.id.prayer_times_share);
        editHijriButton = v.findViewById(R.id.edit_hijri_pt);

        // Check location permission before fetching the location
        locationPermission = android.support.v4.app.ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION);
        final int sdk = Build.VERSION.SDK_INT;
        if (locationPermission != PackageManager.PERMISSION_GRANTED &&
                sdk >= Build.VERSION_CODES.M) {
            requestLocationPermission();
        } else {
            fetchLocation();
        }
    }

    private void fetchLocation() {
        // Times from the saved location are shown before a new fix arrives.
        updatePrayerTimes();

        //if location is not available
        if(!AppUtils.isLocationEnabled(getContext())
                && android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("update_location", false))
            AppUtils.showLocationDialog(getContext());
        // Requests a single fix with the lazy parameters; the result, possibly null, goes to
        // onLocationReceived.
        io.nlopez.smartlocation.SmartLocation.with(getContext()).location().oneFix()
                .config(io.nlopez.smartlocation.location.config.LocationParams.LAZY)
                .start(new io.nlopez.smartlocation.OnLocationUpdatedListener() {
                    @Override
                    public void onLocationUpdated(Location location) {
                        onLocationReceived(location);
                    }
                });
    }

    private void updatePrayerTimes(){

        // Both button listeners are set again on each call; each replaces the previous one.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PrefsActivity.class);
                startActivity(intent);
            }
        });
        editHijriButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
                // The eleven choices are indexed 0 to 10, with "No adjustment" at index 5.
                String[] list = new String[]{"Adjust 5 days behind",
                        "Adjust 4 days behind",
                        "Adjust 3 days behind",
                        "Adjust 2 days behind",
                        "Adjust 1 day behind",
                        "No adjustment",
                        "Adjust 1 day ahead",
                        "Adjust 2 days ahead",
                        "Adjust 3 days ahead",
                        "Adjust 4 days ahead",
                        "Adjust 5 days ahead"};
                builder.setTitle("Adjust Hijri date");
                builder.setItems(list, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int adjust) {
                        // The chosen offset is added to the stored value, not written over it. For
                        // example, a stored 1 and "Adjust 2 days ahead" (index 7) give 1 + 7 - 5 =
                        // 3.
                        int adjustDate = Integer.parseInt(android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(getContext())
                                .getString("adjust_hijri_date", "0"));
                        adjustDate = adjustDate + adjust - 5;
                        android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(getContext())
                                .edit().putString("adjust_hijri_date",String.valueOf(adjustDate)).apply();
                        // Detaching and reattaching the current home fragment recreates its view,
                        // so onCreateView runs again and recomputes the date, the events and the
                        // carousel with the new adjustment.
                        Fragment curF = getActivity().getSupportFragmentManager().findFragmentById(R.id.flContent);
                        if (curF instanceof HomeFragment) {
                            getActivity().getSupportFragmentManager().beginTransaction().detach(curF).attach(curF).commit();
                        }
                    }
                });
                builder.create().show();
            }
        });

        // The Gregorian part uses the device's default locale and date style.
        DateFormat dateFormat = SimpleDateFormat.getDateInstance();
        Date date = new Date(Calendar.getInstance().getTimeInMillis());

        String gre_date,hij_date;
        // Cleared so repeated calls do not append to the text from the previous call.
        shareText = "";

        //Load hijri date listView
        int adjustDate;
        try {
            // Same parsing and reset rule as in updateHijriDate.
            adjustDate = Integer.parseInt(android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .getString("adjust_hijri_date", "0"));
        } catch (NumberFormatException nfe){
            android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("adjust_hijri_date", "0").apply();
            adjustDate = 0;
        }
        if(AppUtils.afterMaghrib)
            adjustDate++;
        // This uses afterMaghrib as it was before this call, since the flag is updated only
        // further down.
        hij_date = HijriDateUtils.getHijriDate(Calendar.getInstance(), adjustDate);

        gre_date = dateFormat.format(date) + " (" + hij_date + ")";
        shareText += gre_date + "\n";
        hijriDateView.setText(gre_date);

        PrayerTimes prayerTimes = new PrayerTimes(getActivity());
        boolean use12 = android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("12_hour", false);
        ArrayList<String> prayerText = prayerTimes.getTodayTimes(use12);
        // A null result is treated as having no location: the times and the share button are
        // hidden and the heading reports it.
        if(prayerText == null){
            shareButton.setVisibility(View.GONE);
            for (TextView prayerTimeView : prayerTimeViews)
                prayerTimeView.setVisibility(View.INVISIBLE);
            prayerTimesHeading.setText("Unable to get location");
        }else {
            shareButton.setVisibility(View.VISIBLE);
            for (TextView prayerTimeView : prayerTimeViews)
                prayerTimeView.setVisibility(View.VISIBLE);

            //Load Location listView
            String[] latLong = AppUtils.getSavedLocation(getActivity());
            assert latLong != null && latLong[2] != null;
            String text = "Location : " + latLong[2];
            shareText += text + "\n";
            locationView.setText(text);
            //update prayer times
            StringBuilder builder = new StringBuilder(shareText);
            // prayerText, prayerTimeViews and AppUtils.prayerNames share one order, so each index
            // fills a view and adds a line such as "Fajr : 05:12" to the share text.
            for (int i = 0; i < prayerTimeViews.length; i++) {
                prayerTimeViews[i].setText(prayerText.get(i));
                builder.append(AppUtils.prayerNames[i]).append(" : ").append(prayerText.get(i)).append("\n");
            }
            shareText = builder.toString();

            //update to current prayer time and next prayer time
            String fajr_time = prayerText.get(0),dhuhr_time = prayerText.get(2),maghrib_time = prayerText.get(5);

            // This pattern must match the text getTodayTimes(use12) returns, such as "05:12 AM" or
            // "17:45". If it does not, a ParseException leaves the heading empty.
            String formatString = use12? "hh:mm a" : "HH:mm";
            // Locale.ENGLISH lets the AM/PM markers parse the same way whatever the device locale
            // is.
            SimpleDateFormat localDateFormat = new SimpleDateFormat(formatString, Locale.ENGLISH);
            String headingText = "";
            try {
                // With no date in the pattern, each parsed time falls on January 1, 1970.
                Date fajr = localDateFormat.parse(fajr_time);
                Date dhuhr = localDateFormat.parse(dhuhr_time);
                Date maghrib = localDateFormat.parse(maghrib_time);
                // The current moment is moved to January 1, 1970 while keeping its time of day, so
                // the comparisons below depend only on the clock time.
                Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                calendar.set(Calendar.MONTH,0);
                calendar.set(Calendar.DAY_OF_MONTH,1);
                calendar.set(Calendar.YEAR,1970);
                Date nowTime = calendar.getTime();
                // Before Fajr or after Maghrib the heading shows Fajr; before Dhuhr it shows
                // Dhuhr; otherwise it shows Maghrib. For example, at 21:00 with Maghrib at 18:30,
                // the heading is Fajr.
                if (nowTime.before(fajr) || nowTime.after(maghrib)) {
                    headingText += "Fajr : " + fajr_time;
                    // On Thursday after Maghrib, or Friday before Fajr, the recitations list is
                    // told to show its extra entries.
                    if((Calendar.getInstance().get(Calendar.DAY_OF_WEEK)==Calendar.THURSDAY && nowTime.after(maghrib))
                            || (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)==Calendar.FRIDAY && nowTime.before(fajr)))
                        recitationAdapter.showExtras();
                } else
                    if (nowTime.before(dhuhr))
                        headingText += "Dhuhr : " + dhuhr_time;
                    else
                        headingText += "Maghrib : " + maghrib_time;

                // This flag says whether the current time is past Maghrib, and every later
                // Hijri computation here adds one day while it is set. It has no effect on
                // hij_date above during this same call; it is picked up on the next call.
                AppUtils.afterMaghrib = nowTime.after(maghrib);
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
            // If parsing failed, the heading is set to an empty string.
            prayerTimesHeading.setText(headingText);

            // The listener shares the shareText field at click time, so later calls to this method
            // change what gets shared.
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.shareText(getActivity(), shareText);
                }
            });
        }
    }

    /**
     * Saves the received location, if any,
     * and refreshes the prayer times
     */
    private void onLocationReceived(final Location location) {
        AppUtils.log("Get Last Location");
        // With no fix, the times are refreshed from whatever location is already saved.
        if(location!=null) {
            AppUtils.log(location.getLatitude() + " " + location.getLongitude());
            // Geocoding runs in the background, and the location is saved only once addresses come
            // back.
            AppUtils.findAddresses(new AppUtils.AddressCallback() {
                @Override
                public void onAddressesFound(List<Address> addresses) {
                    // The geocode callback can run at any time, and the code below uses the
                    // fragment's context, so a null getContext() ends it early.
                    if (getContext() == null)
                        return;

                    //Save location information
                    SharedPreferences.Editor prefsEdit = android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                    // SharedPreferences has no double type, so the coordinates are stored as raw
                    // long bits; readers must use Double.longBitsToDouble to get them back.
                    prefsEdit.putLong("lat", Double.doubleToRawLongBits(location.getLatitude()));
                    prefsEdit.putLong("long", Double.doubleToRawLongBits(location.getLongitude()));
                    // The city comes from the first address's locality; with no addresses the
                    // stored city is cleared.
                    if (addresses.size() >= 1)
                        prefsEdit.putString("city", addresses.get(0).getLocality());
                    else
                        prefsEdit.putString("city",null);

                    prefsEdit.apply();
                    // Runs only after the new values are applied, so the times are computed from
                    // the new location.
                    updatePrayerTimes();
                }
            }, location.getLatitude(), location.getLongitude(),getContext());
        } else{
            AppUtils.log("location null in GLL");
            updatePrayerTimes();
        }
    }

    /**
     * Called when the user grants or denies access to location
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 1 is the request code used in requestLocationPermission.
        if (requestCode == 1) {
            // Request for location permission.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted.
                fetchLocation();
            } else {
                // On denial or a cancelled request, with an empty result array, the times are
                // still refreshed from any saved location.
                Snackbar.make(coordinatorLayout, "Location permission request was denied. Prayer times won't be shown", Snackbar.LENGTH_SHORT)
                        .show();
                updatePrayerTimes();
            }
        }
    }

    /**
     * Inflating the top right menu
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the main menu, whose search item is handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_main, menu);
    }

    /**
     * Starting SearchItemActivity on the search action
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_search:
                // The search item opens the search screen; all other items are passed on to the
                // superclass.
                Intent intent = new Intent(getActivity(), SearchItemActivity.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Left empty because every list here reports taps through onItemTapWithParent, which also
     * receives the parent recycler.
     */
    @Override
    public void onItemTap(View child, int position) {
    }

    /**
     * Handles taps on the zikr, holy shrines,
     * islamic channels and favorites lists
     *
     * @param child the child clicked
     * @param position the row clicked
     * @param recyclerView the parent
     * */
    @Override
    public void onItemTapWithParent(View child, int position, RecyclerView recyclerView) {
        // The parent's id tells the lists apart, since all four share this fragment as their tap
        // callback.
        switch (recyclerView.getId()){
            case R.id.zikr_recycler:
                // The zikr row position is passed as the category key, so the third row (position
                // 2) opens the list for "2".
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flContent, ItemListFragment.newInstance(String.valueOf(position))).addToBackStack("").commit();
                break;
            case R.id.ic_recycler:
                // The position indexes islamicChannels, the list the current channel adapter was
                // built from.
                AppUtils.playStream(getContext(), islamicChannels.get(position).getTitle(), islamicChannels.get(position).getLink());
                break;
            case R.id.hs_recycler:
                AppUtils.playStream(getContext(), holyShrinesList.get(position).getTitle(), holyShrinesList.get(position).getLink());
                break;
            default:
                // Only the favorites list reaches this branch, so the position indexes
                // AppUtils.favorites.
                UniversalItemData item = AppUtils.favorites.get(position);
                // A tap on the star ImageView toggles the favorite; a tap anywhere else in the row
                // opens the item.
                if(child instanceof ImageView){
                    // Membership is checked with a type-0 copy built from the title and link, so
                    // the result depends on how UniversalItemData compares entries.
                    UniversalItemData newItem = new UniversalItemData(0,item.title, item.link);
                    if(AppUtils.favorites.contains(newItem)) {
                        // Removal goes through the adapter so the row disappears from the list,
                        // and the star shows as empty.
                        favoritesAdapter.removeItem(position);
                        ((ImageView) child).setImageResource(R.drawable.ic_star_border_black_24dp);
                    } else {
                        AppUtils.favorites.add(newItem);
                        ((ImageView) child).setImageResource(R.drawable.ic_star_black_24dp);
                    }
                }
                else switch (item.type) {
                    case 0:
                        // For type 0, only the text after the pipe in the link is used; it serves
                        // as the metadata key and as the address to open.
                        String address = AppUtils.textAfterPipe(item.link);
                        AppUtils.openItem(new UniversalItemData(0,AppUtils.metadata.get(address),address), getContext());
                        break;
                    case 1:
                        // Type 1 opens the chapter list in place of home, with Back returning
                        // here.
                        Fragment fragment = LibraryChapterListFragment.newInstance(item.title, item.link);
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flContent, fragment).addToBackStack("").commit();
                        break;
                    case 2:
                        // Type 2 plays the favorite as a stream, using its title and link.
                        AppUtils.playStream(getActivity(), item.title, item.link);
                        break;
                }
        }
    }
}
