/*
 * Forwards the data bundle of each message handled here to the wrapped activity's refresh method.
 */
package com.selnolor.worldquiz;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class AppHandler extends Handler {

	private AppActivity activity = null; 
	
	public AppHandler(AppActivity activity) {
		super();
		this.activity = activity;
	}
	
	public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        activity.refresh(bundle);
    }    
}
