package com.landania.shiacompanion.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.a.a.a.l;
import com.a.a.o;
import com.a.a.t;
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
        AppUtils.ads = new ArrayList<>();
        loadAds();
    }
    
    private void loadAds() {
        if (!AppUtils.isOnline(context)) {
            Toast.makeText(context, "Internet not Available", Toast.LENGTH_SHORT).show();
        } else {
            AppUtils.getDatabase(context).a(
                    new l(0,
                            AppUtils.adsUrl,
                            new o.b<String>() {
                                @Override
                                public void a(String s) {
                                    if (context == null) return;
                                    AppUtils.log("onResponse: " + s);
                                    try {
                                        List<AdData> ads = LoganSquare.parseList(s, AdData.class);
                                        AppUtils.ads.addAll(ads);
                                        notifyDataSetChanged();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new o.a_2() {
                                @Override
                                public void a(t error) {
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
        Glide.with(context).load("https://media-host.example/sc/phpscaffold/tmp/ads/ads/" + AppUtils.ads.get(position).image)
                .a(AppUtils.glideOptions)
                .into(adHolder.adImage);
    }

    @Override
    public int getItemCount() {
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
