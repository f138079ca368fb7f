/*
 * Shows the books in the shared static list AppUtils.libraryItems as tiles with a cover, a title
 * and a status icon. The RecyclerView goes through onCreateViewHolder to createHolder, which
 * inflates row_library. It goes through onBindViewHolder to bindBook, which fills the holder from
 * the item at that position. Cover height is fixed in the holder's constructor from
 * AppUtils.screenWidth and PdfBooksFragment.spanCount, so a later span change affects only holders
 * created afterwards. Glide and the icon drawable both use the context given to the constructor.
 */
package com.landania.shiacompanion.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.landania.shiacompanion.R;
import com.landania.shiacompanion.fragments.PdfBooksFragment;
import com.landania.shiacompanion.util.AppUtils;

public class LibraryAdapter2 extends RecyclerView.Adapter {

    Context context;

    class BookViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private ImageView coverImage, iconImage;
        private ProgressBar progressBar;

        BookViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.row_book_text);
            coverImage = (ImageView) itemView.findViewById(R.id.row_book_image);
            iconImage = (ImageView) itemView.findViewById(R.id.row_book_icon);
            progressBar = (ProgressBar) itemView.findViewById(R.id.row_book_progress);
            // Setting correct image heights
            if (PdfBooksFragment.spanCount != 0) {
                ViewGroup.LayoutParams params = coverImage.getLayoutParams();
                // Left-to-right integer math, so it truncates before the multiply. With
                // screenWidth 1000 and spanCount 3: 1000/3 = 333, 333*3 = 999, 999/2 = 499.
                params.height = AppUtils.screenWidth/PdfBooksFragment.spanCount*3/2;
                coverImage.setLayoutParams(params);
            }
        }
    }

    public LibraryAdapter2(Context context) {
        this.context = context;
    }

    public BookViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_library, parent, false);
        return new BookViewHolder(itemView);
    }

    public void bindBook(BookViewHolder holder, int position) {
        // Every bind hides the progress bar, so a bound tile never shows it from this code.
        holder.progressBar.setVisibility(View.GONE);
        holder.titleView.setText(AppUtils.libraryItems.get(position).getTitle());
        Glide
                .with(context)
                .load(AppUtils.libraryItems.get(position).getCover())
                .apply(AppUtils.glideOptions)
                .into(holder.coverImage);
        // The icon is chosen on every bind, so a recycled holder does not keep the previous book's
        // icon. A downloaded book gets the green done icon and any other gets the download icon.
        int icon;
        if (AppUtils.libraryItems.get(position).isDownloaded()) {
            icon = R.drawable.ic_done_green_12dp;
        } else {
            icon = R.drawable.ic_get_app_black_12dp;
        }
        holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context, icon));
    }

    @Override
    public int getItemCount() {
        // The count reads the shared list each time, so libraryItems must be non-null whenever the
        // grid is laid out.
        return AppUtils.libraryItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        bindBook((BookViewHolder)vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
