/*
 * Shows an array of names as menu-style rows, giving every non-empty row the same background, left
 * icon and paddings, and a two-line limit with an end ellipsis. The constructor resolves the
 * inflater and the three dimension resources once, and getView applies them to each row it binds.
 */
package com.sybera.acm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sybera.acm.R;

public class AdminEntitiesAdapter extends BaseAdapter {

	private Context context;
	private String[] entities;
	private LayoutInflater inflater;
	private int iconDrawableResID;
	private int backgroundDrawableResID;
	private int paddingLeft;
	private int paddingRight;
	private int drawablePadding;

	public AdminEntitiesAdapter(Context ctx, int bkg, int drawableIcon, String[] entities){
		context = ctx;
		this.entities = entities;
		iconDrawableResID = drawableIcon;
		backgroundDrawableResID = bkg;
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// getDimension returns a float in pixels that is cast down to int here; the drawable
		// padding comes from getDimensionPixelOffset, which truncates to whole pixels itself.
		paddingLeft = (int) context.getResources().getDimension(R.dimen.menu_row_padding_left);
		paddingRight = (int) context.getResources().getDimension(R.dimen.menu_row_padding_right);
		drawablePadding = context.getResources().getDimensionPixelOffset(R.dimen.menu_row_drawable_padding);
	}

	@Override
	public int getCount() {
		// A null array counts as zero rows.
		return entities != null ? entities.length : 0;
	}

	@Override
	public String getItem(int position) {
		return entities[position];
	}

	@Override
	public long getItemId(int position) { return 0;  }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder viewHolder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.entity_list_item, null);
			viewHolder = new ItemHolder();
			viewHolder.itemTitle = convertView.findViewById(R.id.itemEntityName);
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder = (ItemHolder) convertView.getTag();
		}

		// Null or empty names skip all binding and styling below.
		if(!TextUtils.isEmpty(getItem(position))){
			viewHolder.itemTitle.setText(getItem(position));
			viewHolder.itemTitle.setBackgroundResource(backgroundDrawableResID);
			// The icon is drawn at its intrinsic size to the left of the text, with
			// drawablePadding between them.
			viewHolder.itemTitle.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(iconDrawableResID), null, null, null);
			viewHolder.itemTitle.setCompoundDrawablePadding(drawablePadding);
			viewHolder.itemTitle.setPadding(paddingLeft, 0, paddingRight, 0);
			// Names longer than two lines are cut and end in an ellipsis.
			viewHolder.itemTitle.setMaxLines(2);
			viewHolder.itemTitle.setEllipsize(TextUtils.TruncateAt.END);
		}

		return convertView;
	}

	static class ItemHolder{
		TextView itemTitle;
	}
}
