/*
 * Builds the navigation drawer rows from three parallel resource arrays of titles, backgrounds and
 * icons, all read by row position. The row count comes from the titles alone, so the background
 * and icon arrays need an entry for each title. The typed arrays are obtained in the constructor,
 * read in every getView call, and recycled only in finalize.
 */
package com.sybera.acm.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sybera.acm.R;

public class MenuDrawerListAdapter extends BaseAdapter {

	private Context ctx;
	private String[] itemsTitles;
	private TypedArray itemsBkgs;
	private TypedArray itemsIcons;
	private static LayoutInflater inflater;
	private static int paddingLeft;

	public MenuDrawerListAdapter(Context ctx){
		this.ctx=ctx;
		itemsTitles = ctx.getResources().getStringArray(R.array.menu_items_titles);
		itemsBkgs = ctx.getResources().obtainTypedArray(R.array.menu_items_bkgs);
		itemsIcons = ctx.getResources().obtainTypedArray(R.array.menu_items_icons);
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Only a left padding is applied, cast from the float that getDimension returns.
		paddingLeft = (int) ctx.getResources().getDimension(R.dimen.menu_row_padding_left);
	}

	@Override
	public int getCount() {
		return itemsTitles.length;
	}

	@Override
	public String getItem(int position) {
		return itemsTitles[position];
	}

	@Override
	public long getItemId(int position) {  return 0; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuItemHolder viewHolder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.menu_item_row, null);
			viewHolder = new MenuItemHolder();
			viewHolder.itemTitle = convertView.findViewById(R.id.itemTitle);
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder = (MenuItemHolder) convertView.getTag();
		}

		if(!TextUtils.isEmpty(getItem(position))){
			viewHolder.itemTitle.setText(getItem(position));
			// getResourceId gives -1 when the entry at this position is missing or not a resource.
			viewHolder.itemTitle.setBackgroundResource(itemsBkgs.getResourceId(position, -1));
			viewHolder.itemTitle.setCompoundDrawablesWithIntrinsicBounds(ctx.getResources().getDrawable(itemsIcons.getResourceId(position, -1)), null, null, null);
			viewHolder.itemTitle.setPadding(paddingLeft, 0, 0, 0);
		}

		return convertView;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Releases both typed arrays once the adapter is collected, since getView reads them for
		// the adapter's whole life.
		itemsBkgs.recycle();
		itemsIcons.recycle();
	}

	static class MenuItemHolder{
		TextView itemTitle;
	}
}
