/*
 * Fetches a leaderboard from a web service on a background thread and keeps the result for the
 * caller to read. onGetRecords posts the request, parses the JSON reply into RecordTransport and
 * stores its rows through setRecords. The RecordInterface is told through onRecordHandle when a
 * fetch starts and ends. status, records and sessionId are written by that thread and read by the
 * getters, and busy lets only one fetch run at a time.
 */
package com.jalvotra.myrecord.jdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cat.lib.cript.CriptUtils;
import cat.lib.errors.ErrorEx;
import cat.lib.files.FileUtils;
import cat.lib.tcpIP.HttpUtils;
import cat.lib.utils.NumberToString;
import cat.lib.utils.StreamUtils;
import cat.lib.utils.StringUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RecordConnector
{
	/**
	 * Read once from a system property, with a built-in default; requests go to its apis
	 * subfolder.
	 */
	public static final String RECORDS_URL=System.getProperty("worldquiz.records_url","https://leaderboard.example/recordsweb2");
	public static final int MAX_RECORDS=20;

	public static final int STATUS_OK=0;
	public static final int STATUS_BUSY=1;
	public static final int STATUS_ERROR=2;


	private final String RECORDS_JDK_VERSION="v1.0.1";

	private RecordConnector owner=null;
	private RecordInterface activity=null;
	private Gson json=null;
	private boolean busy=false;


	private String sessionId=null;
	private Record[] records=null;

	private String codeGame=null;
	private String idUser=null;
	private String name=null;
	private long score=0;

	private int status=STATUS_OK;


	/**
	 * An empty idUser is replaced by a random UUID, so isMyRecord and setRecords have an id to
	 * match rows against.
	 */
	public RecordConnector(RecordInterface activity,String idUser, String name, long score,String codeGame)
	{
		this.owner=this;
		this.activity=activity;
		this.json=null;
		this.busy=false;

		this.sessionId=null;
		this.records=null;

		if ( StringUtils.isEmpty(idUser) )
		{
			UUID idA=UUID.randomUUID();
			idUser=idA.toString();
		}
		this.idUser=idUser;
		this.score=score;
		this.name=name;
		this.codeGame=codeGame;


		// Only @Expose fields are read from the reply, which is why Record and RecordTransport
		// mark every field.
		this.json=new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
	}


	public void onGetRecords(final String action)
	{
		Runnable run;


		// A call made while a fetch is running is dropped, not queued; busy is set before the
		// thread starts so a quick second call sees it.
		if ( !busy )
		{
			run=new Runnable()
			{
				public void run()
				{
					HttpURLConnection connection;
					Map<String, Object> params;
					ErrorEx error;
					InputStream is;

					String sUrl=null;
					String s=null;
					String data=null;

					status=STATUS_BUSY;
					records=null;
					// Both onRecordHandle calls run on the worker thread, not on the thread that
					// called onGetRecords.
					activity.onRecordHandle(owner,"RECORDS_BUSY",null);
					error=new ErrorEx();


					sUrl=FileUtils.concatFolder(RECORDS_URL,"apis");
					params=new HashMap<String, Object>();
					params.put("action",action);
					params.put("rows",20);
					params.put("game",codeGame);
					// A negative score fetches the list without sending the player; otherwise the
					// score text is sent through CriptUtils.bookCript as sco, with its md5Cript
					// value as crc.
					if ( score>=0 )
					{
						String namePlayer=name;
						String port;

						if ( StringUtils.isEmpty(namePlayer) ) namePlayer="noname";

						String syr=NumberToString.toString(score);
						port=CriptUtils.bookCript(syr,error);

						params.put("idUser",idUser);
						params.put("name",namePlayer);
						params.put("sco",port);
						params.put("crc",CriptUtils.md5Cript(syr));
					}
					connection=HttpUtils.requestUrlConnection(sUrl,1, HttpUtils.encodeParams(params), null, sessionId,5000,error);
					s=HttpUtils.getSessionId(connection);
					// Keeps the previous session id when the reply carries none, so later fetches
					// stay in the same session.
					if ( !StringUtils.isEmpty(s) ) sessionId=s;
					is=HttpUtils.getInputStream(connection,sUrl,error);
					if ( is!=null && error.getError()==null) data=StreamUtils.inputStreamToString(is,"utf-8",error);
					HttpUtils.disconnect(connection,error);

					RecordTransport recordTransport=null;
					if ( data!=null )
					{
						try
						{
							recordTransport=json.fromJson(data, RecordTransport.class);
						}
						catch (JsonSyntaxException e)
						{
							error.setError("JSON_ERROR","DESCRIPTION: Error de serialització","CODE: SYNTAX_ERROR","EXCEPTION: "+e.getMessage());
						}
						catch (JsonIOException e)
						{
							error.setError("JSON_ERROR","DESCRIPTION: Error de serialització","CODE: SYNTAX_ERROR","EXCEPTION: "+e.getMessage());
						}
						catch (IllegalArgumentException e)
						{
							error.setError("JSON_ERROR","DESCRIPTION: Error de serialització","CODE: SYNTAX_ERROR","EXCEPTION: "+e.getMessage());
						}
						catch (Exception e)
						{
							error.setError("JSON_ERROR","DESCRIPTION: Error de serialització","CODE: SYNTAX_ERROR","EXCEPTION: "+e.getMessage());
						}
					}
					// STATUS_OK needs both no error and a parsed reply; a failed request leaves
					// data and recordTransport null, giving STATUS_ERROR.
					if ( error.getError()==null && recordTransport!=null )
					{
						records=setRecords(recordTransport.getRecords());
						status=STATUS_OK;
					}
					else
					{
						status=STATUS_ERROR;
					}

					busy=false;
					activity.onRecordHandle(owner,"RECORDS_COMPLITED",null);
				}
			};
			busy=true;
			new Thread(run).start();
		}
	}


	/**
	 * Copies the server rows and appends the local player's row at the end when no row has its
	 * idUser and score is not 0; a null array becomes empty first. For example, 20 server rows
	 * without this player and score 150 give 21 rows, the last built from idUser, name and 150,
	 * with no data and posicio 0.
	 */
	private Record[] setRecords(Record[] records)
	{
		int cont1;
		Record[] res=null;
		boolean containtCurrentRecord=false;


		if ( records==null ) records=new Record[0];
		for (cont1=0; cont1<records.length; cont1++ )
		{
			if ( records[cont1].getIdUser().equals(idUser) ) containtCurrentRecord=true;
		}
		if ( score==0 )containtCurrentRecord=true;

		if ( containtCurrentRecord )
			res=new Record[records.length];
		else
			res=new Record[records.length+1];
		for (cont1=0; cont1<records.length; cont1++ )
		{
			res[cont1]=records[cont1];
		}

		if ( !containtCurrentRecord)
			res[res.length-1]=new Record(idUser,name,null,score);

		return res;
	}


	public String getIdUser()
	{
		return idUser;
	}


	public long getScore()
	{
		return score;
	}


	public String getName()
	{
		return name;
	}

	/**
	 * Counts entries up to the first null one, so it can be less than the array length that
	 * getRecord checks against.
	 */
	public int getNumRecords()
	{
		int cont1;

		cont1=0;
		if ( records!=null )
		{
			for (cont1=0;cont1<records.length; cont1++)
			{
				if ( records[cont1]==null ) break;
			}
		}

		return cont1;
	}


	public Record getRecord(int record)
	{
		Record res;

		res=null;
		if ( records!=null )
		{
			if ( record>=0 && record<records.length) res=records[record];
		}

		return res;
	}


	public int getStatus()
	{
		return status;
	}


	public boolean isStatusOk()
	{
		return (status==STATUS_OK);
	}

	public boolean isStatusBusy()
	{
		return (status==STATUS_BUSY);
	}

	public boolean isStatusError()
	{
		return (status==STATUS_ERROR);
	}

	public boolean isMyRecord(Record record)
	{
		boolean res;

		res=false;
		if ( record!=null )
		{
			if ( idUser.equals(record.getIdUser()) ) res=true;
		}

		return res;
	}


	public String getVersion()
	{
		return RECORDS_JDK_VERSION;
	}


	/**
	 * Also renames every row of this player already in the list, through Record.setNom.
	 */
	public void setName(String name)
	{
		int cont1;


		this.name=name;
		if ( records!=null )
		{
			for (cont1=0; cont1<records.length; cont1++ )
			{
				if ( isMyRecord(records[cont1]) ) records[cont1].setNom(name);
			}
		}
	}


	/**
	 * Score changes only affect what the next onGetRecords sends; stored rows keep their punts.
	 */
	public void incScore(int incScore)
	{
		this.score+=incScore;
	}


	public void setScore(int score)
	{
		this.score=score;
	}


	private String getRecordsAsString()
	{
		int cont1;
		StringBuilder res;

		res=new StringBuilder();
		if ( records!=null )
		{
			for (cont1=0; cont1<records.length; cont1++ )
			{
				res.append("#"+cont1+" "+records[cont1].getNom()+" - "+records[cont1].getPunts()+"\n");
			}
		}

		return res.toString();
	}


	/**
	 * The RecordInterface given to the constructor must be an Activity, because it is cast to one
	 * to build the dialog.
	 */
	public void showRecords()
	{
		AlertDialog.Builder builder;
		builder=new AlertDialog.Builder((Activity)activity);
		builder.setTitle("Records");
		builder.setMessage(getRecordsAsString());
		builder.setCancelable(true);
		builder.setPositiveButton("Close",new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});
		AlertDialog alert11 = builder.create();
		alert11.show();
	}
}
