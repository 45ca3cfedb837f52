/*
 * Drives a vertical menu of filter categories. Each MainFilterModel row shows an icon and a label,
 * chosen by matching its title against four string resources, plus a marker when the category has
 * a value. Each row looks highlighted or plain depending on its selected flag. Clicks on a row are
 * only forwarded to the registered OnItemClickListener with the row position; the row is
 * highlighted once the caller calls setItemSelected, which rewrites the selected flags on the
 * shared model list and redraws every row. The two background textures are built once and reused
 * for all rows.
 */
package com.renvovo.adapter;

import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvovo.R;
import com.renvovo.model.MainFilterModel;
import com.renvovo.ui.view.BitmapDrawableNoMinimumSize;

import java.util.ArrayList;

public class FilterMenuAdapter extends RecyclerView.Adapter<FilterMenuAdapter.FilterMenuViewHolder> {


	private final FragmentActivity context;
	/**
	 * The list is held by reference, so selection flags written here by setItemSelected are also
	 * visible to whoever passed the list in.
	 */
	ArrayList<MainFilterModel> filterModels;

	/**
	 * Layout resource inflated for every row; it must contain the view ids that
	 * FilterMenuViewHolder looks up.
	 */
	private final int resource;
	OnItemClickListener mItemClickListener;
	/**
	 * Tiled backgrounds for the selected and unselected states, created in the constructor and
	 * shared by every bound row.
	 */
	BitmapDrawable bm_hover;
	BitmapDrawable bm_without_hover;

	public FilterMenuAdapter(final FragmentActivity context, int resource, ArrayList<MainFilterModel> filterModels) {
		this.context = context;
		this.filterModels = filterModels;
		this.resource = resource;
		// REPEAT on both axes makes the texture bitmap tile to fill the row instead of stretching.
		bm_hover = new BitmapDrawableNoMinimumSize(context.getResources(), R.drawable.texture_content_hover);
		bm_hover.setTileModeX(Shader.TileMode.REPEAT);
		bm_hover.setTileModeY(Shader.TileMode.REPEAT);
		bm_without_hover = new BitmapDrawableNoMinimumSize(context.getResources(), R.drawable.texture_content);
		bm_without_hover.setTileModeX(Shader.TileMode.REPEAT);
		bm_without_hover.setTileModeY(Shader.TileMode.REPEAT);
	}

