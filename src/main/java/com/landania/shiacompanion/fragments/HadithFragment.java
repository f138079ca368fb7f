/*
 * Shows a vertical list of entries separated by dividers. All of its content comes from
 * HadithAdapter; the fragment only inflates the layout and wires up the RecyclerView.
 */
package com.landania.shiacompanion.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landania.shiacompanion.R;
import com.landania.shiacompanion.adapter.HadithAdapter;
import com.landania.shiacompanion.util.DividerDecoration;

public class HadithFragment extends android.support.v4.app.Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_hadith, container, false);

        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.hadith_recycler);
        // Tells RecyclerView that changes to its items do not alter its own size, so it can skip
        // relaying itself out.
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.addItemDecoration(new DividerDecoration(getActivity(), R.drawable.custom_divider));
        recycler.setAdapter(new HadithAdapter(getContext()));
        return view;
    }
}
