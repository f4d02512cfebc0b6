/*
 * Receives the server's JSON reply through Gson, with only @Expose fields filled; RecordConnector
 * reads just the records array, which is null when the reply has none.
 */
package com.jalvotra.myrecord.jdk;

import com.google.gson.annotations.Expose;

public class RecordTransport
{

	@Expose private String api;
	@Expose private String result;
	@Expose private Record record;
	@Expose private Record[] records;


	public RecordTransport()
	{
		super();
		this.api=null;
		this.result=null;
		this.record=null;
		this.records=null;
	}


	public String getApi()
	{
		return api;
	}


	public String getResult()
	{
		return result;
	}


	public Record getRecord()
	{
		return record;
	}


	public Record[] getRecords()
	{
		return records;
	}


	public void setApi(String api)
	{
		this.api=api;
	}


	public void setResult(String result)
	{
		this.result=result;
	}


	public void setRecord(Record record)
	{
		this.record=record;
	}


	public void setRecords(Record[] records)
	{
		this.records=records;
	}


	/**
	 * Nulls each element of the given array in place and leaves this object's own fields
	 * untouched.
	 */
	public void clearArray(Object[] array)
	{
		int cont1;

		if ( array!=null )
		{
			for (cont1=0; cont1<array.length; cont1++)
			{
				array[cont1]=null;
			}
		}
	}


	public void clear()
	{
		records=null;

		record=null;

		api=null;
		result=null;
	}
}
