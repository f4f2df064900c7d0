/*
 * Horizontal header row that inflates its layout into itself and keeps its icon, name and
 * description child views. update fills all three in one call: the two strings as text and the URI
 * as the image to load. Both constructors share one path, the single-argument one passing null
 * attributes.
 */
package com.prisator.ui;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prisator.R;

public class MenuHeader extends LinearLayout {
	
	private SimpleDraweeView iconView;
	private TextView nameView;
	private TextView vehicleView;
	
	public MenuHeader(Context context) {
		this(context, null);
	}

	public MenuHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.item_slidingmenu_header, this);
		iconView = (SimpleDraweeView)findViewById(R.id.icon);
		nameView = (TextView)findViewById(R.id.header_name);
		vehicleView = (TextView)findViewById(R.id.header_description);
	}
	
	public void update(String userName, String vechicleName, Uri uriIcon) {
		nameView.setText(userName);
		vehicleView.setText(vechicleName);
		iconView.setImageURI(uriIcon);
	}

}
