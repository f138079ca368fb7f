/*
 * Shows one library chapter. If a file for it exists under the Shia Companion/books folder on
 * external storage, the chapter is read from there; otherwise it is downloaded with Volley from
 * AppUtils.booksBaseUrl. In both cases the text is passed with contentView to a.a.a.d.a. The
 * chapter name and screen title come from the arguments set by newInstance, and the title is
 * applied to the host activity on every resume.
 */
package com.landania.shiacompanion.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.landania.shiacompanion.R;
import com.landania.shiacompanion.util.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ChapterFragment extends Fragment {

    String chapterFileName;
    TextView contentView;

    /**
     * The chapter argument is used both as the file name inside the local books folder and as the
     * path added to the remote base URL.
     */
    public static ChapterFragment newInstance(String title, String chapter) {

        Bundle args = new Bundle();
        args.putString("chapter_content", chapter);
        args.putString("title", title);

        ChapterFragment fragment = new ChapterFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_chapter, container, false);

        chapterFileName = getArguments().getString("chapter_content");
        contentView = (TextView) view.findViewById(R.id.markdownView);

        File chapterFile = new File(Environment.getExternalStorageDirectory() + "/Shia Companion/books/" + chapterFileName);

        // Downloaded chapters are read from storage, others are fetched online
        if (chapterFile.exists()) {
            try {
                String response = readStream(new FileInputStream(chapterFile));
                a.a.a.d.a(contentView, response);
            } catch (FileNotFoundException e) {
                // Read failures are only logged, so the view keeps its layout content and no
                // download is tried as a fallback.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            AppUtils.getRequestQueue(getContext()).add(new com.android.volley.toolbox.StringRequest(Request.Method.GET,
                    AppUtils.booksBaseUrl + getArguments().getString("chapter_content"),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // The request can finish after the fragment has been detached; with no
                            // context, the response is dropped so nothing touches a view that is
                            // gone.
                            if(getContext() == null)
                                return;

                            a.a.a.d.a(contentView, response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            if(getContext() == null)
                                return;

                            Toast.makeText(getContext(), "Internet not Available", Toast.LENGTH_SHORT).show();
                        }
                    })
            );

        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        try {

            // getActivity() or getArguments() can be null here, and the NullPointerException is
            // swallowed so only the title update is skipped.
            getActivity().setTitle(getArguments().getString("title"));

        } catch (NullPointerException e) {

        }
    }

    /**
     * Reads the stream line by line with the platform default charset and rejoins the lines with
     * "\n", so every line, the last included, ends in a newline: "a\r\nb" becomes "a\nb\n".
     * Closing the reader also closes the wrapped stream.
     */
    public static String readStream(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;

        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }

        reader.close();
        return sb.toString();
    }

}
