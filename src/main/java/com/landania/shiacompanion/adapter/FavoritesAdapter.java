/*
 * Shows the shared AppUtils.favorites list as rows with a title and a star icon, and deletes
 * entries from it on request. Binding, counting and removal all act on that one static list, so
 * any other change to it needs a matching notify call on this adapter.
 */
package com.landania.shiacompanion.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landania.shiacompanion.R;
import com.landania.shiacompanion.util.AppUtils;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.FavoriteViewHolder> {
    @Override
    public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item, parent, false);
        return new FavoriteViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FavoriteViewHolder favoriteHolder, int position) {
        try {
            // Exceptions during binding are only logged, so a bad entry leaves a row with stale
            // content instead of stopping the list.
            favoriteHolder.titleView.setText(AppUtils.favorites.get(position).title);
            favoriteHolder.favIcon.setImageResource(
                    AppUtils.favorites.contains(AppUtils.favorites.get(position)) ?
                            R.drawable.ic_star_black_24dp :
                            R.drawable.ic_star_border_black_24dp
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return AppUtils.favorites.size();
    }

    class FavoriteViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView favIcon;

        FavoriteViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.row_item);
            favIcon = view.findViewById(R.id.row_item_fav_image);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Each row's width is set to the screen width minus 12dp converted to pixels by
            // AppUtils.dpToPx. The layout params exist because the row was inflated against its
            // parent.
            params.width = AppUtils.screenWidth - AppUtils.dpToPx(view.getContext(), 12.0F);
            view.setLayoutParams(params);
        }

    }
    
    /**
     * The list and the adapter are updated together so the removal animates. position has to be a
     * current index in AppUtils.favorites.
     */
    public void removeItem(int position) {
        AppUtils.favorites.remove(position);
        notifyItemRemoved(position);
    }
}
