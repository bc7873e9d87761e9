/*
 * Lists the results of an ACMSearch as one flat list grouped under sticky headers, with a section
 * index for fast scrolling. The constructor and updateList both rebuild two views of the same
 * search result map. getEntitiesSections records each key and the flat position where its group
 * starts, and getSearchElements appends every group's items in key order to one list. getView and
 * getHeaderView draw rows from that list, getHeaderId groups rows by entity type through the
 * search's header id map, and the SectionIndexer methods convert between positions and section
 * numbers using the start positions.
 */
package com.sybera.acm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sybera.acm.R;
import com.sybera.acm.obj.ACMSearch;
import com.sybera.acm.obj.AdminEntity;
import com.sybera.acm.obj.Persona;
import com.sybera.acm.obj.Searchable;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ACMEntitiesAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

	private LayoutInflater inflater;
	/**
	 * Kept because getHeaderId looks up header ids in it on every call.
	 */
	private ACMSearch search;
	private String[] entitiesSections;
	/**
	 * Start position of each section in searchResultsArray, parallel to entitiesSections and
	 * ascending.
	 */
	private int[] entitiesSectionsIndexes;
	private ArrayList<Searchable> searchResultsArray = new ArrayList<Searchable>();

	public ACMEntitiesAdapter(Context ctx, ACMSearch search){
		// Both helpers walk the same keySet in the same order, so section start positions line up
		// with the flattened list as long as the map is not changed in between.
		getEntitiesSections(search);
		getSearchElements(search);
		this.search=search;
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return searchResultsArray.size();
	}

	@Override
	public Searchable getItem(int position) {
		return searchResultsArray.get(position);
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

		// An item that is neither an AdminEntity nor a Persona, or has no name, shows no text.
		viewHolder.itemTitle.setText("");
		if(getItem(position) instanceof AdminEntity){
			AdminEntity entity = (AdminEntity) getItem(position);
			if(!TextUtils.isEmpty(entity.getNom_organisme())) 
				viewHolder.itemTitle.setText(entity.getNom_organisme());
		}
		else if(getItem(position) instanceof Persona){
			Persona person = (Persona) getItem(position);
			if(!TextUtils.isEmpty(person.getNom())){
				// A Persona row reads "nom cognoms (parent organisme)", e.g. nom A, cognoms B and
				// parent C give "A B (C)".
				String itemString = person.getNom()+" "+person.getCognoms()+" ("+person.getParent().getNom_organisme()+")";
				viewHolder.itemTitle.setText(itemString);
			}
		}

		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		ItemHeaderHolder viewHeaderHolder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.instit_entity_item_header_layout, null);
			viewHeaderHolder = new ItemHeaderHolder();
			viewHeaderHolder.headerTitle = convertView.findViewById(R.id.itemTitle);
			convertView.setTag(viewHeaderHolder);
		}
		else{
			viewHeaderHolder = (ItemHeaderHolder) convertView.getTag();
		}

		if(getItem(position) instanceof AdminEntity){
			AdminEntity entity = (AdminEntity) getItem(position);
			if(!TextUtils.isEmpty(entity.getNom_organisme())) 
				viewHeaderHolder.headerTitle.setText(entity.getType().toUpperCase());
		}
		else if(getItem(position) instanceof Persona){
			Persona person = (Persona)getItem(position);
			if(!TextUtils.isEmpty(person.getNom())){
				// A person is headed by its parent's type, matching how getHeaderId groups it.
				viewHeaderHolder.headerTitle.setText(person.getParent().getType().toUpperCase());
			}
		}

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		long sectionId = 0;
		if(getItem(position) instanceof AdminEntity){
			AdminEntity entity = (AdminEntity) getItem(position);
			// Rows of the same type get the same id from the search's map, so the list draws one
			// sticky header above them.
			sectionId = search.getHeaderIds().get(entity.getType()); 
		}
		else{
			Persona person = (Persona)getItem(position);
			//we have to manage persones, so the section is the same as his parent's one 
			sectionId = search.getHeaderIds().get(person.getParent().getType()); 
		}
		return sectionId;
	}

	@Override
	public int getPositionForSection(int section) {
		// Out-of-range sections are clamped: with starts [0,3,5], section 9 becomes 2 and returns
		// 5, and section -1 becomes 0 and returns 0.
		if(section >= entitiesSectionsIndexes.length){
			section = entitiesSectionsIndexes.length-1;
		}
		else if(section < 0){
			section = 0;
		}
		return entitiesSectionsIndexes[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the section before the first start greater than position; with starts [0,3,5],
		// position 4 stops at i=2 and returns 1, and position 7 falls through to the last section,
		// 2.
		for(int i = 0; i < entitiesSectionsIndexes.length; i++) {
			if(position < entitiesSectionsIndexes[i]) {
				return i-1;
			}
		}
		return entitiesSectionsIndexes.length-1;
	}

	@Override
	public String[] getSections() {
		// Gives an empty array rather than null.
		return entitiesSections == null ? new String[] {} : entitiesSections;
	}

	/**
	 * updates the list and reset the search object
	 * */
	public void updateList(ACMSearch search){
		this.search=search;
		getEntitiesSections(search);
		// The list is replaced before refilling because getSearchElements only appends; reusing it
		// would hold every item twice.
		searchResultsArray=new ArrayList<Searchable>();
		getSearchElements(search);
		notifyDataSetChanged();
	}

	/**
	 * get the sections of the search (one per key of the search result)
	 * */
	private void getEntitiesSections(ACMSearch search) {
		// E.g. keys A, B and C holding 3, 2 and 4 items give sections [A,B,C] and starts [0,3,5].
		entitiesSections = new String[search.getSearchResult().keySet().size()];
		entitiesSectionsIndexes = new int[search.getSearchResult().keySet().size()];
		int i = 0;
		int sectionStart = 0;
		for(String key:search.getSearchResult().keySet()) {
			entitiesSections[i] = key;
			// Each stored index is the position of the section's first row.
			entitiesSectionsIndexes[i] = sectionStart;
			sectionStart += search.getSearchResult().get(key).size();
			i++;
		}
	}

	/**
	 * get the elements of the search, key by key of the search result
	 * */
	private void getSearchElements(ACMSearch search){
		for(String category:search.getSearchResult().keySet()){
			ArrayList<Searchable> elements = search.getSearchResult().get(category);
			for(Searchable element:elements){
				searchResultsArray.add(element);
			}
		}
	}

	public boolean isEmpty() {
		return searchResultsArray == null || searchResultsArray.size() < 1;
	}

	static class ItemHolder{
		TextView itemTitle;
	}

	static class ItemHeaderHolder{
		TextView headerTitle;
	}
}
