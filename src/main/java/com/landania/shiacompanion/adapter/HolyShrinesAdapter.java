/*
 * Shows shrine tiles from a list handed in at construction and reports taps and long presses to a
 * ShrineListener. createHolder inflates row_grid and records the parent's context, which
 * bindShrine then gives to Glide. RecyclerView always creates a holder before binding one, so the
 * context is set by the time it is needed. Each ShrineViewHolder sizes its frame from
 * AppUtils.screenWidth and HolyShrinesFragment.columns. It also registers itself for clicks on the
 * whole row and maps its adapter position back into the same list.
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
import com.landania.shiacompanion.data.HolyShrinesData;
import com.landania.shiacompanion.fragments.HolyShrinesFragment;
import com.landania.shiacompanion.util.AppUtils;

import java.util.List;

public class HolyShrinesAdapter extends RecyclerView.Adapter {

    private Context context;
    private ShrineListener listener;
    /**
     * The list is kept by reference, so the caller's later changes show here once the adapter is
     * notified.
     */
    private List<HolyShrinesData> shrines;

    public HolyShrinesAdapter(List<HolyShrinesData> shrines, ShrineListener listener) {
        this.shrines = shrines;
        this.listener = listener;
    }

    public ShrineViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_grid, parent, false);
        // The context is overwritten with the same parent's context on each creation; bindShrine
        // reads it.
        context = parent.getContext();
        return new ShrineViewHolder(itemView);
    }

    public void bindShrine(final ShrineViewHolder viewHolder, int position) {
        viewHolder.titleView.setText(shrines.get(position).getTitle());
        Glide
                .with(context)
                .load(shrines.get(position).getImg())
                .apply(AppUtils.glideOptions)
                .into(viewHolder.imageView);
    }

    @Override
    public int getItemCount() {
        return shrines.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        bindShrine((ShrineViewHolder) vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface ShrineListener {

        /**
         * Called on a plain tap with the shrine at the tapped row.
         */
        void onShrineClick(HolyShrinesData data);

        /**
         * Called on a long press with the shrine at the pressed row.
         */
        void onShrineLongClick(HolyShrinesData data);
    }

    public class ShrineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView titleView;
        private ImageView imageView;
        private FrameLayout gridLayout;

        public ShrineViewHolder(View itemView) {
            super(itemView);
            gridLayout = (FrameLayout) itemView.findViewById(R.id.grid_layout);
            titleView = (TextView) itemView.findViewById(R.id.grid_title);
            imageView = (ImageView) itemView.findViewById(R.id.grid_image);
            // Setting correct image heights
            if (HolyShrinesFragment.columns != 0) {
                ViewGroup.LayoutParams params = gridLayout.getLayoutParams();
                // Sizes the whole frame, not the image, using left-to-right integer math. With
                // screenWidth 1000 and 3 columns: 1000/3 = 333, 333*3 = 999, 999/4 = 249.
                params.height = AppUtils.screenWidth/HolyShrinesFragment.columns*3/4;
                gridLayout.setLayoutParams(params);
            }
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time rather than stored at bind, so the shrine
            // reported matches the row's current place in the list.
            listener.onShrineClick(shrines.get(getAdapterPosition()));
        }

        @Override
        public boolean onLongClick(View v) {
            listener.onShrineLongClick(shrines.get(getAdapterPosition()));
            // Returning true consumes the long press, so no tap is reported after it.
            return true;
        }
    }
}
