/*
 * One party's share of a body's political composition: a party name and its member count stored as
 * text, with getters that turn the count into an int or a show or hide decision.
 */
package com.sybera.acm.obj;

import android.text.TextUtils;

import java.io.Serializable;

public class PoliticalPartyResult implements Serializable{
	
	public static final int NO_PARTY_MEMBERS_NUMBER = -1;

	private static final long serialVersionUID = -2243315477031398606L;
	
	private String partit_membres;
	private String nombre_membres_partit;

	public PoliticalPartyResult() {
		super();
		
	}
	
	public String getPoliticalPartyName() {
		return this.partit_membres;
	}
	
	
	/**
	 * "7" gives 7; null or "" gives -1.
	 */
	public int getPartyMembersNumber() {
		return (!TextUtils.isEmpty(nombre_membres_partit)) ? 
				Integer.valueOf(nombre_membres_partit) : NO_PARTY_MEMBERS_NUMBER;
	}
	
	public boolean mustBeShown() {
		return !TextUtils.isEmpty(nombre_membres_partit);
	}

	@Override
	public String toString() {
		return "PoliticalPartyResult{" +
				"partit_membres='" + partit_membres + '\'' +
				", nombre_membres_partit='" + nombre_membres_partit + '\'' +
				'}';
	}
}
