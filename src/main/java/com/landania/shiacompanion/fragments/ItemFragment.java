package com.landania.shiacompanion.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.landania.shiacompanion.R;
import com.landania.shiacompanion.activities.ItemActivity;
import com.landania.shiacompanion.adapter.JustifiedTextAdapter;
import com.landania.shiacompanion.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A fragment showing the text of one tab of the current item, split into parts.
 */
public class ItemFragment extends android.support.v4.app.Fragment {
    RecyclerView itemRecycler;
    int tabIndex;
    NestedScrollView scrollView;
    /**
     * This is static and replaced with a new set on every onActivityCreated(). Each adapter keeps the set it was
     * given, and the split methods fill the current one.
     */
    public static HashSet<Integer> highlightedIndices;

    public static ItemFragment newInstance(int tabIndex) {

        Bundle args = new Bundle();
        args.putInt("tab", tabIndex);
        ItemFragment fragment = new ItemFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ItemFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item, container, false);
        itemRecycler = (RecyclerView) view.findViewById(R.id.item_recycler);
        scrollView = (NestedScrollView) view.findViewById(R.id.item_fragment_scroll);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppUtils.log("onCreateView: ");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
        // A stored choice of either of these two fonts is rewritten to "Al Qalam" before the font
        // is read.
        if (sharedPreferences.getString("font", "Al Qalam").equals("Muhammadi Quranic") || sharedPreferences.getString("font", "Al Qalam").equals("Al Mushaf"))
            sharedPreferences.edit().putString("font", "Al Qalam").apply();
        AppUtils.fontName = sharedPreferences.getString("font", "Al Qalam");//use default font if no font has been explicitly selected. Al Qalam is default
        highlightedIndices = new HashSet<>();


        tabIndex = getArguments().getInt("tab");
        AppUtils.log("onActivityCreated: " + ItemFragment.this.tabIndex);

        ArrayList<String> items = new ArrayList<>();
        String content = null;
        // Tab 0 shows the translation, 1 the Arabic and 2 the reference. Any other index shows an
        // empty string.
        switch (tabIndex) {
            case 0:
                content = ItemActivity.currentItem.getTranslation();
                break;
            case 1:
                content = ItemActivity.currentItem.getArabic();
                break;
            case 2:
                content = ItemActivity.currentItem.getReference();
                break;
            default:
                content = "";
                break;
        }
        String plainText = "";
        // When content is null, plainText stays empty, so each tab shows no text.
        if (content != null)
            plainText = Html.fromHtml(content.replaceAll("\r\n\r\n", "<br><br>")).toString();

