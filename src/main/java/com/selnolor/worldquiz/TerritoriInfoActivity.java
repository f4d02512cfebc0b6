/*
 * Provides an edit form for one territory record. Values arrive as intent extras, fill text boxes
 * and picker labels, and on Accept the editable values go back with MainActivity.RETURN_ACCEPT.
 * Typing a code looks up string resources named after it to refresh the shown name and capital,
 * and typing a country code refreshes the country name. Continent, type and difficulty are chosen
 * in ComboActivity, started by openComboActivity with a request code. onActivityResult uses that
 * code to route the returned index into the matching field and its label.
 */
package com.selnolor.worldquiz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cat.lib.utils.StringUtils;

import com.selnolor.worldquiz.classes.Territori;

public class TerritoriInfoActivity extends Activity {
	
	/**
	 * Request codes for the three pickers. They must stay distinct, since onActivityResult tells
	 * the fields apart only by them.
	 */
	public static final int REQUEST_TIPUS = 1;
	public static final int REQUEST_DIFICULTAT = 2;
	public static final int REQUEST_CONTINENT = 3;
	
	private MainActivity mainActivity = null;
	
	private String code = null;
	private String countryCode = null;
	private String name = null;
	private String country = null;
	private String capital = null;
	private String ciutats = null;
	
	private int index = 0;
	private int tipus = 0;
	private int difficulty = 0;
	private int colorIndex = 0;
	private int continent =  0;

