/*
 * Loads one item's JSON from assets and keeps it in the static currentItem with the derived
 * isSpecialItem flag. Only then does it build a three-tab ViewPager whose pages come from
 * ItemFragment.newInstance(position). The fragments read the static fields, so both must be set
 * before the adapter is attached. Opening another ItemActivity overwrites them for every open
 * instance.
 */
package com.landania.shiacompanion.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.bluelinelabs.logansquare.LoganSquare;
import com.landania.shiacompanion.R;
import com.landania.shiacompanion.data.ItemData;
import com.landania.shiacompanion.data.UniversalItemData;
import com.landania.shiacompanion.fragments.ItemFragment;
import com.landania.shiacompanion.util.AppUtils;

import java.io.IOException;

/**
 * Shows the item passed in the "string_key" extra in three tabs: translation, Arabic and
 * reference. The tabs read the item from currentItem.
 */
public class ItemActivity extends AppCompatActivity {

    /**
     * Array order fixes the page positions: 0 is Translation, 1 Arabic, 2 Reference. Its length is
     * the page count.
     */
    private static final String[] TAB_TITLES = {"Translation", "Arabic", "Reference"};

    public static ItemData currentItem;
    /**
     * True when the translation has no "--" separator; ItemFragment then splits it by script.
     */
    public static boolean isSpecialItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        UniversalItemData item = (UniversalItemData) getIntent().getSerializableExtra("string_key");
        try {
            // The item's link is its metadata key, which names its file under assets/items.
            currentItem = LoganSquare.parse(AppUtils.readAsset("items/" + item.link + ".json", this), ItemData.class);
        } catch (IOException e) {
            e.printStackTrace();
            // Reset to null so a failed load cannot leave the previous item in place for the
            // fragments.
            currentItem = null;
        }
        // Also covers a parse that returns null rather than throwing.
        if (currentItem == null) {
            AppUtils.showToast(this, "Some error occurred");
            finish();
            return;
        }
        // Example: "text -- more" gives false, a translation without "--" gives true, and a null
        // translation gives false.
        isSpecialItem = currentItem.getTranslation() != null && !currentItem.getTranslation().contains("--");

        // The layout is inflated only after a successful load, so the error path finishes without
        // building views.
        setContentView(R.layout.activity_item);
        setTitle(item.title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager viewPager = (ViewPager) findViewById(R.id.item_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return ItemFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TAB_TITLES[position];
            }
        });
        TabLayout tabLayout = (TabLayout) findViewById(R.id.item_tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The Up arrow behaves like Back, returning to whichever screen opened this one.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
