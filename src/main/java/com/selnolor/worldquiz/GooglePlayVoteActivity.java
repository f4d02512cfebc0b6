/*
 * Asks the user to rate the app in the store and closes with a distinct result code for each of
 * three choices. Only the store choice opens MainActivity.GOOGLE_PLAY in a viewer before
 * finishing. The other two just report the choice.
 */
package com.selnolor.worldquiz;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import cat.lib.utils.StringUtils;

public class GooglePlayVoteActivity extends Activity {

	private Activity activity = null;
	
	private Button btnGotoGoogle = null;
	private Button btnAnotherDay = null;
	private Button btnAlreadyVoted = null;
		
    public void onCreate(final Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.activity_googleplay_vote);
    	
        btnGotoGoogle = (Button)findViewById(R.id.btnGotoGoogle);
        btnAnotherDay = (Button)findViewById(R.id.btnAnotherDay);
        btnAlreadyVoted = (Button)findViewById(R.id.btnAlreadyVoted);
        
        btnGotoGoogle.setOnClickListener(new Button.OnClickListener() {
            public void onClick(final View view) {
            	openUrl(MainActivity.GOOGLE_PLAY);
            	// The result is set after startActivity returns. Launching the viewer does not
            	// replace it, so the caller still receives GOGOLE_PLAY_VOTAR when this screen
            	// finishes.
            	setResult(MainActivity.GOGOLE_PLAY_VOTAR);
            	finish();
            }
        });
        
        btnAnotherDay.setOnClickListener(new Button.OnClickListener() {
            public void onClick(final View view) {
            	setResult(MainActivity.GOGOLE_PLAY_UN_ALTRE_DIA);
            	finish();
            }
        });

        btnAlreadyVoted.setOnClickListener(new Button.OnClickListener() {
            public void onClick(final View view) {
            	setResult(MainActivity.GOGOLE_PLAY_JA_HE_VOTAT);
            	finish();
            }
        });
        
        // Defaults the result to GOGOLE_PLAY_UN_ALTRE_DIA, so leaving without pressing a button counts as "another day".
        setResult(MainActivity.GOGOLE_PLAY_UN_ALTRE_DIA);
    }
    
	private void openUrl(String url) {
		if (url != null) {
			if (!StringUtils.copy(url, 0, 5).equalsIgnoreCase("https")) {
				url = "https://" + url;
			}

			Intent intent = new Intent(android.content.Intent.ACTION_VIEW).setData(Uri.parse(url));
			startActivity(intent);
		}
	}
    
}
