package com.sybera.acm.obj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This is a wrapper class to ease the search results handling. It holds the
 * hierarchical search results grouped by header.
 *
 */
public class ACMSearch {
	private Map<String, ArrayList<Searchable>> searchResult; // A hashmap with string key (headers) and Arraylist of
																// Objects as Objects. Top level of hierarchy
	private Map<String, Long> headerIds;
	/**
	 * Each header gets the counter's value the first time its type is seen. The ids therefore run
	 * 0, 1, 2 in order of first appearance and are never reused.
	 */
	private long idsCounter = 0;

	public ACMSearch() {
		super();
		this.searchResult = new HashMap<String, ArrayList<Searchable>>();
		this.headerIds = new HashMap<String, Long>();
	}

	public void addPersona(Persona persona, AdminEntity adminEntity) {
		// The parent is set before grouping, so the persona can later be placed under its entity's
		// type.
		persona.setParent(adminEntity);
		if (getSearchResult().get(adminEntity.getType()) == null) {
			getSearchResult().put(adminEntity.getType(), new ArrayList<Searchable>());
			headerIds.put(adminEntity.getType(), idsCounter);
			idsCounter++;
		}
		getSearchResult().get(adminEntity.getType()).add(persona);
	}

	/**
	 * Add an AdminEntity to the CATEGORY/headers. This WILL NOT add the elements
	 * inside. For that, call addPersona with the AdminEntity informed
	 * 
	 * @param adminEntity
	 */
	public void addAdminEntity(AdminEntity adminEntity) {
		if (getSearchResult().get(adminEntity.getType()) == null) {
			getSearchResult().put(adminEntity.getType(), new ArrayList<Searchable>());
			headerIds.put(adminEntity.getType(), idsCounter);
			idsCounter++;
		}
		getSearchResult().get(adminEntity.getType()).add(adminEntity);
	}

	public void addEntityOrPerson(Searchable elem) {
		String category;
		if (elem instanceof AdminEntity) {
			category = ((AdminEntity) elem).getType();
		} else {
			// Anything that is not an AdminEntity is cast to Persona, and it must already have a
			// parent, because the header comes from that parent's type.
			category = ((Persona) elem).getParent().getType();
		}

		if (getSearchResult().get(category) == null) {
			getSearchResult().put(category, new ArrayList<Searchable>());
			headerIds.put(category, idsCounter);
			idsCounter++;
		}
		getSearchResult().get(category).add(elem);
		
	}

	public void addPersonesProvisionalSearch(ArrayList<Persona> persones, ArrayList<AdminEntity> adminEntities) {
		if (persones != null && adminEntities != null) {
			// The two lists are paired by index. Entry i of adminEntities becomes the parent of
			// entry i of persones, so adminEntities must be at least as long as persones.
			for (int i = 0; i < persones.size(); i++) {
				Persona p = persones.get(i);
				AdminEntity e = adminEntities.get(i);
				addPersona(p, e);
			}
		}
	}

	public Map<String, Long> getHeaderIds() {
		return headerIds;
	}

	public Map<String, ArrayList<Searchable>> getSearchResult() {
		return searchResult;
	}

}
