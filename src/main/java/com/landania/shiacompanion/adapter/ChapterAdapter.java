/*
 * Lists the chapters of one book, read from YAML metadata, and can save the whole book for offline
 * reading. The constructor reads metadata.yml from the book's folder on external storage when
 * present, otherwise it fetches it from a URL built from bookId. Either way, parseMetadata fills
 * the chapter list, stores the book details in the shared AppUtils.dataHolder and refreshes the
 * view. downloadBook then uses that chapter list to fetch the metadata and every chapter into the
 * same folder, counting down pendingDownloads so its progress dialog can close when all saves are
 * done. Row taps go to a ChapterClickListener set through setListener.
 */
package com.landania.shiacompanion.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.landania.shiacompanion.R;
import com.landania.shiacompanion.data.BookMetadata;
import com.landania.shiacompanion.data.NewLibraryData;
import com.landania.shiacompanion.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.ChapterViewHolder> {
    private String bookId;
    private ArrayList<NewLibraryData> chapters;
    private ChapterClickListener listener;
    private Context context;
    /**
     * Number of saves downloadBook still waits for. Success callbacks decrement it and the queue's
     * finished listener compares it with 0.
     */
    private int pendingDownloads;

    public ChapterAdapter(Context context, String bookId) {
        this.context = context;
        this.bookId = bookId;
        chapters = new ArrayList<>();
        loadChapters();
    }

    private void loadChapters() {
        // Declared final so the response callback below can reuse the same parser.
        final Yaml yaml = new Yaml();
        
        // This is the same path downloadBook writes to, so once a book is downloaded its chapters
        // load without any network request.
        File metadataFile = new File(Environment.getExternalStorageDirectory() + "/Shia Companion/books/" + bookId + "/metadata.yml");
        if (metadataFile.exists()) {
            try {
                FileInputStream in = new FileInputStream(metadataFile);
                // SnakeYAML's loadAll parses lazily while parseMetadata iterates, so the stream
                // has to stay open until that call returns; that is why close comes after it.
                parseMetadata(yaml.loadAll(in));
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            RequestQueue queue = AppUtils.getRequestQueue(context);
            queue.add(new StringRequest(Request.Method.GET,
                    String.format(AppUtils.bookMetadataUrlFormat, bookId),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            if (context == null) return;
                            // The fetched text is only parsed here, not saved; only downloadBook
                            // writes metadata.yml.
                            parseMetadata(yaml.loadAll(s));
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (context == null) return;
                            Toast.makeText(context, "Internet not Available", Toast.LENGTH_SHORT).show();
                        }
                    }));
        }
    }

    /**
     * Each YAML document that is a map replaces AppUtils.dataHolder with a new BookMetadata and
     * appends its chapters, while non-map documents are skipped. With several map documents,
     * dataHolder keeps only the last one while chapters accumulate from all of them.
     */
    private void parseMetadata(Iterable<Object> documents) {
        for (Object object : documents) {
            if (!(object instanceof Map)) continue;
            try {
                // Any cast failure or a missing "chapters" list throws inside this try. The
                // exception is logged and ends this document's processing, leaving the fields
                // already set on dataHolder and the chapters already added in place.
                Map<String, Object> data = (Map<String, Object>) object;
                AppUtils.dataHolder = new BookMetadata();
                AppUtils.dataHolder.author = (String) data.get("author");
                AppUtils.dataHolder.source = (String) data.get("source");
                AppUtils.dataHolder.sourceUrl = (String) data.get("source_url");
                AppUtils.dataHolder.title = (String) data.get("title");
                AppUtils.dataHolder.publisher = (String) data.get("publisher");
                AppUtils.dataHolder.compiler = (String) data.get("compiler");
                AppUtils.dataHolder.description = (String) data.get("description");
                AppUtils.dataHolder.translator = (String) data.get("translator");
                ArrayList<Map> chapterEntries = (ArrayList<Map>) data.get("chapters");
                for (Map item : chapterEntries) {
                    NewLibraryData chapter = new NewLibraryData();
                    // The slug becomes a path relative to the books folder. For example, bookId
                    // "b1" and slug "intro" give "b1/intro.md", which downloadBook appends both to
                    // booksBaseUrl and to the local books folder.
                    chapter.slug = bookId + "/" + (String) item.get("slug") + ".md";
                    chapter.title = (String) item.get("title");
                    chapters.add(chapter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // Runs once after all documents, including when none matched, so the view always reflects
        // the list as parsed.
        notifyDataSetChanged();
    }

    @Override
    public ChapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item, parent, false);
        return new ChapterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ChapterViewHolder itemHolder, int position) {
        itemHolder.titleView.setText(chapters.get(position).title);
        itemHolder.icon.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }

    public void setListener(ChapterClickListener listener) {
        this.listener = listener;
    }

    class ChapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private ImageView icon;

        ChapterViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.row_item);
            icon = view.findViewById(R.id.row_item_fav_image);
            // Chapter rows reuse the row_item layout but never show its favorite icon; binding
            // hides it again for recycled views.
            icon.setVisibility(View.GONE);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Looks up the chapter at the holder's current adapter position. setListener has to
            // have been called before a row is tapped.
            listener.onChapterClick(chapters.get(getAdapterPosition()));
        }
    }

    public interface ChapterClickListener {
        void onChapterClick(NewLibraryData chapterData);
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links, so a slug such as "../x" that
     * climbs out of the base fails the prefix test. The separator is appended so that a sibling
     * folder like "books2" does not pass as being inside "books".
     */
    private static boolean isInsideDirectory(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Call after the chapters have loaded, because the request count and the saved files come from
     * the chapters list. With 0 chapters only the metadata is fetched.
     */
    public void downloadBook() {
        // One file per chapter plus the metadata file.
        pendingDownloads = chapters.size() + 1;
        // The dialog is not cancelable, so it stays up until a callback hides it on success or
        // error.
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setTitle("Shia Companion");
        dialog.setMessage("Downloading " + pendingDownloads + " files... Please wait");
        dialog.show();
        RequestQueue queue = AppUtils.getRequestQueue(context);
        // Metadata is fetched again rather than written from the parsed data, so the saved file
        // holds the server's exact text.
        queue.add(new StringRequest(Request.Method.GET,
                String.format(AppUtils.bookMetadataUrlFormat, bookId),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (context == null) return;
                        try {
                            File file = new File(Environment.getExternalStorageDirectory() + "/Shia Companion/books/" + bookId + "/metadata.yml");
                            if (!file.exists()) {
                                boolean created = file.createNewFile();
                                // A false result only shows a toast. Writing is still attempted
                                // below, and if the stream cannot open, the catch reports the
                                // error.
                                if (!created) {
                                    Toast.makeText(context, "Unable to save file to SD card, please try again", Toast.LENGTH_SHORT).show();
                                }
                            }
                            FileOutputStream fos = new FileOutputStream(file);
                            try {
                                // getBytes uses the platform default charset, which on Android is
                                // UTF-8.
                                fos.write(s.getBytes());
                            } finally {
                                fos.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dialog.hide();
                            Toast.makeText(context, "Some error occurred, please try again", Toast.LENGTH_SHORT).show();
                        }

                        // Reached after a successful write and also after a caught write error, so
                        // the count falls in both cases. The error listener does not change it.
                        pendingDownloads--;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (context == null) return;
                        Toast.makeText(context, "Internet not Available", Toast.LENGTH_SHORT).show();
                        dialog.hide();
                    }
                }));
        
        // All chapter requests are queued at once and may finish in any order, so completion is
        // judged by the counter rather than by order.
        for (final NewLibraryData data : chapters) {
            queue.add(new StringRequest(Request.Method.GET,
                    AppUtils.booksBaseUrl + data.slug,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            if (context == null) return;
                            try {
                                File booksDir = new File(Environment.getExternalStorageDirectory() + "/Shia Companion/books/");
                                // data.slug already starts with bookId, so this resolves to the
                                // book's own folder, e.g. ".../books/b1/intro.md".
                                File file = new File(Environment.getExternalStorageDirectory() + "/Shia Companion/books/" + data.slug);
                                // Rejecting a slug that leaves the books folder sends it to the
                                // catch below, which hides the dialog and shows the error toast.
                                if (!isInsideDirectory(booksDir, file)) {
                                    throw new IOException("Chapter path outside books folder: " + data.slug);
                                }
                                if (!file.exists()) {
                                    boolean created = file.createNewFile();
                                    if (!created) {
                                        Toast.makeText(context, "Unable to save file to SD card, please try again", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                FileOutputStream fos = new FileOutputStream(file);
                                try {
                                    fos.write(s.getBytes());
                                } finally {
                                    fos.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                dialog.hide();
                                Toast.makeText(context, "Some error occurred, please try again", Toast.LENGTH_SHORT).show();
                            }

                            pendingDownloads--;
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (context == null) return;
                            Toast.makeText(context, "Internet not Available", Toast.LENGTH_SHORT).show();
                            dialog.hide();
                        }
                    }));
        }
        // Called after every request on the shared queue finishes, including requests from other
        // screens. The dialog closes with a success toast only once the count is 0 and the dialog
        // is still showing. Volley delivers a response before reporting the request finished, so
        // the last save's decrement is already visible here. Example: 3 chapters set the count to
        // 4, and after the fourth save it reaches 0, so that request's finished callback closes
        // the dialog.
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<StringRequest>() {
            @Override
            public void onRequestFinished(Request<StringRequest> request) {
                if (pendingDownloads == 0 && dialog.isShowing()) {
                    dialog.hide();
                    Toast.makeText(context, "Download completed successfully", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
