/*
 * Shows shrines from a list given to the constructor as tiles 170 dp wide, each with a
 * Glide-loaded image and a title. onCreateViewHolder and onBindViewHolder hand off to createHolder
 * and bindShrine, which inflate row_grid and fill a GridViewHolder at the given position. No click
 * handling is registered, and the Glide context is taken from the holder's image view rather than
 * stored in the adapter.
 */
package com.landania.shiacompanion.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.landania.shiacompanion.R;
import com.landania.shiacompanion.data.HolyShrinesData;
import com.landania.shiacompanion.util.AppUtils;

import java.util.List;

public class ShrineGridAdapter extends RecyclerView.Adapter {

    private List<HolyShrinesData> shrines;

    public ShrineGridAdapter(List<HolyShrinesData> shrines) {
        this.shrines = shrines;
    }

    public GridViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_grid, parent, false);
        return new GridViewHolder(itemView);
    }

    public void bindShrine(GridViewHolder viewHolder, int position) {
        // Taking the context from the image view means binding needs no state saved when the
        // holder was created.
        Glide
                .with(viewHolder.imageView.getContext())
                .load(shrines.get(position).getImg())
                .apply(AppUtils.glideOptions)
                .into(viewHolder.imageView);
        // The title is set after the image request starts, and both read the same position in the
        // list.
        viewHolder.titleView.setText(shrines.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        // The list is kept by reference, so its current size is what the grid shows.
        return shrines.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        bindShrine((GridViewHolder) vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class GridViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView titleView;

        public GridViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.grid_image);
            titleView = (TextView) itemView.findViewById(R.id.grid_title);
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // Each tile is set to 170 dp wide; the layout params exist because row_grid was
            // inflated against its parent.
            params.width = AppUtils.dpToPx(itemView.getContext(), 170);
            itemView.setLayoutParams(params);
            // Selecting the title lets it marquee, if the layout turns marquee on.
            titleView.setSelected(true);
        }
    }
}
