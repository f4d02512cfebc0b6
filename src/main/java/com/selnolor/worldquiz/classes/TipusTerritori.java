/*
 * Groups territories under a type name; addTerritori skips a territory already listed, and
 * getTerritoris returns the live list itself rather than a copy.
 */
package com.selnolor.worldquiz.classes;

import cat.lib.utils.StringUtils;

import java.util.Vector;

public class TipusTerritori {

	private String nom = null;
	private Vector<Territori> territoris = null;
	
	/* Constructors */
	
	public TipusTerritori() {
		this.territoris = new Vector<Territori>();
	}

	public TipusTerritori(String nom) {
		this.nom = nom;
		this.territoris = new Vector<Territori>();
	}

	/* Overrides */

	@Override
	public String toString() {
		return ("TIPUS_TERRITORI_" + nom);
	}

	/* Functions */
	
	public void clear() {
		// Clears only the name; the territory list is kept.
		this.nom = null;
	}
	
	/* Functions - Getters & Setters */
	
	public String getNom() {
		return (StringUtils.notNull(this.nom));
	}
	
	public Vector<Territori> getTerritoris () {
		return (territoris);
	}
	
	public void setNom(String nom) {
		this.nom = StringUtils.notNull(nom);
	}
	
	/**
	 * Vector.contains uses equals, which Territori does not override, so duplicates are judged by
	 * identity.
	 */
	public void addTerritori(Territori territori) {
		if (!territoris.contains(territori)) {
			this.territoris.add(territori);
		}
	}

}
