/*
 * Lists the chapters of one library book and lets the user open a chapter, view book info or
 * download the whole book. The "response" argument holds the book id: ChapterAdapter receives it
 * to build the list, and it also names the book's folder on external storage. Opening a chapter or
 * the info screen replaces the contents of flContent and adds the change to the back stack, so
 * Back returns here. Downloading needs write access to external storage; it runs at once if access
 * is granted, or after a successful permission request with code 0.
 */
package com.landania.shiacompanion.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.landania.shiacompanion.R;
import com.landania.shiacompanion.adapter.ChapterAdapter;
import com.landania.shiacompanion.data.NewLibraryData;
import com.landania.shiacompanion.util.DividerDecoration;

import java.io.File;

public class LibraryChapterListFragment extends Fragment {

    ChapterAdapter adapter;

    /**
     * Options must be turned on here so that onCreateOptionsMenu and onOptionsItemSelected are
     * called for this fragment.
     */
    public LibraryChapterListFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_library_chapter_list, container, false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.chapters_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ChapterAdapter(getContext(), getArguments().getString("response"));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), R.drawable.custom_divider));

        adapter.setListener(new ChapterAdapter.ChapterClickListener() {
            @Override
            public void onChapterClick(NewLibraryData chapter) {

                ChapterFragment fragment = ChapterFragment.newInstance(chapter.title, chapter.slug);
                // Because the change is added to the back stack, Back removes the chapter and
                // shows this list again, rebuilt through onCreateView.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flContent, fragment).addToBackStack("").commit();
            }
        });

        return view;
    }

    public static Fragment newInstance(String title, String bookId) {

        LibraryChapterListFragment fragment = new LibraryChapterListFragment();

        Bundle args = new Bundle();
        args.putString("response", bookId);
        args.putString("title", title);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.library_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {


            case R.id.action_info: {
                Fragment bookInfoFragment = new BookInfoFragment();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flContent, bookInfoFragment).addToBackStack("").commit();
                break;
            }

            // This is the last case, so no break is needed, and the item still reaches the
            // superclass call below.
            case R.id.action_download: {
                if(android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    downloadBook();
                else
                    requestStoragePermission();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void downloadBook() {

        // mkdirs makes the missing folders and returns false if they exist; the result is ignored.
        // The book folder below can only be made once this parent exists.
        new File(Environment.getExternalStorageDirectory() + "/Shia Companion/books").mkdirs();
        File book = new File(Environment.getExternalStorageDirectory() + "/Shia Companion/books/" + getArguments().getString("response"));

        // An existing book folder is treated as an earlier download, so the request is refused.
        // Otherwise the folder is created first and only then does adapter.downloadBook() run.
        if (!book.exists()) {

            // mkdir returns false when the folder cannot be made, for example when storage is not
            // writable, so the user is asked to retry instead of starting a download with no
            // folder.
            if (book.mkdir())
                adapter.downloadBook();
            else
                Toast.makeText(getActivity(), "Unable to access SD card, please try again", Toast.LENGTH_SHORT).show();

        } else
            Toast.makeText(getContext(), "Book already downloaded", Toast.LENGTH_SHORT).show();

    }

    private void requestStoragePermission() {

        // Runtime permission requests exist only from Android M on, so earlier versions return
        // without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission_group.STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        0);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 0 matches the request made in requestStoragePermission. An empty result array, as
        // when the request is interrupted, counts as a refusal.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadBook();
            } else {
                Toast.makeText(getContext(), "Can't download book without storage permissions", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A missing activity or missing arguments leaves the title unchanged instead of crashing
        // the resume.
        try {

            getActivity().setTitle(getArguments().getString("title"));

        } catch (NullPointerException e) {

        }
    }
}
