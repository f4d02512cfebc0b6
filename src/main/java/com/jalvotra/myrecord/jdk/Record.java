/*
 * Holds one leaderboard row as plain fields that Gson fills through the @Expose marks, since
 * RecordConnector's Gson skips unmarked fields. RecordConnector builds a row for the local player
 * with the four-argument constructor and renames rows through setNom.
 */
package com.jalvotra.myrecord.jdk;

import cat.lib.utils.StringUtils;

import com.google.gson.annotations.Expose;

public class Record
{

	@Expose private String nom;
	@Expose private long punts;
	@Expose private String data;


	@Expose private int posicio;
	@Expose private String idUser;


	public Record()
	{
		super();
		this.nom=null;
		this.punts=0;
		this.data=null;


		this.posicio=0;
		this.idUser=null;
	}


	/**
	 * Leaves posicio at 0, so rows built locally carry no position.
	 */
	public Record(String idUser, String nom, String data,long punts)
	{
		super();


		this.idUser=idUser;
		this.nom=nom;
		this.data=data;
		this.punts=punts;
	}


	@Override
	public String toString()
	{
		return "RECORD";
	}


	public String getNom()
	{
		return StringUtils.notNull(nom);
	}


	public String getData()
	{
		return data;
	}


	public long getPunts()
	{
		return punts;
	}


	public int getPosicio()
	{
		return posicio;
	}


	public String getIdUser()
	{
		return idUser;
	}


	/**
	 * Unlike the constructor, stores the name through StringUtils.copy with 12 rather than as
	 * given.
	 */
	public void setNom(String name)
	{
		this.nom=StringUtils.copy(name,12);
	}


	public void setData(String data)
	{
		this.data=data;
	}


	public void setPunts(long punts)
	{
			this.punts=punts;
	}


	public void setPosicio(int posicio)
	{
		this.posicio=posicio;
	}


	public void setIdUser(String idUser)
	{
		this.idUser=idUser;
	}
}
