/*
 * Shows a list of TextPair rows titled by their translation, each with a star that is filled when
 * the pair is found in AppUtils.favorites. The rows live in the shared static AppUtils.sortedItems
 * rather than in the adapter, so setItems replaces that field and anything else reading it sees
 * the new rows. createHolder inflates row_item. bindItem, reached through onBindViewHolder, reads
 * the item at the position, sets title and star, and catches any exception so a failing row only
 * prints a stack trace.
 */
package com.landania.shiacompanion.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landania.shiacompanion.R;
import com.landania.shiacompanion.data.TextPair;
import com.landania.shiacompanion.data.UniversalItemData;
import com.landania.shiacompanion.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class FavoriteListAdapter extends RecyclerView.Adapter {

    private Context context;

    public FavoriteListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<TextPair> newItems) {
        // A new list is built and filled, so the caller's list object itself is not kept.
        AppUtils.sortedItems = new ArrayList<>();
        AppUtils.sortedItems.addAll(newItems);
        // A full refresh is used because the whole list may have changed.
        notifyDataSetChanged();
    }

    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    public void bindItem(ItemViewHolder viewHolder, int position) {
        try {
            viewHolder.titleView.setText(AppUtils.sortedItems.get(position).getTranslation());
            // Rows whose text contains a tilde hide the star; for example, text "a~b" gives GONE
            // and "ab" gives VISIBLE.
            viewHolder.favoriteIcon.setVisibility(AppUtils.sortedItems.get(position).getText().contains("~") ? View.GONE : View.VISIBLE);
            // The probe is built with id 0 from the pair's translation and text, and contains
            // matches it against stored favorites through UniversalItemData.equals.
            if (AppUtils.favorites.contains(new UniversalItemData(0, AppUtils.sortedItems.get(position).getTranslation(), AppUtils.sortedItems.get(position).getText()))) {
                viewHolder.favoriteIcon.setImageResource(R.drawable.ic_star_black_24dp);
            } else {
                viewHolder.favoriteIcon.setImageResource(R.drawable.ic_star_border_black_24dp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // sortedItems must already be set when the RecyclerView first asks for the count.
        return AppUtils.sortedItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        bindItem((ItemViewHolder) vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private ImageView favoriteIcon;

        ItemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.row_item);
            favoriteIcon = (ImageView) itemView.findViewById(R.id.row_item_fav_image);
        }
    }
}
