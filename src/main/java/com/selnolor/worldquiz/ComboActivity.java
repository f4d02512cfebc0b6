/*
 * Shows an untitled list-picker dialog and returns the index of the tapped option as the activity
 * result code. onCreate adds one option row per non-null STRINGS entry and stores each row in
 * layouts at that same index. onClick then maps the clicked view back to its position by identity.
 * Touch feedback recolours a row without consuming the event, so the click still fires. Cancel and
 * Back both return MainActivity.RETURN_NONE.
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

public class ComboActivity extends Activity implements OnTouchListener, OnClickListener {

	private LinearLayout[] layouts = null;
	private Button btnCancel = null;
	
	private String caption = null;
	private String[] stringsArray = null;
	
	public void onCreate(Bundle savedInstanceState) {   
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_combo);
		try {
			// Older Android releases lack setFinishOnTouchOutside. The NoSuchMethodError is
			// swallowed there so the dialog still opens.
			setFinishOnTouchOutside(false);
		} catch (NoSuchMethodError e) { } 
	   
		stringsArray = getIntent().getStringArrayExtra("STRINGS");
		caption = getIntent().getStringExtra("CAPTION");
		
		LinearLayout comboSurface = (LinearLayout)findViewById(R.id.comboSurface);
		
	    TextView comboCaption = (TextView)findViewById(R.id.comboCaption);
	    comboCaption.setText(caption);
	    
	    // Sized to stringsArray so slots line up with positions. A null entry gets no row and a
	    // null slot, and later rows keep their own index.
	    layouts = new LinearLayout[stringsArray.length];
	    
    	for (int cont1 = 0; cont1 < stringsArray.length; cont1++) {
    		if (stringsArray[cont1] != null) {
            	LayoutInflater inflater;
    			inflater = LayoutInflater.from(this.getApplicationContext());
    			inflater.inflate(R.layout.combo_option, comboSurface, true);

    			// findViewById returns the first matching view. The new row's id is therefore
    			// reset to 0 at once, or the next pass would find the earlier row again.
    			layouts[cont1] = (LinearLayout)findViewById(R.id.layoutOption);
    			
    			layouts[cont1].setOnTouchListener(this);
    			layouts[cont1].setOnClickListener(this);
    			layouts[cont1].setId(0);
    			
    			TextView layoutOptionText = (TextView)findViewById(R.id.layoutOptionText);
    			layoutOptionText.setText(stringsArray[cont1]);
    			layoutOptionText.setId(0);
    		} else {
    			layouts[cont1] = null;
    		}
    	}
    	
    	btnCancel = (Button)findViewById(R.id.btnCancel);
    	btnCancel.setOnClickListener(this);
	}

	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			view.setBackgroundColor(Color.parseColor("#ffffbf"));			
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			view.setBackgroundColor(Color.parseColor("#ffffff"));
		} else {
			view.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		return false;
	}

	public void onClick(View view) {
		int response = MainActivity.RETURN_NONE;

		int cont1 = 0;
		
		// Rows are distinct objects, so at most one slot matches. The Cancel button matches none
		// and leaves RETURN_NONE.
		for (cont1 = 0; cont1 < stringsArray.length; cont1++) {
			if (view == layouts[cont1]) {
				response = cont1;
			}
		}

		// With rows for entries 0 and 2, tapping the second visible row returns 2.
		setResult(response);
		finish();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	setResult(MainActivity.RETURN_NONE);
	    	finish();
	    } else {
	    	res = super.onKeyDown(keyCode, event);
	    }

		return(res);
	}
}
