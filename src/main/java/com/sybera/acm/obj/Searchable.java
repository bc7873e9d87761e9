package com.sybera.acm.obj;

public class Searchable {

	public Searchable() {
		super();
	}

	@Override
	public boolean equals(Object o) {
		// Equality compares names only: nom_organisme, nom joined to cognoms, or
		// getNomconselleria. As a result, "Ana"+"Puig" equals "AnaP"+"uig".
		if (o instanceof AdminEntity) {
			if (((AdminEntity) o).getNom_organisme().equals(((AdminEntity) this).getNom_organisme())) {
				return true;
			}
		} else if (o instanceof Persona) {
			if ((((Persona) o).getNom() + ((Persona) o).getCognoms()).equals(((Persona) this).getNom()
					+ ((Persona) this).getCognoms())) {
				return true;
			}
		} else if (o instanceof ConselleriaGeneralitat) {
			if (((ConselleriaGeneralitat) o).getNomconselleria().equals(((ConselleriaGeneralitat) this).getNomconselleria())) {
				return true;
			}
		}
		return false;
	}

}
