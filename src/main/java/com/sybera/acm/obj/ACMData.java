/*
 * Holds the two top-level lists of loaded data, conselleries and organismes, both created empty;
 * with no setters, callers fill them through the lists the getters return.
 */
package com.sybera.acm.obj;

import java.util.ArrayList;
import java.util.List;

public class ACMData {

	private List<ConselleriaGeneralitat> conselleriesgeneralitat;
	private List<AdminEntity> organismes;
	
	
	public ACMData() {
		super();
		this.conselleriesgeneralitat = new ArrayList<ConselleriaGeneralitat>();
		this.organismes = new ArrayList<AdminEntity>();
	}

	public List<AdminEntity> getOrganismes() {
		return organismes;
	}


	public List<ConselleriaGeneralitat> getConselleriesgeneralitat() {
		return conselleriesgeneralitat;
	}
	
	
}
