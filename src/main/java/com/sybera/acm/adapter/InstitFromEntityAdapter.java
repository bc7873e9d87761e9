/*
 * Shows a list of Searchable items, administrative entities and people, as single titles. It uses
 * the same row layout as the search list, but without headers or sections. The adapter keeps the
 * caller's list itself, and updateList swaps in a new list and tells the view to redraw.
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
import com.sybera.acm.obj.AdminEntity;
import com.sybera.acm.obj.Persona;
import com.sybera.acm.obj.Searchable;

import java.util.List;

public class InstitFromEntityAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Searchable> objects;

	public InstitFromEntityAdapter(Context context, List<Searchable> objects){
		this.objects = objects;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public boolean isEmpty() {
		return objects == null || objects.size() == 0;
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public Searchable getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) { return 0;  }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder viewHolder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.instit_entity_item_layout, null);
			viewHolder = new ItemHolder();
			viewHolder.itemTitle = convertView.findViewById(R.id.itemTitle);
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder = (ItemHolder) convertView.getTag();
		}

		// Entities show their organisation name; an item of neither type, or with an empty name,
		// gets no text set here.
		if(getItem(position) instanceof AdminEntity){
			AdminEntity entity = (AdminEntity) getItem(position);
			if(!TextUtils.isEmpty(entity.getNom_organisme())) 
				viewHolder.itemTitle.setText(entity.getNom_organisme());
		}
		else if(getItem(position) instanceof Persona){
			Persona person = (Persona) getItem(position);
			if(!TextUtils.isEmpty(person.getNom())){
				// People read "nom cognoms (parent organisme)", so a Persona row reads its parent.
				String itemString = person.getNom()+" "+person.getCognoms()+" ("+person.getParent().getNom_organisme()+")";
				viewHolder.itemTitle.setText(itemString);
			}
		}

		return convertView;
	}

	public void updateList(List<Searchable> newObjects){
		// The new list is held by reference, not copied, so later changes to it also show after
		// the next notifyDataSetChanged.
		this.objects = newObjects;
		notifyDataSetChanged();
	}

	static class ItemHolder{
		TextView itemTitle;
	}
}
