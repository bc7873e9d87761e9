/*
 * Describes one person in an administrative body: order, role, form of address, name, surnames and
 * party, all kept as text. The parent link points back to the owning AdminEntity.
 * ACMSearch.addPersona sets that link, and addEntityOrPerson reads it to file the person under the
 * parent's type. Equality, inherited from Searchable, compares nom and cognoms only.
 */
package com.sybera.acm.obj;

import java.io.Serializable;

/**
 * 
 * One of the leaf elements. Should have a reference to the parent
 *
 */
public class Persona extends Searchable implements Serializable {
	
	private static final long serialVersionUID = -6277402859995353529L;
	private String ordre;
	private String carrec;
	private String tractament;
	private String nom;
	private String cognoms;
	private String partit;
	/**
	 * Null until set. ACMSearch.addEntityOrPerson dereferences it, so a person needs a parent
	 * before being added that way.
	 */
	private AdminEntity parent;
	

	public Persona() {
		super();
		this.parent = null;
	}

	public String getOrdre() {
		return ordre;
	}

	public void setOrdre(String ordre) {
		this.ordre = ordre;
	}

	public String getCarrec() {
		return carrec;
	}

	public void setCarrec(String carrec) {
		this.carrec = carrec;
	}

	public String getTractament() {
		return tractament;
	}

	public void setTractament(String tractament) {
		this.tractament = tractament;
	}

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public String getCognoms() {
		return cognoms;
	}

	public void setCognoms(String cognoms) {
		this.cognoms = cognoms;
	}

	public String getPartit() {
		return partit;
	}

	public void setPartit(String partit) {
		this.partit = partit;
	}
	
	

	public AdminEntity getParent() {
		return parent;
	}

	public void setParent(AdminEntity adminEntity) {
		this.parent = adminEntity;
	}

	@Override
	public String toString() {
		return "Persona [parent=" + parent + ", ordre=" + ordre + ", carrec=" + carrec + ", tractament=" + tractament
				+ ", nom=" + nom + ", cognoms=" + cognoms + ", partit=" + partit + "]";
	}
	
	
	
	
	
	

}