	@Override
	public FilterMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View view = LayoutInflater.from(context).inflate(resource, parent, false);
		return new FilterMenuViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final FilterMenuViewHolder holder, final int position) {


		// This must run before the categoryName.isSelected() check below. setSelected on the row
		// view is passed down to its children, and categoryName is one of them, so that check reads
		// the state set here.
		holder.parentView.setSelected(filterModels.get(position).isSelected());

		if(filterModels.get(position).isValueAdded()){
			// INVISIBLE rather than GONE keeps the marker's space, so the row layout does not
			// shift when a value is added or removed.
			holder.iv_menu_selected.setVisibility(View.VISIBLE);
		}else{
			holder.iv_menu_selected.setVisibility(View.INVISIBLE);
		}

		// Titles are matched by text against string resources; a title matching none of the four
		// leaves whatever icon this recycled holder showed before.
		if(filterModels.get(position).getTitle().equals(context.getString(R.string.filter_time_date))){
			holder.iv_record_filter.setImageResource(R.drawable.ic_date);
		}else if(filterModels.get(position).getTitle().equals(context.getString(R.string.filter_camera))){
			holder.iv_record_filter.setImageResource(R.drawable.ic_cameras);
		}else if(filterModels.get(position).getTitle().equals(context.getString(R.string.filter_type))){
			holder.iv_record_filter.setImageResource(R.drawable.ic_recordings);
		}else if(filterModels.get(position).getTitle().equals(context.getString(R.string.filter_lock))){
			holder.iv_record_filter.setImageResource(R.drawable.ic_locked);
		}


		// Example: after setItemSelected(1), only row 1 has its flag set, so only that row lands
		// here, with v_right hidden, the hover texture and bold accent text; every other row takes
		// the else branch.
		if (holder.categoryName.isSelected()) {
			holder.v_right.setVisibility(View.GONE);
			holder.filter_root_layout.setBackgroundDrawable(bm_hover);
			holder.categoryName.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
			holder.categoryName.setTypeface(holder.categoryName.getTypeface(), Typeface.BOLD);
			// The label is only rewritten when the title matches one of the four resources, and
			// then to that same resource text; otherwise the recycled holder keeps its previous
			// text.
			if(filterModels.get(position).getTitle().equals(context.getString(R.string.filter_time_date))){
				holder.categoryName.setText(context.getString(R.string.filter_time_date));
			}else if(filterModels.get(position).getTitle().equals(context.getString(R.string.filter_camera))){
				holder.categoryName.setText(context.getString(R.string.filter_camera));
			}else if(filterModels.get(position).getTitle().equals(context.getString(R.string.filter_type))){
				holder.categoryName.setText(context.getString(R.string.filter_type));
			}else if(filterModels.get(position).getTitle().equals(context.getString(R.string.filter_lock))){
				holder.categoryName.setText(context.getString(R.string.filter_lock));
			}

		} else {
			holder.v_right.setVisibility(View.VISIBLE);
			holder.categoryName.setTextColor(ContextCompat.getColor(context, R.color.edit_text_border_color));
			holder.categoryName.setTypeface(holder.categoryName.getTypeface(), Typeface.NORMAL);
			holder.filter_root_layout.setBackgroundDrawable(bm_without_hover);

			if(filterModels.get(position).getTitle().equals(context.getString(R.string.filter_time_date))){
				holder.categoryName.setText(context.getString(R.string.filter_time_date));
			}else if(filterModels.get(position).getTitle().equals(context.getString(R.string.filter_camera))){
				holder.categoryName.setText(context.getString(R.string.filter_camera));
			}else if(filterModels.get(position).getTitle().equals(context.getString(R.string.filter_type))){
				holder.categoryName.setText(context.getString(R.string.filter_type));
			}else if(filterModels.get(position).getTitle().equals(context.getString(R.string.filter_lock))){
				holder.categoryName.setText(context.getString(R.string.filter_lock));
			}
		}
	}

	@Override
	public int getItemCount() {
		return filterModels.size();
	}


	/**
	 * Clears every flag first, so at most one row is selected, and passing -1 leaves all rows
	 * unselected. A position outside the list throws from ArrayList.get after the flags have
	 * already been cleared.
	 */
	public void setItemSelected(int position) {
		for (MainFilterModel filter : filterModels) {
			filter.setIsSelected(false);
		}
		if (position != -1) {
			filterModels.get(position).setIsSelected(true);
		}
		// A full refresh is used because both the previously selected row and the new one change
		// their look.
		notifyDataSetChanged();
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);

	}


	public class FilterMenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		TextView categoryName;
		private ImageView iv_record_filter;
		private ImageView iv_menu_selected;
		public View v_right;
		private RelativeLayout filter_root_layout;
		public View parentView;

		FilterMenuViewHolder(View itemView) {
			super(itemView);
			// The whole row is the click target; it only reports the holder's position and does
			// not change the selection itself.
			itemView.setOnClickListener(this);
			categoryName = itemView.findViewById(R.id.txt_item_list_title);
			iv_record_filter = itemView.findViewById(R.id.iv_record_filter);
			iv_menu_selected = itemView.findViewById(R.id.iv_menu_selected);
			v_right = itemView.findViewById(R.id.v_right);
			filter_root_layout = itemView.findViewById(R.id.filter_root_layout);
			parentView = itemView;

		}

		@Override
		public void onClick(View v) {
			// With no listener set, clicks are ignored.
			if (mItemClickListener != null) {
				mItemClickListener.onItemClick(v, getPosition());
			}
		}
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.mItemClickListener = onItemClickListener;
	}

}
