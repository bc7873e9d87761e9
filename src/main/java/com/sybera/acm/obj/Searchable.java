/*
 * Base type for the items held in ACMSearch's result lists. Its equals lets list lookups such as
 * contains or indexOf treat two objects with matching names as the same item.
 */
package com.sybera.acm.obj;

import java.util.Objects;

public class Searchable {

	public Searchable() {
		super();
	}

	@Override
	public boolean equals(Object o) {
		// Equality compares names only, within one type: nom_organisme, nom and cognoms, or
		// getNomconselleria.
		if (o == null || o.getClass() != getClass()) {
			// Requiring the same runtime class means each later cast of this is to the class it
			// already has, and an AdminEntity never equals a Persona.
			return false;
		}
		if (o instanceof AdminEntity) {
			if (((AdminEntity) o).getNom_organisme().equals(((AdminEntity) this).getNom_organisme())) {
				return true;
			}
		} else if (o instanceof Persona) {
			if (Objects.equals(((Persona) o).getNom(), ((Persona) this).getNom())
					&& Objects.equals(((Persona) o).getCognoms(), ((Persona) this).getCognoms())) {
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
