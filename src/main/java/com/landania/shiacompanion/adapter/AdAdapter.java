/*
 * Shows a list of advertisement images fetched as JSON over the network. The constructor empties
 * the shared AppUtils.ads list and queues a Volley request. The response is parsed with
 * LoganSquare into AdData objects, appended to that shared list and followed by a full refresh.
 * Binding and counting both read AppUtils.ads, so the rows always mirror whatever that static list
 * holds at the time.
 */
package com.landania.shiacompanion.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bumptech.glide.Glide;
import com.landania.shiacompanion.R;
import com.landania.shiacompanion.data.AdData;
import com.landania.shiacompanion.util.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AdAdapter extends RecyclerView.Adapter<AdAdapter.AdViewHolder> {
    private Context context;

    
    public AdAdapter(Context context){
        this.context = context;
        // Replacing the shared list here means each new adapter starts empty and drops ads loaded
        // by an earlier instance. getItemCount returns 0 until the response arrives.
        AppUtils.ads = new ArrayList<>();
        loadAds();
    }
    
    private void loadAds() {
        // When offline no request is queued, so the list stays empty for the life of this adapter
        // and only a toast is shown.
        if (!AppUtils.isOnline(context)) {
            Toast.makeText(context, "Internet not Available", Toast.LENGTH_SHORT).show();
        } else {
            AppUtils.getRequestQueue(context).add(
                    new StringRequest(Request.Method.GET,
                            AppUtils.adsUrl,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String s) {
                                    // Volley delivers this later on the main thread. The check
                                    // returns early without touching the list when no context is
                                    // held.
                                    if (context == null) return;
                                    AppUtils.log("onResponse: " + s);
                                    try {
                                        // A body that fails to parse throws IOException, which is
                                        // only logged, so the list and the view stay as they were.
                                        List<AdData> ads = LoganSquare.parseList(s, AdData.class);
                                        AppUtils.ads.addAll(ads);
                                        notifyDataSetChanged();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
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


    @Override
    public AdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_ad, parent, false);
        return new AdViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AdViewHolder adHolder, int position) {
        // The URL is built by plain concatenation of AppUtils.adImagesUrl and the ad's image name,
        // so the base must end with whatever separator the names need.
        Glide.with(context).load(AppUtils.adImagesUrl + AppUtils.ads.get(position).image)
                .apply(AppUtils.glideOptions)
                .into(adHolder.adImage);
    }

    @Override
    public int getItemCount() {
        // Counts the shared list, so it stays 0 while offline or before the response is parsed.
        return AppUtils.ads.size();
    }
    
    public class AdViewHolder extends RecyclerView.ViewHolder {
        ImageView adImage;
        
        public AdViewHolder(View view) {
            super(view);
            adImage = view.findViewById(R.id.ad_image);
        }
    }
}
