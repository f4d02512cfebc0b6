/*
 * Shows an untitled confirmation dialog built from intent extras: a caption, a message and an
 * optional second message row. SHOW_ACCEPT and SHOW_CANCEL choose which buttons appear, and both
 * default to true. Accept returns MainActivity.RETURN_ACCEPT, while Cancel and Back return
 * RETURN_CANCEL. Where the platform supports it, tapping outside does not close the dialog.
 */
package com.selnolor.worldquiz;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cat.lib.utils.StringUtils;

public class QueryActivity extends Activity implements OnTouchListener, OnClickListener {

	private Button btnCancel = null;
	private Button btnAccept = null;
	
	private String caption = null;
	private String message = null;
	private String submessage = null;
	private boolean showAccept = true; 
	private boolean showCancel = true; 

	
	public void onCreate(Bundle savedInstanceState) {   
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_query);
		
		// setFinishOnTouchOutside is absent on older Android releases. The error is ignored so the
		// dialog still opens there.
		try {
			setFinishOnTouchOutside(false);
		} catch (NoSuchMethodError e) { }
		
		message = getIntent().getStringExtra("MESSAGE");
		submessage = getIntent().getStringExtra("SUBMESSAGE");
		caption = getIntent().getStringExtra("CAPTION");
		showAccept = getIntent().getBooleanExtra("SHOW_ACCEPT", true);
		showCancel = getIntent().getBooleanExtra("SHOW_CANCEL", true);
		
	    TextView comboCaption = (TextView)findViewById(R.id.comboCaption);
	    comboCaption.setText(caption);

		LinearLayout comboSurface = (LinearLayout)findViewById(R.id.comboSurface);
		LayoutInflater inflater;
		inflater = LayoutInflater.from(this.getApplicationContext());
		// Each query_option row carries the same text id, and findViewById returns the first
		// match. Clearing the id to 0 after filling a row lets the second lookup find the
		// submessage row.
		inflater.inflate(R.layout.query_option, comboSurface, true);
		TextView layoutOptionText = (TextView)findViewById(R.id.layoutOptionText);
		layoutOptionText.setText(message);
		layoutOptionText.setId(0);

		// The second row is added only when submessage is neither null nor empty as judged by
		// StringUtils.isNotEmpty.
		if (StringUtils.isNotEmpty(submessage)) {
			inflater = LayoutInflater.from(this.getApplicationContext());
			inflater.inflate(R.layout.query_option, comboSurface, true);
			layoutOptionText = (TextView)findViewById(R.id.layoutOptionText);
			layoutOptionText.setText(submessage);
			layoutOptionText.setId(0);
		}
		
		btnAccept  = (Button)findViewById(R.id.btnAccept);
		// A hidden button gets no listener. GONE also frees its space, so the remaining button
		// takes the row.
		if (showAccept) {
			btnAccept.setVisibility(View.VISIBLE);
			btnAccept.setOnClickListener(this);
		} else {
			btnAccept.setVisibility(View.GONE);
		}
		
		btnCancel  = (Button)findViewById(R.id.btnCancel);
		if (showCancel) {
    		btnCancel.setVisibility(View.VISIBLE);
    		btnCancel.setOnClickListener(this);
		} else {
			btnCancel.setVisibility(View.GONE);
		}
	}

	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			view.setBackgroundColor(Color.parseColor("#aaaa80"));			
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			view.setBackgroundColor(Color.parseColor("#ffffff"));
		} else {
			view.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		return false;
	}

	public void onClick(View view) {
		// Any view other than btnAccept counts as a cancel, which covers btnCancel.
		int response = MainActivity.RETURN_CANCEL;
		
		if (view == btnAccept) {
			response = MainActivity.RETURN_ACCEPT;
		}

		setResult(response);
		finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(MainActivity.RETURN_CANCEL);
	    	finish();
	    } else {
	    	res = super.onKeyDown(keyCode, event);
	    }

		return(res);
	}
}
