package com.sybera.acm.obj;

import java.io.Serializable;

/**
 * The address of an AdminEntity, read by Gson from mapa[].
 */
public class Mapa implements Serializable {

	private static final long serialVersionUID = 1L;
	private String adreca;
	private String cp;
	private String municipi;

	public String getAdreca() {
		return adreca;
	}

	public String getCp() {
		return cp;
	}

	public String getMunicipi() {
		return municipi;
	}
}
