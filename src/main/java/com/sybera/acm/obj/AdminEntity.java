/*
 * Represents one administrative body: contact and location details, its people and map entries,
 * and optional political make-up, all kept as text or lists. The political getters turn that text
 * into display decisions: mustShowPoliticalInfo gates the member total, and
 * mustShowPoliticalComposition gates the party list by checking only its first entry. The type
 * string is the header key that ACMSearch files this entity under. Equality, inherited from
 * Searchable, compares nom_organisme only.
 */
package com.sybera.acm.obj;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdminEntity extends Searchable implements Serializable{

	/**
	 * Sentinel returned by getPoliticalCompositionMembersTotal when membres_totals_politics is
	 * null or empty.
	 */
	public static final int NO_POLITICAL_COMPOSITION_MEMBERS = -1;
	
	private static final long serialVersionUID = 8600220223092822740L;
	private String type;
	private String id;
	private String nom_organisme;
	private String nom_departament;
	private String comarca;
	private String provincia;
	private String ajuntament_EMD;
	private String telefon;
	private String fax;
	private String email;
	private String web;
	private String facebook;
	private String facebookid;
	private String twitter;
	private String habitants;
	/**
	 * The lists start empty rather than null, so they can be iterated without checks unless a
	 * setter replaces them with null.
	 */
	private List<Persona> persones = new ArrayList<Persona>();
	private List<Mapa> mapa = new ArrayList<Mapa>();

	private String nom_membres_politics;
	private String membres_totals_politics;
	private List<PoliticalPartyResult> composicio_politica = new ArrayList<PoliticalPartyResult>();


	
	public AdminEntity() {
		super();
	}

	/**
	 * Uses the same emptiness test as getPoliticalCompositionMembersTotal, so when this is true
	 * that getter parses the string instead of returning the sentinel.
	 */
	public boolean mustShowPoliticalInfo() {
		return !TextUtils.isEmpty(membres_totals_politics);
	}
	
	
	public List<PoliticalPartyResult> getPoliticalComposition() {
		return this.composicio_politica;
	}
	
	
	/**
	 * Only the first party is examined: it must exist, its parsed member count must differ from
	 * -1, and its name must be non-empty. For example, a first entry with a name but an empty
	 * count gives false, because the empty count maps to NO_PARTY_MEMBERS_NUMBER.
	 */
	public boolean mustShowPoliticalComposition() {
		return composicio_politica.size()>0 
				&& composicio_politica.get(0).getPartyMembersNumber() != PoliticalPartyResult.NO_PARTY_MEMBERS_NUMBER
				&& !TextUtils.isEmpty(composicio_politica.get(0).getPoliticalPartyName());
	}
	
	public String getPoliticalCompositionMembersName() {
		return this.nom_membres_politics;
	}

	
	/**
	 * Parses the stored text: "25" gives 25, and null or "" gives -1. Text that is not an integer
	 * makes Integer.valueOf throw NumberFormatException.
	 */
	public int getPoliticalCompositionMembersTotal() {
		return 
				(!TextUtils.isEmpty(this.membres_totals_politics)) ?
						Integer.valueOf(this.membres_totals_politics) : NO_POLITICAL_COMPOSITION_MEMBERS;
	}
	
	
	public List<Mapa> getMapa() {
		return mapa;
	}

	public void setMapa(List<Mapa> mapa) {
		this.mapa = mapa;
	}

	/**
	 * ACMSearch uses this value as the map key for both the entity and any person whose parent it
	 * is, so entities with equal type strings share one header.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNom_organisme() {
		return nom_organisme;
	}

	public void setNom_organisme(String nom_organisme) {
		this.nom_organisme = nom_organisme;
	}

	public String getComarca() {
		return comarca;
	}

	public void setComarca(String comarca) {
		this.comarca = comarca;
	}

	public String getProvincia() {
		return provincia;
	}

	public void setProvincia(String provincia) {
		this.provincia = provincia;
	}

	public String getAjuntament_EMD() {
		return ajuntament_EMD;
	}

	public void setAjuntament_EMD(String ajuntament_EMD) {
		this.ajuntament_EMD = ajuntament_EMD;
	}

	public String getTelefon() {
		return telefon;
	}

	public void setTelefon(String telefon) {
		this.telefon = telefon;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWeb() {
		return web;
	}

	public void setWeb(String web) {
		this.web = web;
	}

	public String getHabitants() {
		return habitants;
	}

	public void setHabitants(String habitants) {
		this.habitants = habitants;
	}

	public List<Persona> getPersones() {
		return persones;
	}

	public void setPersones(List<Persona> persones) {
		this.persones = persones;
	}

	public String getNom_departament() {
		return nom_departament;
	}

	public void setNom_departament(String nom_departament) {
		this.nom_departament = nom_departament;
	}

	public String getFacebook() {
		return facebook;
	}
	
	public String getFacebookId() {
		return facebookid;
	}

	public String getTwitter() {
		return twitter;
	}
	@Override
	public String toString() {
		return "AdminEntity [type=" + type + ", id=" + id + ", nom_organisme=" + nom_organisme + ", nom_departament="
				+ nom_departament + ", comarca=" + comarca + ", provincia=" + provincia + ", ajuntament_EMD="
				+ ajuntament_EMD + ", telefon=" + telefon + ", fax=" + fax + ", email=" + email + ", web=" + web
				+ ", facebook=" + facebook + ", facebookid=" + facebookid + ", twitter=" + twitter + ", habitants="
				+ habitants + ", persones=" + persones + ", mapa=" + mapa + ", nom_membres_politics=" + nom_membres_politics
				+ ", membres_totals_politics=" + membres_totals_politics + ", composicio_politica=" 
				+ composicio_politica + "]";
	}
	
	
	
	
}
