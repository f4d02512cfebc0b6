package com.jalvotra.myrecord.jdk;

/**
 * Receives the connector's events: RECORDS_BUSY when a request starts, RECORDS_COMPLITED when it ends.
 */
public interface RecordInterface
{
	public void onRecordHandle(RecordConnector record, String action, String value);
}
