/*
 * Shows a list of camera items as cards, each with the item name and a Glide-loaded thumbnail, and
 * a progress bar that spins until the load ends. SingleItemRowHolder finds the card's views once.
 * onBindViewHolder fills them for each position and wires a click that reports the camera id, the
 * name and the fixed mainItemPosition to the IOnSiteListItemClickListener given at construction.
 * getItemCount treats a null list as empty.
 */
package com.renvovo.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvovo.R;
import com.renvovo.interfaces.IOnSiteListItemClickListener;
import com.renvovo.model.SiteListCameraListItemModel;
import com.renvovo.util.GlideApp;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

public class SiteListImageSectionAdapter extends RecyclerView.Adapter<SiteListImageSectionAdapter.SingleItemRowHolder> {

    private List<SiteListCameraListItemModel> itemsList;
    private Context mbrContext;
    private IOnSiteListItemClickListener mbrCallback;
    /**
     * Sent unchanged with every click, so the callback receives this value rather than the tapped
     * card's own index.
     */
    private final int mainItemPosition;

    public SiteListImageSectionAdapter(Context mbrContext, List<SiteListCameraListItemModel> itemsList, IOnSiteListItemClickListener mbrCallback, int mainItemPosition) {
        this.itemsList = itemsList;
        this.mbrContext = mbrContext;
        this.mbrCallback = mbrCallback;
        this.mainItemPosition = mainItemPosition;
    }

    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with no parent; RecyclerView attaches the returned view to the list itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.site_list_single_card_camera, null);
        return new SingleItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(final SingleItemRowHolder holder, int position) {

        // Reached only for position below getItemCount, so a null itemsList never gets indexed here.
        final SiteListCameraListItemModel singleItem = itemsList.get(position);
        Typeface typeface = ResourcesCompat.getFont(mbrContext, R.font.sf_ui_display_regular);
        holder.tvTitle.setText(singleItem.getName());
        holder.tvTitle.setTypeface(typeface);
        // A new listener replaces the one from the holder's previous bind, so a recycled card
        // reports the item it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, with mainItemPosition 2, tapping any card sends that card's camera
                // id and name plus 2; the adapter position is not passed.
                mbrCallback.onSiteDetailCallback(singleItem.getCameraId(), singleItem.getName(), mainItemPosition);
            }
        });
        // hide the progress bar once the thumbnail has loaded or failed
        holder.progressBar.setVisibility(View.VISIBLE);
        // The placeholder shows while loading and the error drawable shows on failure; both are
        // the same camera drawable, and the listener only toggles the bar.
        GlideApp.with(mbrContext).load(singleItem.getThumbnailImage())
                .placeholder(mbrContext.getDrawable(R.drawable.camera_placeholder))
                .error(mbrContext.getDrawable(R.drawable.camera_placeholder))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide go on and put the error drawable into
                        // itemImage.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide set the loaded drawable on itemImage as
                        // usual.
                        return false;
                    }
                }).into(holder.itemImage);


    }

    @Override
    public int getItemCount() {
        return (null != itemsList ? itemsList.size() : 0);
    }

    /**
     * Finds the three card views once when the holder is created, so binding does not search the
     * view tree each time.
     */
    public class SingleItemRowHolder extends RecyclerView.ViewHolder {

        protected TextView tvTitle;

        protected ImageView itemImage;

        protected ProgressBar progressBar;

        public SingleItemRowHolder(View view) {
            super(view);

            this.tvTitle = view.findViewById(R.id.tvTitle);
            this.itemImage = view.findViewById(R.id.iv_camera);
            this.progressBar = view.findViewById(R.id.progress_bar);

        }

    }

}
