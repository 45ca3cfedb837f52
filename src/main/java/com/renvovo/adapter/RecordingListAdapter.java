/*
 * Shows a mixed list of date headers and recordings in a RecyclerView, picking a header or
 * recording row from each entry's getType value. Binding a recording loads its thumbnail through
 * GlideApp with a spinner that hides once the load succeeds or fails. It also shows lock, delete
 * and multi-select overlays from flags on the item and its record. Taps and long presses go
 * through multiSelectAction, which keeps a position-keyed map of selected items and a mode flag
 * that decides whether a tap opens the recording or toggles it. The host reads the selection with
 * getMultiSelectedItems and then calls multiLock, multiDelete or exitMultiSelect, each of which
 * empties the map and reports false through onMultiSelect.
 */
package com.renvovo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvovo.R;
import com.renvovo.interfaces.IOnRecordingListItemClickListener;
import com.renvovo.model.RecordHeaderItem;
import com.renvovo.model.RecordItem;
import com.renvovo.model.RecordingListItemType;
import com.renvovo.util.GlideApp;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RecordingListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the list passed to the constructor as is, with no copy, so multiDelete removes entries
     * from the caller's own list.
     */
    @NonNull
    private List<RecordingListItemType> items = Collections.emptyList();
    /**
     * Maps an adapter position to the RecordItem selected there, in the order the items were
     * picked. Keys are positions captured when the row was bound.
     */
    @NonNull
    private LinkedHashMap<Integer, RecordItem> multiSelectedItems = new LinkedHashMap<>();
    private Context mbrContext;
    private IOnRecordingListItemClickListener mbrCallback;
    /**
     * True while at least one item is selected. multiSelectAction recomputes it from the map size
     * after each toggle, and clearMultiSelect and exitMultiSelect reset it to false.
     */
    private boolean isMultiSelected = false;

    public RecordingListAdapter(Context context, @NonNull List<RecordingListItemType> items, IOnRecordingListItemClickListener callback) {
        this.mbrContext = context;
        this.items = items;
        this.mbrCallback = callback;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // view type 0 is a section header, 1 a recording item
        switch (viewType) {
            case RecordingListItemType.TYPE_RECORD:
                View itemView = inflater.inflate(R.layout.row_recording_item, parent, false);
                return new ItemViewHolder(itemView);
            case RecordingListItemType.TYPE_HEADER:
                View headerView = inflater.inflate(R.layout.row_recording_header, parent, false);
                return new HeaderViewHolder(headerView);
            // Any view type other than the record and header constants fails at once with an
            // exception instead of returning no holder.
            default:
                throw new IllegalStateException("unsupported item type");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int position) {
        final int viewType = getItemViewType(position);
        // Both fonts are looked up again on every bind. Only the bold one is applied below.
        final Typeface tfBold = ResourcesCompat.getFont(mbrContext, R.font.sf_ui_display_semibold);
        final Typeface tfRegular = ResourcesCompat.getFont(mbrContext, R.font.sf_ui_display_regular);
        switch (viewType) {
            case RecordingListItemType.TYPE_HEADER:
                // The cast relies on getItemViewType: an entry whose type says header must be a
                // RecordHeaderItem, or this throws ClassCastException.
                final RecordHeaderItem header = (RecordHeaderItem) items.get(position);
                final HeaderViewHolder headerVH = (HeaderViewHolder) viewHolder;
                headerVH.txt_header.setTypeface(tfBold);
                headerVH.txt_header.setText(header.getDate());
                break;
            case RecordingListItemType.TYPE_RECORD:
                final RecordItem item = (RecordItem) items.get(position);
                final ItemViewHolder holder = (ItemViewHolder) viewHolder;
                holder.info.setTypeface(tfBold);
                holder.info.setText(item.getRecord().getCameraName());
                holder.title.setTypeface(tfBold);
                // A time string of "10:30" and a duration of 5 give the title "10:30, 5 min".
                holder.title.setText(item.getRecord().getTimeString() + ", " + item.getRecord().getRecordingDuration() + " min");
                // The spinner is shown again on each bind because a recycled holder may still have
                // it hidden from an earlier load.
                holder.progressBar.setVisibility(View.VISIBLE);
                GlideApp
                        .with(mbrContext)
                        .load(item.getRecord().getThumbnailImage())
                        .error(mbrContext.getDrawable(R.drawable.camera_placeholder))
                        .placeholder(mbrContext.getDrawable(R.drawable.camera_placeholder))
                        .listener(new RequestListener<Drawable>() {

                            // Both callbacks return false so Glide still puts the error drawable
                            // or the loaded image into the target. They only hide the spinner.
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                holder.progressBar.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                holder.progressBar.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(holder.iv);

                // The lock panel appears only while the item is marked for lock, and it offers the
                // opposite of the record's state: a locked record gets the unlock icon and label,
                // and an unlocked one gets the lock icon.
                if (item.isMarkedForLock()) {
                    holder.rlLock.setVisibility(View.VISIBLE);
                    if (item.getRecord().isLocked()) {
                        holder.btnLock.setImageResource(R.drawable.ic_unlock);
                        holder.tvLockLbl.setText(mbrContext.getString(R.string.lbl_unlock));
                    } else {
                        holder.btnLock.setImageResource(R.drawable.ic_locked);
                        holder.tvLockLbl.setText(mbrContext.getString(R.string.lock));
                    }
                } else {
                    holder.rlLock.setVisibility(View.GONE);
                }
                // The small lock badge follows the record's real locked state, whatever the
                // marked-for-lock flag says.
                if (item.getRecord().isLocked()) {
                    holder.ivLock.setVisibility(View.VISIBLE);
                } else {
                    holder.ivLock.setVisibility(View.GONE);
                }
                if (item.getRecord().isMarkedForDeletion()) {
                    holder.rlDelete.setVisibility(View.VISIBLE);
                } else {
                    holder.rlDelete.setVisibility(View.GONE);
                }
                // Every branch sets both visibility and background, so a recycled row never keeps
                // the highlight of an item it showed before.
                if (item.isMultiSelected()) {
                    holder.rlMulti.setVisibility(View.VISIBLE);
                    holder.parentView.setBackgroundColor(mbrContext.getColor(R.color.multi_select_color));
                } else {
                    holder.rlMulti.setVisibility(View.GONE);
                    holder.parentView.setBackgroundColor(Color.TRANSPARENT);
                }

                // The listeners capture the position from this bind, and the callbacks receive
                // that index.
                holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mbrCallback.onItemDeleteClick(position);
                    }
                });

                holder.btnLock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mbrCallback.onItemLockClick(position);
                    }
                });

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In multi-select mode a tap toggles the item's selection. Otherwise it
                        // opens the recording through the callback.
                        if (isMultiSelected) {
                            multiSelectAction(item, position);
                        } else
                            mbrCallback.onItemClick(item.getRecord());
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // A long press always toggles selection, which is how multi-select mode is
                        // entered. Returning true consumes the event so the click listener does
                        // not also fire.
                        multiSelectAction(item, position);
                        return true;
                    }
                });
                break;
            default:
                throw new IllegalStateException("unsupported item type");
        }
    }

    /**
     * Items pending a lock or a delete cannot be selected, so the call does nothing for them.
     * Selecting two rows makes the map size 2 and sets the mode to true. Deselecting both brings
     * it back to 0 and false. Either way the callback hears the new mode, and every row is rebound
     * because the highlight and tap behaviour can change for all of them.
     */
    private void multiSelectAction(RecordItem item, int position) {
        if (!item.isMarkedForLock() && !item.getRecord().isMarkedForDeletion()) {
            if (item.isMultiSelected()) {
                item.setMultiSelected(false);
                multiSelectedItems.remove(position);
            } else {
                item.setMultiSelected(true);
                multiSelectedItems.put(position, item);
            }

            if (multiSelectedItems.size() > 0)
                isMultiSelected = true;
            else
                isMultiSelected = false;
            mbrCallback.onMultiSelect(isMultiSelected);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live map itself, so whatever the caller changes in it changes the adapter's
     * selection.
     */
    public LinkedHashMap<Integer, RecordItem> getMultiSelectedItems() {
        return multiSelectedItems;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the entry, so onCreateViewHolder and onBindViewHolder must
        // recognise every value an entry can return.
        return items.get(position).getType();
    }

    /**
     * Only marks the record for deletion and redraws that row, which then shows the delete panel.
     * The entry stays in the list. A header at this position fails the cast.
     */
    public void deleteRecord(int position) {
        ((RecordItem) items.get(position)).getRecord().setMarkedForDeletion(true);
        notifyItemChanged(position);
    }

    /**
     * Toggles the marked-for-lock flag, not the locked state, so calling it twice restores the
     * row.
     */
    public void lockRecord(int position) {
        RecordItem item = (RecordItem) items.get(position);
        item.getRecord();

        item.setMarkedForLock(!((RecordItem) items.get(position)).isMarkedForLock());
        notifyItemChanged(position);
    }

    /**
     * Returns false for header rows instead of casting them. The two checks that follow do the
     * same.
     */
    public boolean checkIfItemIsLocked(int position) {
        if (items.get(position) instanceof RecordItem) {
            return ((RecordItem) items.get(position)).getRecord().isLocked();
        } else {
            return false;
        }
    }

    public boolean checkIfItemIsMarkedForLock(int position) {
        if (items.get(position) instanceof RecordItem) {
            return ((RecordItem) items.get(position)).isMarkedForLock();
        } else {
            return false;
        }
    }

    public boolean checkIfItemDeleteIsEnable(int position) {
        if (items.get(position) instanceof RecordItem) {
            return ((RecordItem) items.get(position)).getRecord().isMarkedForDeletion();
        } else {
            return false;
        }
    }

    /**
     * Sets the locked state of every selected record to isToLock and clears its highlight, looking
     * each one up in items by its stored position. It then empties the selection. It does not
     * itself notify the adapter of changes.
     */
    public void multiLock(boolean isToLock) {

        if (multiSelectedItems != null) {
            for (Map.Entry<Integer, RecordItem> entry : multiSelectedItems.entrySet()) {
                int position = entry.getKey();
                RecordItem item = entry.getValue();
                RecordItem record = ((RecordItem) items.get(position));
                record.setMultiSelected(false);
                record.getRecord().setLocked(isToLock);
            }
            clearMultiSelect();
        }
    }

    /**
     * Removes each selected RecordItem from items by object, not by its stored position, and then
     * empties the selection. It does not itself notify the adapter.
     */
    public void multiDelete() {
        if (multiSelectedItems != null) {
            for (Map.Entry<Integer, RecordItem> entry : multiSelectedItems.entrySet()) {
                int position = entry.getKey();
                RecordItem item = entry.getValue();
                items.remove(item);
            }
            clearMultiSelect();
        }
    }

    /**
     * The flags are cleared while the map still holds the entries. clearMultiSelect has to come
     * last because it empties the map this loop walks.
     */
    public void exitMultiSelect() {
        if (multiSelectedItems != null) {
            for (Map.Entry<Integer, RecordItem> entry : multiSelectedItems.entrySet()) {
                int position = entry.getKey();
                RecordItem item = entry.getValue();
                RecordItem selectRecord = ((RecordItem) items.get(position));
                selectRecord.setMultiSelected(false);
            }
            isMultiSelected = false;
            notifyDataSetChanged();
            clearMultiSelect();
        }
    }

    /**
     * Empties the map, leaves multi-select mode and tells the callback. The items' own
     * multi-selected flags are left as they are.
     */
    public void clearMultiSelect() {
        if (multiSelectedItems != null) {
            multiSelectedItems.clear();
            isMultiSelected = false;
            mbrCallback.onMultiSelect(false);
        }
    }

    /**
     * A non-static inner holder that looks up each row view once. parentView is the row root,
     * which gets the selection background.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView iv;
        TextView title;
        TextView info;
        ImageButton btnLock;
        ImageButton btnDelete;
        ImageButton btnMulti;
        ImageView ivLock;
        RelativeLayout rlLock;
        RelativeLayout rlDelete;
        RelativeLayout rlMulti;
        View parentView;
        TextView tvLockLbl;
        ProgressBar progressBar;

        ItemViewHolder(View itemView) {
            super(itemView);
            this.parentView = itemView;
            iv = itemView
                    .findViewById(R.id.image_recording);
            title = itemView
                    .findViewById(R.id.tv_date_time);
            info = itemView
                    .findViewById(R.id.title_camera);
            btnLock = itemView
                    .findViewById(R.id.btn_lock);
            tvLockLbl = itemView.findViewById(R.id.tv_lock_lbl);
            rlLock = itemView.findViewById(R.id.rl_lock);
            btnDelete = itemView
                    .findViewById(R.id.btn_delete);
            rlDelete = itemView.findViewById(R.id.rl_delete);
            btnMulti = itemView
                    .findViewById(R.id.ib_multi_select);
            ivLock = itemView.findViewById(R.id.iv_lock);
            rlMulti = itemView.findViewById(R.id.rl_multi_select);
            progressBar = itemView.findViewById(R.id.progress_bar);
        }
    }

    /**
     * Holds the single text view a date header row needs.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView txt_header;

        HeaderViewHolder(View itemView) {
            super(itemView);
            txt_header = itemView
                    .findViewById(R.id.tv_recording_header);
        }
    }
}
