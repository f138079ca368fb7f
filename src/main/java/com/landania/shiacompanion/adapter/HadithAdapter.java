/*
 * Shows the texts of the favorite hadiths as rows. The constructor reads each id in
 * AppUtils.favoriteHadiths as the asset "hadiths/<id>" once, so the list is a snapshot. Later
 * changes to the favorites only appear in a new adapter.
 */
package com.landania.shiacompanion.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landania.shiacompanion.R;
import com.landania.shiacompanion.util.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HadithAdapter extends RecyclerView.Adapter<HadithAdapter.HadithViewHolder> {
    private HadithClickListener listener;
    private List<String> hadiths;
    private Context context;

    
    public HadithAdapter(Context context){
        this.context = context;
        hadiths = new ArrayList<>();
        for (Integer hadith : AppUtils.favoriteHadiths) {
            try {
                // An asset that cannot be read is logged and skipped. The list can then be shorter
                // than the favorites, and row positions stop lining up with favorite indexes.
                hadiths.add(AppUtils.readAsset("hadiths/" + hadith, context));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public HadithViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_hadith, parent, false);
        return new HadithViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(HadithViewHolder hadithHolder, int position) {
        // Rows show the raw asset text, with no parsing or formatting.
        hadithHolder.textView.setText(hadiths.get(position));
    }

    @Override
    public int getItemCount() {
        return hadiths.size();
    }

    class HadithViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView textView;

        HadithViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.hadith);
        }

        @Override
        public void onClick(View view) {
            listener.onItemClick(getAdapterPosition(), view);
        }
    }

    public interface HadithClickListener {
        void onItemClick(int position, View view);
    }
}
