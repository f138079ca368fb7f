/*
 * Shows a fixed grid of categories, taking the name and the icon for each cell from the same index
 * of AppUtils.categoryNames and AppUtils.categoryIcons. On bind, Glide loads each cell's icon and
 * the cell fades in. Taps report the cell position to a click listener kept in a static field, so
 * every GridAdapter shares the most recently set listener.
 */
package com.landania.shiacompanion.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.landania.shiacompanion.R;
import com.landania.shiacompanion.fragments.OfflineContentFragment;
import com.landania.shiacompanion.util.AppUtils;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.GridViewHolder> {
    private static GridClickListener clickListener;
    private Context context;

    
    public GridAdapter(Context context){
        this.context = context;
    }
    
    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_grid, parent, false);
        // Each holder creation replaces the stored context with the parent's, so Glide loads are
        // tied to the hosting view rather than the constructor argument.
        context = parent.getContext();
        return new GridViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(GridViewHolder gridHolder, int position) {
        gridHolder.title.setText(AppUtils.categoryNames[position]);
        Glide.with(context).load(AppUtils.categoryIcons[position]).apply(AppUtils.glideOptions).into(gridHolder.image);
        AppUtils.fadeIn(gridHolder.frame);
    }

    @Override
    public int getItemCount() {
        // The count follows the icons array, so categoryNames must be at least as long or binding
        // throws at the missing index.
        return AppUtils.categoryIcons.length;
    }

    static class GridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private FrameLayout frame;
        private TextView title;
        private ImageView image;

        GridViewHolder(View view) {
            super(view);
            frame = view.findViewById(R.id.grid_layout);
            title = view.findViewById(R.id.grid_title);
            image = view.findViewById(R.id.grid_image);
            // While OfflineContentFragment.columns is 0 the layout's own height is kept, which
            // also avoids dividing by zero.
            if (OfflineContentFragment.columns != 0) {
                ViewGroup.LayoutParams params = frame.getLayoutParams();
                // Cell height is three quarters of the column width.
                params.height = AppUtils.screenWidth / OfflineContentFragment.columns * 3 / 4;
                frame.setLayoutParams(params);
            }
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Calls the shared static listener, so setClickListener must run before the first tap.
            clickListener.onItemClick(getAdapterPosition(), view);
        }
    }

    public interface GridClickListener {
        void onItemClick(int position, View view);
    }

    public void setClickListener(GridClickListener clickListener) {
        GridAdapter.clickListener = clickListener;
    }
}
