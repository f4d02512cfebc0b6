/*
 * Shows the score of a finished game and lets the player enter a name for it. Score, game mode and
 * a starting name arrive as intent extras. Accept returns the typed name with the same score and
 * mode under MainActivity.RETURN_ACCEPT. Cancel and Back return RETURN_CANCEL with no data.
 */
package com.selnolor.worldquiz;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cat.lib.utils.NumberToString;
import cat.lib.utils.StringUtils;

public class GameScoreActivity extends Activity {

	private SharedPreferences settings = null;

	private MainActivity mainActivity = null;

	private int score = 0;
	private int gameMode = 0;
	private String name = null;
	
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.activity_game_score);
		
		score = getIntent().getIntExtra("SCORE", 0);
		gameMode = getIntent().getIntExtra("GAME_MODE", 0);
		name = getIntent().getStringExtra("NAME");
		
		TextView scoreText = (TextView)findViewById(R.id.scoreText);
		if (scoreText != null) {
			
			// A zero score hides the score line instead of showing zero.
			if (score != 0) {			
				scoreText.setVisibility(View.VISIBLE);
		        String scoreStr = NumberToString.toNumber(score, 2);
		        
		        // In these two modes the integer score is taken as hundredths and scaled before
		        // formatting, so 1234 is formatted as 12.34.
		        if (gameMode == GameView.MODE_CHAMPIONSHIP || gameMode == GameView.MODE_FLAGS) {
		        	scoreStr = NumberToString.toNumber(score / 100.0, 2);
		        }
				
		        // The #SCORE# placeholder in the localized scoreText string is replaced by the
		        // formatted number.
		        String text = StringUtils.substString(getResources().getString(R.string.scoreText), "#SCORE#", scoreStr, (byte)1, 0);		        
				scoreText.setText(text);
			} else {
				scoreText.setVisibility(View.GONE);
			}		
		}
	
		EditText eNewName = (EditText)findViewById(R.id.eNewName);
		if (eNewName != null) {
			eNewName.setText(StringUtils.notNull(name));
			eNewName.requestFocus();
		}
	
		LinearLayout btnAccept = (LinearLayout)findViewById(R.id.btnAccept);
        if (btnAccept != null) {
			btnAccept.setOnClickListener(new LinearLayout.OnClickListener() {
				public void onClick(View v) {
					// The field is read again at click time, so the returned name is what the
					// player typed rather than the incoming NAME extra.
					EditText eNewName = (EditText)findViewById(R.id.eNewName);
					if (eNewName != null) {
						name = eNewName.getText().toString();
					}
					
					Intent intent = new Intent();
					intent.putExtra("NAME", name);
					// Score and mode are echoed back unchanged, so the result alone carries the
					// full entry.
					intent.putExtra("SCORE", score);
					intent.putExtra("GAME_MODE", gameMode);
					setResult(MainActivity.RETURN_ACCEPT, intent);
					finish();
				}
			});
        }
        
        LinearLayout btnCancel = (LinearLayout)findViewById(R.id.btnCancel);
        if (btnCancel != null) {
			btnCancel.setOnClickListener(new LinearLayout.OnClickListener() {
				public void onClick(View v) {
					setResult(MainActivity.RETURN_CANCEL);
					finish();
				}
			});
        }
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
