/*
 * Fills a grid of category tiles from two parallel arrays held in AppUtils, categoryNames and
 * categoryIcons. The RecyclerView calls onCreateViewHolder, which hands off to createHolder to
 * inflate row_grid and build a CategoryViewHolder. It then calls onBindViewHolder, which casts the
 * holder and passes it to bindCategory to load the icon with Glide and set the name. The count
 * comes from categoryNames alone, so categoryIcons must have at least as many entries for every
 * position to bind.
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
import com.landania.shiacompanion.util.AppUtils;

public class CategoryAdapter extends RecyclerView.Adapter {

    @Override
    public int getItemCount() {
        // The item count is the length of the shared names array, so it changes only if that
        // static array is replaced.
        return AppUtils.categoryNames.length;
    }

    public CategoryViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_grid, parent, false);
        return new CategoryViewHolder(itemView);
    }
    public void bindCategory(CategoryViewHolder viewHolder, int position){
        Glide
                .with(viewHolder.imageView.getContext())
                .load(AppUtils.categoryIcons[position])
                .apply(AppUtils.glideOptions)
                .into(viewHolder.imageView);
        // The same position indexes both arrays, so names and icons must stay in the same order.
        viewHolder.titleView.setText(AppUtils.categoryNames[position]);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        bindCategory((CategoryViewHolder) vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView titleView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.grid_image);
            titleView = (TextView) itemView.findViewById(R.id.grid_title);
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // Each tile is set to 170 dp wide, whatever the grid offers; the layout params exist
            // here because inflate was given the parent with attachToRoot false.
            params.width = AppUtils.dpToPx(itemView.getContext(), 170);
            itemView.setLayoutParams(params);
            // Selecting the title is what lets a TextView marquee scroll, if the layout turns
            // marquee on.
            titleView.setSelected(true);
        }
    }
}