	private String tipusNames = null;
	
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.activity_territori_info);
		
		// INDEX defaults to -1 when absent and is returned unchanged on Accept.
		index = getIntent().getIntExtra("INDEX", -1);
		tipus = getIntent().getIntExtra("TIPUS", 0);
		code = getIntent().getStringExtra("CODE");
		countryCode = getIntent().getStringExtra("COUNTRY_CODE");
		name = getIntent().getStringExtra("NAME");
		capital = getIntent().getStringExtra("CAPITAL");
		ciutats = getIntent().getStringExtra("CIUTATS");
		country = getIntent().getStringExtra("COUNTRY");
		difficulty = getIntent().getIntExtra("DIFFICULTY", 0);
		continent = getIntent().getIntExtra("CONTINENT", 0);
		colorIndex = getIntent().getIntExtra("COLOR", 0);
		
		// The views are final because the anonymous text watchers and the Accept listener capture
		// them.
		final EditText eNom = (EditText)findViewById(R.id.eNom);
		if (eNom != null) {
			eNom.setText(StringUtils.notNull(name));
		}
		
		final EditText eNomPais = (EditText)findViewById(R.id.eNomPais);
		if (eNomPais != null) {
			eNomPais.setText(StringUtils.notNull(country));
		}

		final EditText eNomCapital = (EditText)findViewById(R.id.eNomCapital);
		if (eNomCapital != null) {
			eNomCapital.setText(StringUtils.notNull(capital));
		}

		final EditText eNomCiutats = (EditText)findViewById(R.id.eNomCiutats);
		if (eNomCiutats != null) {
			eNomCiutats.setText(StringUtils.notNull(ciutats));
		}
		
		final EditText eCode = (EditText)findViewById(R.id.eCode);
		if (eCode != null) {
			eCode.setText(StringUtils.notNull(code));
			eCode.requestFocus();
			eCode.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
				public void afterTextChanged(Editable s) { }
				// Each change rebuilds both lookups from the whole code text. Code "xx" looks up
				// string "xx" for the name and "xx_capital" for the capital. A name with no
				// resource gives null from getStringResource.
				public void onTextChanged(CharSequence s, int start, int before, int count) { 
					eNom.setText(getStringResource(s.toString()));
					eNomCapital.setText(getStringResource(s.toString() + "_capital"));
				}
			});
		}

		final EditText eCountryCode = (EditText)findViewById(R.id.eCountryCode);
		if (eCountryCode != null) {
			eCountryCode.setText(StringUtils.notNull(countryCode));
			eCountryCode.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
				public void afterTextChanged(Editable s) { }
				// Same lookup for the country: the full country code text is used as the resource
				// name of the country's display name.
				public void onTextChanged(CharSequence s, int start, int before, int count) { 
					eNomPais.setText(getStringResource(s.toString()));
				}
			});
		}

		EditText cbContinent = (EditText)findViewById(R.id.cbContinent);
		if (cbContinent != null) {
			// A stored value outside the name table leaves the label as laid out instead of
			// throwing.
			if (continent >= 0 && continent < Territori.CONTINENT_NAMES.length) {
				String text = getResources().getString(Territori.CONTINENT_NAMES[continent]);
				cbContinent.setText(text);
			}
			
			cbContinent.setOnClickListener(new EditText.OnClickListener() {
				public void onClick(View v) {
					// The picker returns the chosen row index. That index equals the
					// Territori.CONTINENT_NAMES index because getContinentNames builds the list in
					// the same order.
					openComboActivity(REQUEST_CONTINENT, "Continent", null, true, getContinentNames());
				}
			});
		}
		
		EditText cbTipus = (EditText)findViewById(R.id.cbTipus);
		if (cbTipus != null) {
			// Same range guard as for the continent, against Territori.TIPUS_NAMES.
			if (tipus >= 0 && tipus < Territori.TIPUS_NAMES.length) {
				String text = getResources().getString(Territori.TIPUS_NAMES[tipus]);
				cbTipus.setText(text);
			}
			
			cbTipus.setOnClickListener(new EditText.OnClickListener() {
				public void onClick(View v) {
					openComboActivity(REQUEST_TIPUS, "Tipus territori", null, true, getTipusNames());
				}
			});
		}

		EditText cbDificultat = (EditText)findViewById(R.id.cbDificultat);
		if (cbDificultat != null) {
			// Same range guard, against Territori.DIFFICULTY_NAMES.
			if (difficulty >= 0 && difficulty < Territori.DIFFICULTY_NAMES.length) {
				String text = getResources().getString(Territori.DIFFICULTY_NAMES[difficulty]);
				cbDificultat.setText(text);
			}
			
			cbDificultat.setOnClickListener(new EditText.OnClickListener() {
				public void onClick(View v) {
					openComboActivity(REQUEST_DIFICULTAT, "Dificultat", null, true, getDifficultNames());
				}
			});
		}

		EditText cbColor = (EditText)findViewById(R.id.cbColor);
		if (cbColor != null) {
			int color = Territori.COLORS[colorIndex];
			cbColor.setBackgroundColor(color);
		}
		
		TextView textColor = (TextView)findViewById(R.id.textColor);
		if (textColor != null) {
			// Shows the raw colour value in hex, so an int whose bits are ff00ff00 appears as
			// "0xff00ff00".
			textColor.setText("0x" + Integer.toHexString(Territori.COLORS[colorIndex]));
		}

		LinearLayout btnAccept = (LinearLayout)findViewById(R.id.btnAccept);
        if (btnAccept != null) {
        	btnAccept.setOnClickListener(new LinearLayout.OnClickListener() {
				public void onClick(View v) {
					// Only the code and country code are read back from text boxes. The name,
					// country, capital and city boxes are only displayed, and none of them or the
					// colour goes into the result.
					if (eCode != null) {
						code = eCode.getText().toString();
					}
					if (eCountryCode != null) {
						countryCode = eCountryCode.getText().toString();
					}
					
					Intent intent = new Intent();
					intent.putExtra("CODE", code);
					intent.putExtra("COUNTRY_CODE", countryCode);
					intent.putExtra("INDEX", index);
					// tipus, difficulty and continent hold whatever the pickers last set, or the
					// incoming extras if no picker was used.
					intent.putExtra("TIPUS", tipus);
					intent.putExtra("DIFFICULTY", difficulty);
					intent.putExtra("CONTINENT", continent);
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
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// ComboActivity returns -1 when cancelled
		if (resultCode != MainActivity.RETURN_NONE) {
			// requestCode selects the field, and resultCode is the picked row index, checked
			// against that field's table before use. Picking the third difficulty gives resultCode
			// 2, which sets difficulty to 2 and relabels cbDificultat.
			if (requestCode == REQUEST_TIPUS) {
				if (resultCode >= 0 && resultCode < Territori.TIPUS_NAMES.length) {
					tipus = resultCode;
					String text = getResources().getString(Territori.TIPUS_NAMES[tipus]);
					EditText cbTipus = (EditText)findViewById(R.id.cbTipus);
					if (cbTipus != null) {
						cbTipus.setText(text);
					}
				}
			} else if (requestCode == REQUEST_DIFICULTAT) {
				if (resultCode >= 0 && resultCode < Territori.DIFFICULTY_NAMES.length) {
					difficulty = resultCode;
					String text = getResources().getString(Territori.DIFFICULTY_NAMES[difficulty]);
					EditText cbDificultat = (EditText)findViewById(R.id.cbDificultat);
					if (cbDificultat != null) {
						cbDificultat.setText(text);
					}
				}
			} else if (requestCode == REQUEST_CONTINENT) {
				if (resultCode >= 0 && resultCode < Territori.CONTINENT_NAMES.length) {
					continent = resultCode;
					EditText cbDContinent = (EditText)findViewById(R.id.cbContinent);
					String text = getResources().getString(Territori.CONTINENT_NAMES[continent]);
					if (cbDContinent != null) {
						cbDContinent.setText(text);
					}
				}
			}			
		}
	}
	
	
	/**
	 * Starts the picker for a result. requestCode comes back in onActivityResult to tell which
	 * field answered.
	 */
	public void openComboActivity(int requestCode, String caption, String subcaption, boolean showCancelButton, String[] stringsArray) {
		Intent intent = new Intent(this, ComboActivity.class);
		intent.putExtra("CAPTION", caption);
		intent.putExtra("SUBCAPTION", subcaption);
		intent.putExtra("STRINGS", stringsArray);
		intent.putExtra("SHOW_CANCEL_BUTTON", showCancelButton);
		
		startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Resolves a string resource by name at runtime. getIdentifier returns 0 when this package
	 * defines no string of that name, and that is mapped to null.
	 */
	public String getStringResource(String codi) {
        int id = getResources().getIdentifier(codi, "string", getPackageName());
		return(id != 0 ? getResources().getString(id) : null);
	}

	/**
	 * Display names are built in Territori.CONTINENT_NAMES order, so a picker row index is
	 * directly a valid continent value.
	 */
	public String[] getContinentNames() {
		String[] CONTINENT_NAMES = new String[Territori.CONTINENT_NAMES.length];
		for (int cont1 = 0; cont1 < CONTINENT_NAMES.length; cont1++) {
			CONTINENT_NAMES[cont1] = getResources().getString(Territori.CONTINENT_NAMES[cont1]);
		}
		
		return(CONTINENT_NAMES);
	}
	
	/**
	 * Built in Territori.TIPUS_NAMES order, so a row index maps straight to tipus.
	 */
	public String[] getTipusNames() {
		String[] TIPUS_NAMES = new String[Territori.TIPUS_NAMES.length];
		for (int cont1 = 0; cont1 < TIPUS_NAMES.length; cont1++) {
			TIPUS_NAMES[cont1] = getResources().getString(Territori.TIPUS_NAMES[cont1]);
		}
		
		return(TIPUS_NAMES);
	}

	/**
	 * Built in Territori.DIFFICULTY_NAMES order, so a row index maps straight to difficulty.
	 */
	public String[] getDifficultNames() {
		String[] DIFFICULT_NAMES = new String[Territori.DIFFICULTY_NAMES.length];
		for (int cont1 = 0; cont1 < DIFFICULT_NAMES.length; cont1++) {
			DIFFICULT_NAMES[cont1] = getResources().getString(Territori.DIFFICULTY_NAMES[cont1]);
		}
		
		return(DIFFICULT_NAMES);
	}

}
