/*
 * Shows library entries, each with its title and a star that reflects whether the entry is in
 * AppUtils.favorites. The constructor keeps the caller's list as given, while setItems copies the
 * new items into a fresh list and refreshes every row.
 */
package com.landania.shiacompanion.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landania.shiacompanion.R;
import com.landania.shiacompanion.data.NewLibraryData;
import com.landania.shiacompanion.data.UniversalItemData;
import com.landania.shiacompanion.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class LibraryAdapter extends RecyclerView.Adapter<LibraryAdapter.ItemViewHolder> {
    private List<NewLibraryData> items;

    public LibraryAdapter(List<NewLibraryData> items) {
        this.items = items;
    }

    public void setItems(List<NewLibraryData> items) {
        // Because of the copy, later changes to the caller's list do not reach the rows until
        // setItems is called again.
        this.items = new ArrayList<>();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder itemHolder, int position) {
        itemHolder.titleView.setText(items.get(position).title);

        // This lookup key is built fresh on each bind from the number 1, the title and the slug.
        // The star therefore depends on how UniversalItemData defines equality for contains.
        UniversalItemData item = new UniversalItemData(1, items.get(position).title, items.get(position).slug);
        if (AppUtils.favorites.contains(item)) {
            itemHolder.favIcon.setImageResource(R.drawable.ic_star_black_24dp);
        } else {
            itemHolder.favIcon.setImageResource(R.drawable.ic_star_border_black_24dp);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView favIcon;

        ItemViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.row_item);
            favIcon = view.findViewById(R.id.row_item_fav_image);
        }

    }
}
