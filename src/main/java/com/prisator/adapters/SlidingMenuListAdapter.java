/*
 * Shows sliding menu entries as a list, using a title-and-image layout for top-level items and a
 * title-only layout for sub-items. getItemViewType and getViewTypeCount declare these two row
 * types. The list then recycles a row only into a position of the same type, which keeps each
 * ViewHolder tag matched to its layout. Items are only ever appended, and each append refreshes
 * the list.
 */
package com.prisator.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisator.R;
import com.prisator.entity.SlidingMenuItem;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenuListAdapter extends BaseAdapter {
	
	protected Activity context;
	protected ArrayList<SlidingMenuItem> items = null;
	
	private LayoutInflater inflater;
	
	public SlidingMenuListAdapter(Activity context) {
		this.context = context;
		this.items = new ArrayList<SlidingMenuItem>();		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@SuppressLint("DefaultLocale")
	@Override
	public View getView(int position, View row, ViewGroup parent) {
		SlidingMenuItem item = getItem(position);
		View itemView = row;
		ViewHolder holder;
		// Top-level rows set both title and drawable; sub-item holders have no Image, so they set
		// only the title.
		if (!item.getIsSubItem()){
			if (itemView == null || itemView.getTag() == null){		
				itemView = inflater.inflate(R.layout.item_sliding_menu, parent, false);
				
				holder = new ViewHolder();
				holder.Title = (TextView) itemView.findViewById(R.id.ItemSliding_Title);
				holder.Image = (ImageView) itemView.findViewById(R.id.image);
				
				itemView.setTag(holder);
			}else 
				holder = (ViewHolder) itemView.getTag();
	
			holder.Title.setText(item.getTitle());
			holder.Image.setImageDrawable(item.getImage());
		}else {
			if (itemView == null || itemView.getTag() == null){		
				itemView = inflater.inflate(R.layout.subitem_sliding_menu, parent, false);
				
				holder = new ViewHolder();
				holder.Title = (TextView) itemView.findViewById(R.id.ItemSliding_Title);
				itemView.setTag(holder);
			}else 
				holder = (ViewHolder) itemView.getTag();
	
			holder.Title.setText(item.getTitle());
		}
			
		return itemView;
	}
	
	/**
	 * Returns 0 for top-level items and 1 for sub-items, which must stay below getViewTypeCount.
	 */
	@Override  
	public int getItemViewType(int position) {  
	    int type = 0;  
	  
	    SlidingMenuItem item = getItem(position);  
	    if (item.getIsSubItem()) {  
	        type = 1;  
	    }  
	    return type;  
	}  
	@Override  
	public int getViewTypeCount() {  
	    return 2;  
	}  
	
	public void addMenuItems(List<SlidingMenuItem> specials) { 
		items.addAll(specials);
		notifyDataSetChanged();
	}

	public void addMenuItem(SlidingMenuItem specialTitle) {
		items.add(specialTitle); 
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public SlidingMenuItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}	
	
	/**
	 * Image stays null in holders built for sub-item rows.
	 */
	private static class ViewHolder {
		public TextView Title;
		public ImageView Image;
	}	
}