        if (tabIndex == 0) {
            //dua translation in English. Could contain Arabic
            if (ItemActivity.isSpecialItem) {
                //it is Arabic; separate the arabic into sections
                items = splitArabic(plainText);
            } else {
                items = splitByDashes(plainText);
            }
        } else {
            //for arabic or reference in English
            items.add(plainText);
        }
        JustifiedTextAdapter adapter = new JustifiedTextAdapter(items, highlightedIndices);
        itemRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        itemRecycler.setAdapter(adapter);
        // The listener removes itself, so the saved scroll position is applied on the first
        // layout pass only.
        itemRecycler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                itemRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                try {
                    SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                    // The key is tab index + "scroll_" + item key, for example "0scroll_" + key.
                    // onPrepareOptionsMenu(Menu) and onOptionsItemSelected(MenuItem) use the same format.
                    if (defaultSharedPreferences.contains(tabIndex + "scroll_" + ItemActivity.currentItem.getKey()))
                        scrollView.scrollTo(0, defaultSharedPreferences.getInt(tabIndex + "scroll_" + ItemActivity.currentItem.getKey(), 0));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Splits the text into runs that alternate between Arabic and non-Arabic, in text order, and
     * records the Arabic runs' indices in highlightedIndices.
     */
    private ArrayList<String> splitArabic(String plainText) {
        // split the text into alternating arabic and non arabic sections; arabic sections are highlighted

        Set<Integer> punctuationSet = new HashSet<>(Arrays.asList(45, 46, 65010, 91, 93, 8207, 55232, 187, 188, 1748, 10, 64830, 64831, 33, 58));

        ArrayList<String> arabicStrings = new ArrayList<>();
        int ia = 0;


        int codePoint;
        int currentCpIndex;
        int length = plainText.length();

        while (ia < length) {
            codePoint = plainText.codePointAt(ia);
            currentCpIndex = ia;
            // An Arabic run covers 0x0600–0x06FF, 0xFE70–0xFEFF and spaces. Listed punctuation
            // joins a run only after the run's first code point, so it can never start one.
            while (((codePoint >= 0x0600 && codePoint <= 0x06FF) ||
                    (codePoint >= 0xFE70 && codePoint <= 0xFEFF)
                    ) ||
                    codePoint == 32 ||
                    (punctuationSet.contains(codePoint) && currentCpIndex < length && currentCpIndex != ia)
                    ) {

                currentCpIndex += Character.charCount(codePoint);
                if (currentCpIndex >= length) {
                    //this means that we have reached the end of the string
                    break;
                }
                codePoint = plainText.codePointAt(currentCpIndex);
            }

            //currentCpIndex now holds the ending index for the arabic string.
            //add substring with appropriate indices to arabic strings
            if (currentCpIndex >= 0 && currentCpIndex <= length && ia >= 0 && ia < length && currentCpIndex != ia) {
                arabicStrings.add(plainText.substring(ia, currentCpIndex));
            }
            // Records the index of the last segment. If nothing was added on this pass, that
            // repeats the previous index, or adds -1 when the text starts non-Arabic.
            highlightedIndices.add(arabicStrings.size() - 1);
            ia = currentCpIndex;
            // This loop stops at the same two ranges that start an Arabic run.
            while ((codePoint < 0x0600 || codePoint > 0x06FF) &&
                    !(codePoint >= 0xFE70 && codePoint <= 0xFEFF)
            ) {
                //not arabic
                ia += Character.charCount(codePoint);
                if (ia >= length) {
                    break;
                }
                codePoint = plainText.codePointAt(ia);

            }

            //now ia is up to the start of the next arabic section. Non-arabic section starts from currentCpIndex to ia
            if (ia >= 0 && ia <= length && currentCpIndex >= 0 && currentCpIndex < length && ia != currentCpIndex) {

                // Spaces after an Arabic run belong to that run, because the first loop takes
                // them.
                arabicStrings.add(plainText.substring(currentCpIndex, ia));
            }
            AppUtils.log("ia is " + ia + " " + currentCpIndex + " " + length);
        }

        AppUtils.log("number of partitions " + arabicStrings.size() + " " + highlightedIndices.size());


        return arabicStrings;
    }

    private ArrayList<String> splitByDashes(String plainText) {
        //it has -- as the separater
        String regex = "--";
        // String.split drops trailing empty parts, so "a--b--" gives ["a", "b"]. A leading "--"
        // gives an empty first part.
        String[] splitTextArray = plainText.split(regex);
        //mark the partitions that contain arabic

        for (int i = 0, splitTextArrayLength = splitTextArray.length; i < splitTextArrayLength; i++) {
            String splitString = splitTextArray[i];
            // Highlights part i when it is not blank and has Arabic near its start. The indices
            // match outputList because the parts are copied in order.
            if (!(splitString.trim().isEmpty() || !containsArabic(splitString))) {
                highlightedIndices.add(i);
            }
        }
        ArrayList<String> outputList = new ArrayList<>();
        Collections.addAll(outputList, splitTextArray);

        AppUtils.log("number of partitions " + splitTextArray.length + " " + highlightedIndices.size());
        return outputList;
    }

    public boolean containsArabic(String input) {
        // only the first 14 chars are checked
        int i = 0;
        int length = input.length();
        // i counts chars, not code points, so a surrogate pair uses 2 of the 14.
        while (i < length && i < 14) {
            int codePoint = input.codePointAt(i);
            // This range is narrower than the one splitArabic uses.
            if (codePoint >= 0x0600 && codePoint <= 0x06E0) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_item_frag, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.item_scroll);
        // check to see if this is among the scroll positions
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).contains(this.tabIndex + "scroll_" + ItemActivity.currentItem.getKey())) {
            //make the icon a colored drawable book
            item.setIcon(R.drawable.ic_bookmark_white_24dp);
        } else {
            item.setIcon(R.drawable.ic_bookmark_border_white_24dp);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.item_scroll) {
            String keyToPut = ItemActivity.currentItem.getKey();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
            // Toggles the bookmark. An existing position is removed; otherwise the current scroll
            // offset in pixels is saved.
            if (sp.contains(this.tabIndex + "scroll_" + keyToPut)) {
                sp.edit().remove(this.tabIndex + "scroll_" + keyToPut).apply();

                //set item to border
                item.setIcon(R.drawable.ic_bookmark_border_white_24dp);
            } else {

                sp.edit().putInt(this.tabIndex + "scroll_" + keyToPut, scrollView.getScrollY()).apply();

                //set item to bookmark
                item.setIcon(R.drawable.ic_bookmark_white_24dp);

            }

        }
        return super.onOptionsItemSelected(item);
    }
}
