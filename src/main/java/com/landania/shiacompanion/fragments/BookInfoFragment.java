/*
 * Fills the book details screen from the shared AppUtils.dataHolder, writing title, source,
 * author, compiler, publisher, description and translator into their TextViews. If no data holder
 * is set, the bare layout is returned. Tapping the source field opens
 * AppUtils.dataHolder.sourceUrl in a custom tab, and that URL is read at tap time rather than when
 * the view is built.
 */
package com.landania.shiacompanion.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landania.shiacompanion.R;
import com.landania.shiacompanion.util.AppUtils;

public class BookInfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_book_info, container, false);

        // With no book data, the fields keep whatever text the layout defines and no click handler
        // is attached to the source field.
        if(AppUtils.dataHolder == null)
            return root;


        if(AppUtils.dataHolder.title != null)
            ((TextView) root.findViewById(R.id.title)).setText(AppUtils.dataHolder.title);

        if(AppUtils.dataHolder.title != null)
            ((TextView) root.findViewById(R.id.source)).setText(AppUtils.dataHolder.source);

        if(AppUtils.dataHolder.title != null)
            ((TextView) root.findViewById(R.id.author)).setText(AppUtils.dataHolder.author);

        if(AppUtils.dataHolder.title != null)
            ((TextView) root.findViewById(R.id.compiler)).setText(AppUtils.dataHolder.compiler);

        if(AppUtils.dataHolder.title != null)
            ((TextView) root.findViewById(R.id.publisher)).setText(AppUtils.dataHolder.publisher);

        if(AppUtils.dataHolder.title != null)
            ((TextView) root.findViewById(R.id.description)).setText(AppUtils.dataHolder.description);

        if(AppUtils.dataHolder.translator != null)
            ((TextView) root.findViewById(R.id.translator)).setText(AppUtils.dataHolder.translator);

        root.findViewById(R.id.source).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openCustomTab(getContext(), AppUtils.dataHolder.sourceUrl);
            }
        });

        return root;
    }
}
