/*
 * Builds the list of daily reading rows from the shared AppUtils.metadata map, whose keys are
 * short codes grouped by their first letter. loadItems runs once from the constructor. It puts
 * three fixed entries first, then the entries whose code starts with today's weekday letter, and
 * holds the entries starting with "P" aside in extras. showExtras later appends that held-back
 * group, and insertItemAtTop puts one more row at the top. Rows show each pair's translation, and
 * taps go to an ItemClickListener.
 */
package com.landania.shiacompanion.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landania.shiacompanion.R;
import com.landania.shiacompanion.data.TextPair;
import com.landania.shiacompanion.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

public class DailyAdapter extends RecyclerView.Adapter<DailyAdapter.DailyViewHolder> {
    /**
     * Rows in display order. The fixed three come first, so insertItemAtTop is the only way to
     * place a row before them.
     */
    private List<TextPair> items;
    /**
     * The "P" entries, which only become rows once showExtras moves them into items.
     */
    private ArrayList<TextPair> extras;
    private ItemClickListener listener;

    public DailyAdapter() {
        loadItems();
    }

    @Override
    public DailyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item, parent, false);
        return new DailyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DailyViewHolder itemHolder, int position) {
        try {
            // Any exception while reading the pair or setting the text is logged, and the row
            // keeps whatever a recycled view showed before.
            itemHolder.titleView.setText(items.get(position).getTranslation());
            itemHolder.icon.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class DailyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private ImageView icon;

        DailyViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.row_item);
            icon = view.findViewById(R.id.row_item_fav_image);
            // The icon and the whole row share one handler, so a tap on either reports the same
            // item.
            icon.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            listener.onItemClick(items.get(getAdapterPosition()));
        }
    }

    public interface ItemClickListener {
        void onItemClick(TextPair pair);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    private void loadItems() {
        items = new ArrayList<>();
        // These three rows always come first, in this order, whatever the day.
        items.add(new TextPair("~D1", AppUtils.metadata.get("~D1")));
        items.add(new TextPair("E18", AppUtils.metadata.get("E18")));
        items.add(new TextPair("G4", AppUtils.metadata.get("G4")));

        // Each weekday has its own key prefix.
        HashSet<String> itemCodes = new HashSet<>();
        Calendar calendar = Calendar.getInstance();
        
        // Exactly one letter is chosen, from the device's current day in its default time zone.
        // For example, on a Monday only keys starting with "M" become rows, and Thursday uses "Q".
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
            itemCodes.add("J");
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            itemCodes.add("K");
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            itemCodes.add("L");
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
            itemCodes.add("M");
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
            itemCodes.add("N");
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
            itemCodes.add("O");
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
            itemCodes.add("Q");
        }
        extras = new ArrayList<>();
        ArrayList<TextPair> specials = new ArrayList<>();
        ArrayList<TextPair> pItems = new ArrayList<>();
        for (String item : AppUtils.metadata.keySet()) {
            // A key's group is its first character only, so "M12" and "M3" both fall under "M".
            String code = item.substring(0, 1);
            if (itemCodes.contains(code)) {
                specials.add(new TextPair(item, AppUtils.metadata.get(item)));
            }
            if (code.equals("P")) {
                pItems.add(new TextPair(item, AppUtils.metadata.get(item)));
            }
        }
        // Map iteration order is not relied on, because both groups are ordered by
        // AppUtils.sortByNumber before they are used.
        AppUtils.sortByNumber(specials);
        AppUtils.sortByNumber(pItems);
        items.addAll(specials);
        extras.addAll(pItems);
    }

    public void showExtras() {
        items.addAll(extras);
        // updatePrayerTimes calls this on every refresh; the extras are added once
        extras.clear();
        notifyDataSetChanged();
    }

    public void insertItemAtTop(TextPair item) {
        items.add(0, item);
        // Notifying only the inserted position lets the existing rows shift down without a full
        // rebind.
        notifyItemInserted(0);
    }
}
