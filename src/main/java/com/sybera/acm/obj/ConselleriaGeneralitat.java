package com.sybera.acm.obj;

import java.io.Serializable;

/**
 * One department of the Generalitat, read by Gson from conselleriesgeneralitat[].
 */
public class ConselleriaGeneralitat extends Searchable implements Serializable {

	private static final long serialVersionUID = 1L;
	private String nomconselleria;

	public String getNomconselleria() {
		return nomconselleria;
	}
}
