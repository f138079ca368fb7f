/*
 * Shows a list of strings, one TextView per row, and the set of positions passed in decides which
 * rows take the centered style. The list and the set are both kept by reference and read on every
 * bind. The context captured in createHolder is what bindText uses for preferences, the asset font
 * and dp conversion. Font sizes come from default shared preferences under ara_font_size and
 * eng_font_size, falling back to 36 and 16 sp.
 */
package com.landania.shiacompanion.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landania.shiacompanion.R;
import com.landania.shiacompanion.util.AppUtils;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Shows one TextView row per string. Positions listed in justifiedLines get the centered Arabic
 * styling; all others get the English font size and the layout's plain look.
 */
public class JustifiedTextAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<String> texts;
    private HashSet<Integer> justifiedLines;

    public JustifiedTextAdapter(ArrayList<String> texts, HashSet<Integer> justifiedLines) {
        this.texts = texts;
        this.justifiedLines = justifiedLines;
    }

    public JustifiedViewHolder createHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_justified_text, parent, false);
        return new JustifiedViewHolder(itemView);
    }

    public void bindText(JustifiedViewHolder viewHolder, int position) {
        // The trimmed string is written back into the caller's list, so each bind changes it;
        // trimming again on a rebind gives the same text.
        texts.set(position, texts.get(position).trim());
        TextView textView = viewHolder.textView;
        // Positions in the set are shown centered with the Arabic font and size
        if (justifiedLines.contains(position)) {
            // Html.fromHtml followed by toString keeps only the plain text, so markup such as
            // <b>x</b> shows as x without bold.
            textView.setText(Html.fromHtml(texts.get(position)).toString());
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, PreferenceManager.getDefaultSharedPreferences(context).getInt("ara_font_size", 36));
            textView.setTypeface(Typeface.createFromAsset(context.getAssets(), AppUtils.fontName));
            // The centered rows get 12 dp above and below and no side padding.
            int px12 = AppUtils.dpToPx(context, 12);
            textView.setPadding(0, px12, 0, px12);
        } else {
            textView.setText(texts.get(position));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, PreferenceManager.getDefaultSharedPreferences(context).getInt("eng_font_size", 16));
            // A holder recycled from a centered row gets row_justified_text's plain look back
            textView.setGravity(Gravity.START);
            textView.setTypeface(Typeface.DEFAULT);
            // The plain rows get 16 dp at the sides and 6 dp above and below.
            int px16 = AppUtils.dpToPx(context, 16), px6 = AppUtils.dpToPx(context, 6);
            textView.setPadding(px16, px6, px16, px6);
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the list's current size, so rows added to the list appear only after
        // the adapter is notified.
        return texts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        bindText((JustifiedViewHolder) vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class JustifiedViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public JustifiedViewHolder(View itemView) {
            super(itemView);
            // The inflated root itself is the TextView, so row_justified_text's root must be a
            // TextView for this cast to work.
            textView = (TextView) itemView;
        }
    }
}
