/*
 * Holds a nom string alongside integer type constants from 0 to 6, which the class itself never
 * reads.
 */
package com.selnolor.worldquiz.classes;

import cat.lib.utils.StringUtils;

public class TipusTerritoris
{
	public static final int TIPUS_PAIS = 0;
	public static final int TIPUS_CIUTAT = 1;
	public static final int TIPUS_RIU = 2;
	public static final int TIPUS_MAR = 3;
	public static final int TIPUS_LLAC = 4;
	public static final int TIPUS_ILLA = 5;
	public static final int TIPUS_OCEA = 6;

	private String nom;


	public TipusTerritoris()
	{
		super();
		this.nom = null;
	}


	/**
	 * Stores nom as given, so toString can yield TIPUS_TERRITORI_null, while setNom stores the
	 * StringUtils.notNull form.
	 */
	public TipusTerritoris(String nom)
	{
		super();
		this.nom = nom;
	}


	@Override
	public String toString()
	{
		return "TIPUS_TERRITORI_"+nom;
	}


	public void clear()
	{
		this.nom=null;
	}


	public String getNom()
	{
		return StringUtils.notNull(nom);
	}


 	public void setNom(String nom)
	{
		this.nom = StringUtils.notNull(nom);
	}
}
