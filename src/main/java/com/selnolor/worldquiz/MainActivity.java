/*
 * Runs a geography quiz in a single activity. It chooses a language, reads saved preferences,
 * configures the AppParams advertising library and two RecordConnector score tables, and then
 * swaps page layouts into one surface. refresh(int) is the hub: changePage inflates a new layout
 * only when the page id changes, and then a page-specific refresh method fills in texts and binds
 * listeners. Callbacks from the advertising and record libraries are packed into Messages for
 * AppHandler, and refresh(Bundle) dispatches on the same action keys. Dialog activities report
 * back through onActivityResult, keyed by the REQUEST_ codes, and the methods share page,
 * currentGameMode, the combo fields and the preferences.
 */
package com.selnolor.worldquiz;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cat.lib.utils.NumberToString;
import cat.lib.utils.StringToNumber;
import cat.lib.utils.StringUtils;

import com.selnolor.worldquiz.classes.Pregunta;
import com.selnolor.worldquiz.classes.Territori;
import com.selnolor.worldquiz.utils.AppUtils;
import com.jalvotra.mypubli.jdk.AppParams;
import com.jalvotra.mypubli.jdk.PubliInterface;
import com.jalvotra.myrecord.jdk.Record;
import com.jalvotra.myrecord.jdk.RecordConnector;
import com.jalvotra.myrecord.jdk.RecordInterface;

import java.util.Locale;

/**
 * The activity is also the callback target for the advertising library (PubliInterface) and the
 * online score tables (RecordInterface), so it can route their events into its own page refreshes.
 */
public class MainActivity extends Activity implements AppActivity, PubliInterface, RecordInterface
{
	public final static String GOOGLE_PLAY					= "https://play.google.com/store/apps/details?id=com.selnolor.worldquiz";
	public final static String APP_PACKAGE					= "com.selnolor.worldquiz";
	public final static String FILES_FOLDER					= "sdcard/Android/data/" + APP_PACKAGE + "/cache";

	public final static String NOTYX_URL					= "https://examplestudio.example/apps";
	public final static String NOTYX_FACEBOOK				= "https://www.facebook.com/examplestudio";
	public final static String RECORDS_URL					= "https://examplestudio.example/recordsweb2";

	/**
	 * Result codes returned by GooglePlayVoteActivity; onActivityResult marks the app as voted for
	 * codes 1 and 3. Code 1 has the same value as RETURN_ACCEPT, and the request code is what
	 * tells them apart.
	 */
	public final static int GOGOLE_PLAY_VOTAR				= 1;
	public final static int GOGOLE_PLAY_UN_ALTRE_DIA		= 2;
	public final static int GOGOLE_PLAY_JA_HE_VOTAT			= 3;

	private final String ADMOB_APP_ID								= "YOUR_ADMOB_APP_ID";
	private final String ADMOB_BANNER_ID							= "YOUR_ADMOB_BANNER_ID";
	private final String ADMOB_POPUP_ID								= "YOUR_ADMOB_INTERSTITIAL_ID";
	private final String ADMOB_REWARDED_ID							= "";

	private final String STARTAPP_ID								= "YOUR_STARTAPP_APP_ID";

	// pàgines
	public final static int PAGE_MAIN_MENU							= 0;
	/**
	 * Page ids used by refresh and changePage; each maps to one layout, and any other value leaves
	 * the surface empty after changePage clears it.
	 */
	public final static int PAGE_GAME								= 1;
	public final static int PAGE_COMBOBOX							= 2;
	public final static int PAGE_RECORDS							= 3;
	public final static int PAGE_LOGO								= 5;

	/**
	 * Indexed by the IDIOMA_ constants below, so the order must match them. For example,
	 * IDIOMA_FRANCES = 4 selects "FR", which goes to AppParams as is and is lowercased to "fr" in
	 * changeIdioma to build the Locale.
	 */
	public final String[] CODI_IDIOMES								= new String[] { "CA", "ES", "EN", "IT", "FR", "DE", "PT", "RU" };
	public final static int IDIOMA_CATALA							= 0;
	public final static int IDIOMA_ESPANYOL							= 1;
	public final static int IDIOMA_ANGLES							= 2;
	public final static int IDIOMA_ITALIA							= 3;
	public final static int IDIOMA_FRANCES							= 4;
	public final static int IDIOMA_ALEMANY							= 5;
	public final static int IDIOMA_PORTUGUES						= 6;
	public final static int IDIOMA_RUS								= 7;

	public final String[] CODI_DIFICULTAT							= new String[] { "MF", "FA", "MI", "DI", "MD", "EX" };

	/**
	 * States of the logo animation in refreshLogo: it moves from WAITING_START to ZOMING when the
	 * zoom starts, and the animation's end listener sets COMPLITED.
	 */
	public final int LOGO_WAITING_START								= 0;
	public final int LOGO_ZOMING									= 1;
	public final int LOGO_COMPLITED									= 2;

	private LinearLayout surface									= null;
	private LinearLayout publiSurfaceTop							= null;
	private LinearLayout publiSurfaceBottom							= null;
	private MainActivity activity									= null;
	private GameView gameView										= null;
	/**
	 * Receives the Messages built in onHandle and onRecordHandle.
	 */
	private AppHandler handler										= null;
	private SharedPreferences settings								= null;
	private com.google.gson.Gson json								= null;

	/**
	 * Request codes passed to startActivityForResult; onActivityResult chooses its branch by these
	 * values.
	 */
	public static final int REQUEST_DIFICULTAT						= 1;
	public static final int REQUEST_GAME_SCORE						= 3;
	public static final int REQUEST_VOTAR							= 6;

	public static final int REQUEST_START_GAME						= 11;
	public static final int REQUEST_GAME_OVER						= 10;
	public static final int REQUEST_TERRITORI						= 9;

	/**
	 * Result codes of the dialog activities. RETURN_NONE makes onActivityResult ignore the result
	 * for every request code.
	 */
	public static final int RETURN_ACCEPT							= 1;
	public static final int RETURN_CANCEL							= 0;
	public static final int RETURN_NONE								= -1;

	private AppParams appParams										= null;
	/**
	 * Holds one of the LOGO_ states; it starts at LOGO_WAITING_START (0).
	 */
	private int logoNotyxStatus										= 0;
	/**
	 * True between onResume and onPause; isInFront reports it to the libraries.
	 */
	private boolean appFocused										= false;

	private String name												= null;

	/**
	 * Starts at -1 so that the first refresh(int) always counts as a page change and inflates a
	 * layout.
	 */
	private int page												= -1;
	/**
	 * Loaded in onCreate and written back by saveConfig.
	 */
	private int partides											= 0;
	private boolean googlePlayVoted									= false;

	/**
	 * Lookup table of pixel sizes for 0 to MAX_SIZES-1 dp, filled once by initSizes; getPixels
	 * computes values outside that range on the fly.
	 */
	public int sizeInPx[]											= null;
	/**
	 * Display density, used by getPixels for values outside the table.
	 */
	private float SCALE												= 0;
	private final int MAX_SIZES										= 200;

	/**
	 * Selects which RecordConnector the records page shows and which table addRecord writes to;
	 * only MODE_TRIAL and MODE_CHAMPIONSHIP have a connector.
	 */
	private int currentGameMode										= GameView.MODE_TRIAL;

	/**
	 * Touch-down position of the combo option being pressed; -1 in both means the gesture was
	 * cancelled by moving too far.
	 */
	private int comboPosX											= 0;
	private int comboPosY											= 0;
	/**
	 * Key under which the chosen option index is stored in the AppParams extras; the value
	 * "idioma" also triggers a language change.
	 */
	private String comboTema										= null;
	private String comboTitle										= null;
	private String comboOptions[]									= null;

	public static final String SETTING_IDIOMA						= "com.selnolor.worldquiz.idioma";
	public static final String SETTING_CONTADOR_PARTIDES			= "com.selnolor.worldquiz.partides";
	public static final String SETTING_GOOGLE_PLAY_VOTED			= "com.selnolor.worldquiz.votat";

	public static final int RECORD_DONT_SAVE						= 0;
	public static final int RECORD_SAVE								= 1;

	public static final int TERRITORI_DONT_SAVE						= 0;
	public static final int TERRITORI_SAVE							= 1;

	/**
	 * Table codes handed to the two RecordConnectors: index 0 for trial, index 1 for championship.
	 */
	public static final String CODI_RECORD[]						= new String[] {"WorldQuiz.Trial", "WorldQuiz.Championship"};

	public static final String SETTING_ID_USER						= "com.selnolor.worldquiz.idUser";
	public static final String SETTING_NAME							= "com.selnolor.worldquiz.name";
	public static final String SETTING_SCORE_TRIAL					= "com.selnolor.worldquiz.scoreTrial";
	public static final String SETTING_SCORE_CHAMPIONSHIP			= "com.selnolor.worldquiz.scoreChampionship";

	/**
	 * Online best-score tables for trial and championship, both created with the same user id and
	 * name.
	 */
	private RecordConnector recordsTrial							= null;
	private RecordConnector recordsChampionShip						= null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, otherwise Android throws; the
		// flags make the activity full screen without a title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_main);
		activity = this;

		// For example, a density of 2.0 makes sizeInPx[10] equal to 20.
		float scale = getResources().getDisplayMetrics().density;
		initSizes(scale);

		json = new com.google.gson.GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

		// idioma del sistema
		Locale locale = getResources().getConfiguration().locale;
		// Maps the system language to an IDIOMA_ index. Unlisted languages keep the English
		// default, so "ja" gives IDIOMA_ANGLES.
		String idiomaLocal = StringUtils.toLowerCase(locale.getLanguage());
		int defaultIdioma = IDIOMA_ANGLES;

		if (idiomaLocal.equals("es"))
		{
			defaultIdioma = IDIOMA_ESPANYOL;
		}
		else if (idiomaLocal.equals("ca"))
		{
			defaultIdioma = IDIOMA_CATALA;
		}
		else if (idiomaLocal.equals("it"))
		{
			defaultIdioma = IDIOMA_ITALIA;
		}
		else if (idiomaLocal.equals("pt"))
		{
			defaultIdioma = IDIOMA_PORTUGUES;
		}
		else if (idiomaLocal.equals("fr"))
		{
			defaultIdioma = IDIOMA_FRANCES;
		}
		else if (idiomaLocal.equals("de"))
		{
			defaultIdioma = IDIOMA_ALEMANY;
		}
		else if (idiomaLocal.equals("en"))
		{
			defaultIdioma = IDIOMA_ANGLES;
		}
		else if (idiomaLocal.equals("ru"))
		{
			defaultIdioma = IDIOMA_RUS;
		}

		// llegim configuració
		settings = getPreferences(MODE_PRIVATE);
		// A saved language always wins, so the system language only matters before the first save.
		int idioma = settings.getInt(SETTING_IDIOMA, defaultIdioma);
		partides = settings.getInt(SETTING_CONTADOR_PARTIDES, 0);
		// Both values are null on the first run; they seed the RecordConnectors and the score
		// dialog.
		String idUser = settings.getString(SETTING_ID_USER, null);
		name = settings.getString(SETTING_NAME, null);
		int scoreTrial = settings.getInt(SETTING_SCORE_TRIAL, 0);
		int scoreChampionShip = settings.getInt(SETTING_SCORE_CHAMPIONSHIP, 0);

		googlePlayVoted = settings.getBoolean(SETTING_GOOGLE_PLAY_VOTED, false);

		surface = (LinearLayout)findViewById(R.id.surface);
		publiSurfaceTop = (LinearLayout) findViewById(R.id.publicitatSurfaceTop);
		publiSurfaceBottom = (LinearLayout) findViewById(R.id.publicitatSurfaceBottom);

		// Messages posted by onHandle and onRecordHandle are delivered through this handler.
		handler= new AppHandler(this);
		appParams = new AppParams(this, getPackageName());

		// The library receives all its settings through setters before init() runs.
		appParams.setAdmobId(ADMOB_APP_ID, ADMOB_BANNER_ID, ADMOB_POPUP_ID, ADMOB_REWARDED_ID);
		appParams.setStartAppId(STARTAPP_ID);
		appParams.setDefaultBanner(0);
		appParams.setDefaultInterstitial(3);
		appParams.setDefaultPopup(0, 2, 600);
		appParams.setDefaultPosition(1);

		appParams.setSurface(publiSurfaceTop, publiSurfaceBottom);
		// The library receives the uppercase code from CODI_IDIOMES, for example "EN".
		appParams.setAppLanguage(CODI_IDIOMES[idioma]);
		appParams.setDeveloper("Example Studio");
		appParams.setSelfPromotion(getIntent().getStringExtra("SELF_PROMOTION"));

		appParams.setCookiesMessage(2);
		appParams.init();
		// The "idioma" extra holds the language index; changeIdioma, saveConfig,
		// refreshBottomPanel and refreshComboBox read it back with getIntExtra.
		appParams.putExtra("idioma", idioma);

		// Each connector starts from its own saved best score, so addRecord only submits scores
		// that beat it.
		recordsTrial = new RecordConnector(this, idUser, name, scoreTrial, CODI_RECORD[0]);
		recordsChampionShip = new RecordConnector(this, idUser, name, scoreChampionShip, CODI_RECORD[1]);

		currentGameMode	= GameView.MODE_TRIAL;

		// gameView is still null at this point, so changeIdioma skips its territory-name step; the
		// locale is already set when GameView is constructed on the next line.
		changeIdioma();
		gameView = new GameView(activity);

		// When the app is started for self-promotion, the logo page is skipped and the main menu
		// opens straight away.
		if (appParams.isSelfPromotion())
		{
			refresh(PAGE_MAIN_MENU);
		}
		else
		{
			refresh(PAGE_LOGO);
		}
	}

	public com.google.gson.Gson getJson()
	{
		return(json);
	}

	/**
	 * Rounds each dp value to the nearest pixel by adding 0.5 before truncating. For example, at a
	 * scale of 1.5, 3 dp gives 4.5 + 0.5 = 5.0, so 5 px. The table is built only once; later calls
	 * update only SCALE.
	 */
	private void initSizes(Float SCALE)
	{
		this.SCALE = SCALE;

		if (sizeInPx == null)
		{
			sizeInPx = new int[MAX_SIZES];

			for (int cont = 0; cont < MAX_SIZES; cont++)
			{
				sizeInPx[cont] = (int) (cont * SCALE + 0.5f);
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		appFocused = true;

		// Redraws the game view when the user returns to a game in progress.
		if ((page == PAGE_GAME) && (gameView != null))
		{
			gameView.refresh();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		appFocused = false;
	}

	@Override
	public boolean isInFront()
	{
		return(appFocused);
	}

	@Override
	public void onDestroy()
	{
		appParams.destroy();
		System.gc();

		super.onDestroy();
	}

	/**
	 * Called when a game ends; it stops the game and shows the game-over dialog. Trial mode shows
	 * the raw score. The other modes show a mark out of 10: score * 10 / max. For example, 45 of
	 * 60 gives 7.5 and the nota_75 text.
	 */
	@Override
	public void onGameOver()
	{
		gameView.stopGame();

		if (gameView.isTrialGameMode())
		{
			String punts = NumberToString.toNumber(gameView.getScore(), 0);
			String caption = getResources().getString(R.string.gameOverTitle);
			String nota = StringUtils.substString(getResources().getString(R.string.gameOver_nota_trial), "#SCORE#", punts, (byte) 1);
			// The dialog comes back as REQUEST_GAME_OVER, and onActivityResult then calls
			// finishGame unless the result is RETURN_NONE.
			openComboQuery(REQUEST_GAME_OVER, caption, nota, null, true, false);
		}
		else
		{
			// The division is done in doubles, so 0 out of 0 gives NaN instead of throwing; NaN
			// and negative marks are then set to 0.
			double newScore = (gameView.getScore() * 10.0) / gameView.getMaxPossibleScore();
			if (Double.isNaN(newScore))
			{
				newScore = 0;
			}

			if (newScore < 0)
			{
				newScore = 0;
			}

			// The mark is formatted with two decimals and replaces #SCORE# in the chosen text.
			String punts = NumberToString.toNumber(newScore, 2);

			String nota = null;

			// The thresholds are checked from the top down, so the first band reached wins;
			// anything below 3 falls to nota_0.
			if (newScore >= 9)
			{
				nota = getResources().getString(R.string.gameOver_nota_9);
			}
			else if (newScore >= 7.5)
			{
				nota = getResources().getString(R.string.gameOver_nota_75);
			}
			else if (newScore >= 6)
			{
				nota = getResources().getString(R.string.gameOver_nota_6);
			}
			else if (newScore >= 5)
			{
				nota = getResources().getString(R.string.gameOver_nota_5);
			}
			else if (newScore >= 4)
			{
				nota = getResources().getString(R.string.gameOver_nota_4);
			}
			else if (newScore >= 3)
			{
				nota = getResources().getString(R.string.gameOver_nota_3);
			}
			else
			{
				nota = getResources().getString(R.string.gameOver_nota_0);
			}

			String caption = getResources().getString(R.string.gameOverTitle);
			nota = StringUtils.substString(nota, "#SCORE#", punts, (byte) 1);
			openComboQuery(REQUEST_GAME_OVER, caption, nota, null, true, false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is always consumed, even on pages where it does nothing, for example the
		// logo page before the game view has finished loading.
		boolean res = true;

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (page == PAGE_MAIN_MENU)
			{
				appParams.exit();
			}
			else if (page == PAGE_GAME)
			{
				// Leaving a game with back stops it, may show an ad popup, and returns to the menu
				// without saving a record.
				gameView.stopGame();
				appParams.showPopup();
				refresh(PAGE_MAIN_MENU);
			}
			else if (page == PAGE_RECORDS)
			{
				refresh(PAGE_MAIN_MENU);
			}
			else if (page == PAGE_LOGO)
			{
				if (gameView.isInitialitzated())
				{
					refresh(PAGE_MAIN_MENU);
				}
			}
			else if (page == PAGE_COMBOBOX)
			{
				refresh(PAGE_MAIN_MENU);
			}
		}
		else
		{
			res = super.onKeyDown(keyCode, event);
		}

		return(res);
	}

	/**
	 * Saves preferences and releases the game view before the activity closes; after this,
	 * gameView is null.
	 */
	@Override
	public void finish()
	{
		saveConfig();
		gameView.dispose();
		gameView = null;

		super.finish();
	}

	@Override
	public void onHandle(AppParams sender, String action, String value)
	{
		// Packs the library callback into a Message so the handler can process it. The "value" key
		// is left out when the value is empty, so readers get null for it.
		Message message = handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("action", action);

		if (StringUtils.isNotEmpty(value))
		{
			bundle.putString("value", value);
		}

		message.setData(bundle);
		handler.sendMessage(message);
	}

	@Override
	public void onRecordHandle(RecordConnector record, String action, String value)
	{
		// Same packing as onHandle, so both libraries share one set of action keys in
		// refresh(Bundle).
		Message message = handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("action", action);

		if (StringUtils.isNotEmpty(value))
		{
			bundle.putString("value", value);
		}

		message.setData(bundle);
		handler.sendMessage(message);
	}

	/**
	 * The library's upgrade and promotion queries always get false, and its popup and reward
	 * events are ignored.
	 */
	@Override
	public boolean needUpgrade()
	{
		return(false);
	}

	@Override
	public boolean upgradeAvailable()
	{
		return(false);
	}

	@Override
	public boolean newPackage(String packageName)
	{
		return(false);
	}

	@Override
	public boolean promoteApp(String packageName)
	{
		return(false);
	}

	@Override
	public void onPopupError(int event)
	{
	}

	@Override
	public void onRewardedVideo(int rewardType)
	{
	}

	@Override
	public void onRewardedStatus(int status)
	{
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// RETURN_NONE is dropped for every request code before the branches below run.
		if (resultCode != RETURN_NONE)
		{
			// The territory editor returns the edited fields. The INDEX default of -1 fails the
			// range check, so a result without an index changes nothing, but the page is still
			// refreshed.
			if (requestCode == REQUEST_TERRITORI)
			{
				if (resultCode == RETURN_ACCEPT)
				{
					String code = data.getStringExtra("CODE");
					String countryCode = data.getStringExtra("COUNTRY_CODE");
					int tipus = data.getIntExtra("TIPUS", 0);
					int index = data.getIntExtra("INDEX", -1);
					int dificultat = data.getIntExtra("DIFFICULTY", 0);
					int continent = data.getIntExtra("CONTINENT", 0);

					if (gameView != null)
					{
						Territori[] territoris	= gameView.getTerritoris();

						if ((index >= 0) && (index < territoris.length))
						{
							territoris[index].setCode(code);
							territoris[index].setCountryCode(countryCode);
							territoris[index].setTipus(tipus);
							territoris[index].setDificultat(dificultat);
							territoris[index].setContinent(continent);

							// The territory's display name is rebuilt for the current language
							// before the whole territory list is saved.
							gameView.initNomTerritoriByLang(territoris[index]);
							gameView.saveTerritoris();
						}
					}

					refresh();
				}
			}
			else if (requestCode == REQUEST_VOTAR)
			{
				if ((resultCode == GOGOLE_PLAY_VOTAR) || (resultCode == GOGOLE_PLAY_JA_HE_VOTAT))
				{
					googlePlayVoted = true;
				}
			}
			else if (requestCode == REQUEST_GAME_OVER)
			{
				// Any result other than RETURN_NONE from the game-over dialog finishes the game.
				finishGame();
			}
			else if (requestCode == REQUEST_GAME_SCORE)
			{
				if (resultCode == RETURN_ACCEPT)
				{
					// An empty name is stored as null. addRecord is then called with addRecords
					// false, so the score is saved without asking for a name again.
					name = data.getStringExtra("NAME");
					int score = data.getIntExtra("SCORE", 0);

					if (StringUtils.isEmpty(name))
					{
						name = null;
					}

					currentGameMode = data.getIntExtra("GAME_MODE", GameView.MODE_TRIAL);
					addRecord(currentGameMode, name, score, false);
				}
			}
			else if (requestCode == REQUEST_START_GAME)
			{
				// The game starts only after the start dialog has been answered.
				gameView.startGame();
			}
		}
	}

	/**
	 * Returns null for modes without a score table, such as learning, practise and flags; every
	 * caller checks for null.
	 */
	public RecordConnector getRecordConnector(int gameMode)
	{
		RecordConnector records = null;

		if (gameMode == GameView.MODE_TRIAL)
		{
			records = recordsTrial;
		}
		else if (gameMode == GameView.MODE_CHAMPIONSHIP)
		{
			records = recordsChampionShip;
		}

		return(records);
	}

	/**
	 * With addRecords true, as finishGame calls it, a null name or "noname" opens the name dialog
	 * instead of saving, and that dialog's result calls back with false. Only a score above the
	 * stored best is submitted and saved: with a best of 300, a new 250 updates the name but
	 * nothing else.
	 */
	private void addRecord(int gameMode, String name, int score, boolean addRecords)
	{
		RecordConnector records = getRecordConnector(gameMode);

		if (records != null)
		{
			if (((name != null) && !name.equals("noname")) || !addRecords)
			{
				records.setName(name);

				if (score > records.getScore())
				{
					records.setScore(score);
					records.onGetRecords("addRecord");
					saveRecord(gameMode);
				}
			}
			else
			{
				// Passes currentGameMode, but openGameScoreActivity replaces it with the game
				// view's own mode.
				openGameScoreActivity(score, currentGameMode);
			}
		}
	}

	/**
	 * Starts a fetch of the table for gameMode; modes without a connector do nothing.
	 */
	private void getRecords(int gameMode)
	{
		RecordConnector records = getRecordConnector(gameMode);

		if (records != null)
		{
			records.onGetRecords("getRecords");
		}
	}

	/**
	 * Opens QueryActivity as a modal message; its result comes back in onActivityResult under
	 * requestCode.
	 */
	private void openComboQuery(int requestCode, String caption, String message, String submessage, boolean acceptVisible, boolean cancelVisible)
	{
		Intent intent = new Intent(activity, QueryActivity.class);

		intent.putExtra("CAPTION", caption);
		intent.putExtra("MESSAGE", message);
		intent.putExtra("SUBMESSAGE", submessage);
		intent.putExtra("SHOW_ACCEPT", acceptVisible);
		intent.putExtra("SHOW_CANCEL", cancelVisible);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Shows the menu first and then stops the game and records the result. Championship and flags
	 * scores are turned into per-mille of the maximum, for example 45 of 60 gives 750; trial keeps
	 * the raw score. With a maximum of 0, the double division gives NaN (cast to 0) or Infinity
	 * (cast to Integer.MAX_VALUE).
	 */
	public void finishGame()
	{
		refresh(PAGE_MAIN_MENU);
		gameView.stop();

		if (gameView.isChampionshipGameMode() || gameView.isTrialGameMode() || gameView.isFlagsGameMode())
		{
			int score = gameView.getScore();
			int maxScore = gameView.getMaxPossibleScore();

			int nota = score;

			if (gameView.isChampionshipGameMode() || gameView.isFlagsGameMode())
			{
				nota = (int) ((1000 * (double) score) / maxScore);
			}

			currentGameMode = gameView.getGameMode();
			// Flags mode has no connector, so addRecord does nothing for it apart from the popup
			// shown next.
			addRecord(currentGameMode, name, nota, true);
			appParams.showPopup();
		}
		else
		{
			appParams.showPopup();
		}
	}

	/**
	 * Applies the stored language index to the default Locale and the resource configuration, so
	 * that later getString calls return that language. setLocale is used from API 17 on; older
	 * versions set the field directly.
	 */
	private void changeIdioma()
	{
		int idioma = appParams.getIntExtra("idioma");
		String lang = StringUtils.toLowerCase(CODI_IDIOMES[idioma]);
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);

		Configuration config = getResources().getConfiguration();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			config.setLocale(locale);
		}
		else
		{
			config.locale = locale;
		}

		getBaseContext().getResources().updateConfiguration(config, null);

		appParams.putExtra("idioma", lang);
		// Persists the preferences right after the switch.
		saveConfig();

		// The territory names are rebuilt only once the game view exists and has finished loading.
		if ((gameView != null) && (gameView.isInitialitzated()))
		{
			gameView.initNomTerritorisByLang();
		}
	}

	/**
	 * The user id is read from recordsTrial only; both connectors are created with the same id in
	 * onCreate. commit writes synchronously.
	 */
	private void saveConfig()
	{
		String idUser = recordsTrial.getIdUser();

		SharedPreferences.Editor e = settings.edit();
		e.putInt(SETTING_IDIOMA, appParams.getIntExtra("idioma"));
		e.putInt(SETTING_CONTADOR_PARTIDES, partides);
		e.putBoolean(SETTING_GOOGLE_PLAY_VOTED, googlePlayVoted);
		e.putString(SETTING_ID_USER, idUser);
		e.putString(SETTING_NAME, name);
		e.commit();
	}

	/**
	 * Only trial and championship have preference keys; the score is cast to int before storing.
	 */
	private void saveRecord(int gameMode)
	{
		SharedPreferences.Editor e = settings.edit();

		if (gameMode == GameView.MODE_TRIAL)
		{
			e.putInt(SETTING_SCORE_TRIAL, (int) recordsTrial.getScore());
		}
		else if (gameMode == GameView.MODE_CHAMPIONSHIP)
		{
			e.putInt(SETTING_SCORE_CHAMPIONSHIP, (int) recordsChampionShip.getScore());
		}

		e.commit();
	}

	/**
	 * Falls back to the store page when the package has no launch intent, or when it is this app
	 * itself.
	 */
	private void openPackage(String packageName)
	{
		Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);

		if (intent == null || getPackageName().equals(packageName))
		{
			intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + packageName));
		}

		startActivity(intent);
	}

	/**
	 * The game view is removed from gameSurface first. A View can have only one parent, so without
	 * this, refreshGame's later addView would throw when the game page is shown again.
	 */
	public void changePage(int page)
	{
		this.page = page;
 	   	int resource_id = -1;

		if (page == PAGE_MAIN_MENU)
		{
			resource_id = R.layout.page_main_menu;
		}
		else if (page == PAGE_LOGO)
		{
			resource_id = R.layout.page_logo;
		}
		else if (page == PAGE_GAME)
		{
			resource_id = R.layout.page_game;
		}
		else if (page == PAGE_RECORDS)
		{
			resource_id = R.layout.page_records;
		}
		else if (page == PAGE_COMBOBOX)
		{
			resource_id = R.layout.page_combobox;
		}

		LinearLayout gameSurface = (LinearLayout)findViewById(R.id.gameSurface);

		if (gameSurface != null)
		{
			gameSurface.removeAllViews();
		}

		surface.removeAllViews();

		if (resource_id != -1)
		{
			// Inflates with attach set to true, so the new layout becomes the only child of
			// surface.
			LayoutInflater.from(activity.getApplicationContext()).inflate(resource_id, surface, true);
		}
	}

	private void openUrl(String url)
	{
		if (url != null)
		{
			String http = StringUtils.copy(url, 5);
			if (!http.equalsIgnoreCase("https"))
			{
				url = "https://" + url;
			}

			Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
			startActivity(intent);
		}
	}

	/**
	 * The gameMode argument is overwritten by the game view's current mode. Nothing opens when
	 * gameView is null or the mode has no score table; the result comes back as
	 * REQUEST_GAME_SCORE.
	 */
	public void openGameScoreActivity(int punts, int gameMode)
	{
		Intent intent = new Intent(activity, GameScoreActivity.class);

		if (gameView != null)
		{
			gameMode = gameView.getGameMode();
			RecordConnector records = getRecordConnector(gameMode);

			if (records != null)
			{
				intent.putExtra("SCORE", punts);
				intent.putExtra("NAME", records.getName());
				intent.putExtra("GAME_MODE", gameMode);
				activity.startActivityForResult(intent, REQUEST_GAME_SCORE);
			}
		}
	}

	public void openVotaGooglePlay()
	{
		Intent intent = new Intent(activity, GooglePlayVoteActivity.class);
		activity.startActivityForResult(intent, REQUEST_VOTAR);
	}

	private void shareToSocialApps()
	{
		// Fills the #LINK# and #APP_NAME# placeholders of the share text before handing it to
		// AppUtils.
		String text = getResources().getString(R.string.share);
		text = StringUtils.substString(text, "#LINK#", GOOGLE_PLAY, (byte) 1, 0, true);
		text = StringUtils.substString(text, "#APP_NAME#", getResources().getString(R.string.app_name), (byte) 1, 0, true);
		AppUtils.shareToSocialApps(this, getResources().getString(R.string.app_name), text);
	}

	/**
	 * Looks up a string resource by name; returns null when no string with that name exists
	 * (identifier 0).
	 */
	public String getStringResource(String codi)
	{
		String res = null;
		int id = activity.getResources().getIdentifier(codi, "string", activity.getPackageName());

		if (id != 0)
		{
			res = activity.getResources().getString(id);
		}

		return(res);
	}

	public String getCountry()
	{
		return(appParams.getCountry());
	}

	/**
	 * Uses the table for 0 to 199 dp and computes anything else the same way. For example, 250 dp
	 * at density 2.0 gives (int)(500.5) = 500.
	 */
	public int getPixels(int dps)
	{
		int res;

		if ((dps >= 0) && (dps < MAX_SIZES))
		{
			res = sizeInPx[dps];
		}
		else
		{
			res = (int) (dps * SCALE + 0.5f);
		}

		return(res);
	}

	/**
	 * The bottom panel is re-inflated and its listeners re-bound on every refresh of the menu,
	 * records and combo pages.
	 */
	private void refreshBottomPanel()
	{
		LinearLayout bottom_surface = (LinearLayout)findViewById(R.id.bottom_surface);

		if (bottom_surface != null)
		{
			bottom_surface.removeAllViews();
			LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.bottom_panel, bottom_surface, true);

			ImageView btnEditMode = (ImageView)findViewById(R.id.btnEditMode);
			LinearLayout editModeLayout = (LinearLayout)findViewById(R.id.editModeLayout);

			if ((btnEditMode != null) && (editModeLayout != null))
			{
				// The map editor entry and the ad-info button appear only when the library reports
				// debug mode.
				if (appParams.isDebug())
				{
					editModeLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					editModeLayout.setVisibility(View.GONE);
				}

				btnEditMode.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The map editor opens the game page in learning mode at the easiest
						// difficulty.
						gameView.setEditMode(true);
						gameView.setGameMode(GameView.MODE_LEARNING, Territori.DIFICULTAT_MOLT_FACIL);
						refresh(PAGE_GAME);
					}
				});
			}

			ImageView btnRecords = (ImageView)findViewById(R.id.btnRecords);

			if (btnRecords != null)
			{
				btnRecords.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Ignored while the records page is already open. The tab follows the
						// game's mode only for scored modes; otherwise the last tab is kept. The
						// fetch starts before the page is drawn, so refreshRecords can show its
						// progress state while the connector is busy.
						if (page != PAGE_RECORDS)
						{
							if ((gameView != null) && (gameView.isTrialGameMode() || gameView.isChampionshipGameMode() || gameView.isFlagsGameMode()))
							{
								currentGameMode = gameView.getGameMode();
							}

							getRecords(currentGameMode);

							refresh(PAGE_RECORDS);
						}
					}
				});
			}

			ImageView btnLanguage = (ImageView)findViewById(R.id.btnLanguage);

			if (btnLanguage != null)
			{
				// Shows the flag image of the stored language index; unknown values show the
				// English one.
				int idioma = appParams.getIntExtra("idioma");

				if (idioma == IDIOMA_CATALA)
				{
					btnLanguage.setImageResource(R.drawable.boto_idioma_ca);
				}
				else if (idioma == IDIOMA_ESPANYOL)
				{
					btnLanguage.setImageResource(R.drawable.boto_idioma_es);
				}
				else if (idioma == IDIOMA_ANGLES)
				{
					btnLanguage.setImageResource(R.drawable.boto_idioma_en);
				}
				else if (idioma == IDIOMA_ITALIA)
				{
					btnLanguage.setImageResource(R.drawable.boto_idioma_it);
				}
				else if (idioma == IDIOMA_FRANCES)
				{
					btnLanguage.setImageResource(R.drawable.boto_idioma_fr);
				}
				else if (idioma == IDIOMA_PORTUGUES)
				{
					btnLanguage.setImageResource(R.drawable.boto_idioma_pt);
				}
				else if (idioma == IDIOMA_ALEMANY)
				{
					btnLanguage.setImageResource(R.drawable.boto_idioma_de);
				}
				else if (idioma == IDIOMA_RUS)
				{
					btnLanguage.setImageResource(R.drawable.boto_idioma_ru);
				}
				else
				{
					btnLanguage.setImageResource(R.drawable.boto_idioma_en);
				}

				btnLanguage.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Option positions are the IDIOMA_ indexes. The null entries at 5 and 7
						// are skipped by refreshComboBox, so those two languages are not offered
						// in this list.
						String options[] = new String[]
						{
							  getResources().getString(R.string.idioma_catala)
							, getResources().getString(R.string.idioma_espanyol)
							, getResources().getString(R.string.idioma_english)
							, getResources().getString(R.string.idioma_italiano)
							, getResources().getString(R.string.idioma_français)
							,	null
							, getResources().getString(R.string.idioma_portugues)
							,	null
						};

						// These fields hand the list to refreshComboBox, which stores the chosen
						// index under comboTema.
						comboTema = "idioma";
						comboOptions = options;
						comboTitle = getResources().getString(R.string.idioma);
						refresh(PAGE_COMBOBOX);
					}
				});
			}

			ImageView btnShare = (ImageView)findViewById(R.id.btnShare);

			if (btnShare != null)
			{
				btnShare.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						shareToSocialApps();
					}
				});
			}

			ImageView btnFacebook = (ImageView)findViewById(R.id.btnFacebook);

			if (btnFacebook != null)
			{
				btnFacebook.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						openUrl(NOTYX_FACEBOOK);
					}
				});
			}

			ImageView btnPubliInfo = (ImageView)findViewById(R.id.btnPubliInfo);
			LinearLayout publiInfoLayout = (LinearLayout)findViewById(R.id.publiInfoLayout);

			if ((btnPubliInfo != null) && (publiInfoLayout != null))
			{
				// Hidden by default and shown only in debug mode.
				publiInfoLayout.setVisibility(View.GONE);

				if (appParams.isDebug())
				{
					publiInfoLayout.setVisibility(View.VISIBLE);
				}

				btnPubliInfo.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						appParams.showVariables();
					}
				});
			}
		}
	}

	/**
	 * Turns a main-menu row into a button using raw touch events. The highlight shows on down and
	 * follows the finger while it moves. On a release inside the view, the chosen mode starts.
	 * Returning true keeps MOVE and UP events coming after DOWN.
	 */
	public void refreshMainButton(LinearLayout button, int gameMode, int difficulty)
	{
		if (button != null)
		{
			button.setBackgroundResource(0);
			button.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View view, MotionEvent event)
				{
					float x = event.getX();
					float y = event.getY();

					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						button.setBackgroundResource(R.drawable.grid_border_rodo);
					}
					else if(event.getAction() == MotionEvent.ACTION_UP)
					{
						if ((x >= 0) && (y >= 0) && (x < view.getWidth()) && (y < view.getHeight()))
						{
							gameView.setEditMode(false);
							gameView.setGameMode(gameMode, Territori.DIFICULTAT_MOLT_FACIL);
							refresh(PAGE_GAME);

							String title = null;
							String message = null;

							// Learning has no title, so the game starts at once. The other modes
							// first show a query whose result, REQUEST_START_GAME, starts the
							// game.
							if (gameMode == GameView.MODE_LEARNING)
							{
								// learning mode starts without a query
			 				}
							else if (gameMode == GameView.MODE_PRACTISE)
							{
								title = getResources().getString(R.string.modePractice);
								message = getResources().getString(R.string.messagePractice);
							}
							else if (gameMode == GameView.MODE_TRIAL)
							{
								title = getResources().getString(R.string.modeTrial);
								message = getResources().getString(R.string.messageTrial);
							}
							else if (gameMode == GameView.MODE_CHAMPIONSHIP)
							{
								title = getResources().getString(R.string.modeChampionship);
								message = getResources().getString(R.string.messageChampionship);
							}
							else if (gameMode == GameView.MODE_FLAGS)
							{
								title = getResources().getString(R.string.modeFlags);
								message = getResources().getString(R.string.messageFlags);
							}

							if (StringUtils.isNotEmpty(title))
							{
								message = StringUtils.substString(message, "#NUM_PREGUNTES#", NumberToString.toString(gameView.getNumPreguntesNivell()));
								// The start time is divided by 60 for #NUM_MINUTES#; for example,
								// 300 gives 5.
								message = StringUtils.substString(message, "#NUM_MINUTES#", NumberToString.toString(gameView.getStartTime() / 60));

								openComboQuery(REQUEST_START_GAME, title, message, null, true, false);
							}
							else
							{
								gameView.startGame();
							}
						}
					}
					else if(event.getAction() == MotionEvent.ACTION_MOVE)
					{
						if ((x >= 0) && (y >= 0) && (x < view.getWidth()) && (y < view.getHeight()))
						{
							button.setBackgroundResource(R.drawable.grid_border_rodo);
						}
						else
						{
							button.setBackgroundResource(0);
						}
					}

					return(true);
				}
			});
		}
	}

	/**
	 * Adds one line to the records list. Entries with no user id, or with more points than the
	 * mode allows (500 for trial, 1000 otherwise), are skipped. The player's own entry gets a
	 * highlight colour, and the other lines alternate between two greys by position.
	 */
	private void refreshRecord(LinearLayout recordSurface, RecordConnector records, Record record, int posicio)
	{
		int punts = 1000;

		if (currentGameMode == GameView.MODE_TRIAL)
		{
			punts = 500;
		}

		if ((record != null) && (record.getIdUser() != null) && (record.getPunts() <= punts))
		{
			final int[] COLORS = {Color.argb(170, 237, 237, 237), Color.argb(170, 248, 248, 248)};

			LayoutInflater.from(getApplicationContext()).inflate(R.layout.record_line, recordSurface, true);
			LinearLayout lineSurface = (LinearLayout)findViewById(R.id.lineSurface);

			if (lineSurface != null)
			{
				if (records.isMyRecord(record))
				{
					lineSurface.setBackgroundColor(Color.argb(85, 154 ,206, 189));
				}
				else
				{
					lineSurface.setBackgroundColor(COLORS[posicio % 2]);
				}

				// clear the id so the next inflated line is found by findViewById
				lineSurface.setId(0);
			}

			// Positions from RecordConnector.MAX_RECORDS on show "+20"; the others show a 1-based
			// rank, so position 0 shows "#1".
			TextView idRecord = (TextView)findViewById(R.id.idRecord);

			if (idRecord != null)
			{
				if (posicio >= RecordConnector.MAX_RECORDS)
				{
					idRecord.setText("+20");
				}
				else
				{
					idRecord.setText("#" + NumberToString.toString(posicio + 1));
				}

				idRecord.setId(0);
			}

			TextView nomRecord = (TextView)findViewById(R.id.nomRecord);

			if (nomRecord != null)
			{
				nomRecord.setText(record.getNom());
				nomRecord.setId(0);
			}

			TextView scoreRecord = (TextView)findViewById(R.id.scoreRecord);
			if (scoreRecord != null)
			{
				int punts_int = (int) record.getPunts();
				String punts_str = NumberToString.toNumber(punts_int, 0);

				// Championship and flags scores are stored per mille and shown out of 10, so 750
				// shows as 7.50.
				if ((currentGameMode == GameView.MODE_CHAMPIONSHIP) || (currentGameMode == GameView.MODE_FLAGS))
				{
					punts_str = NumberToString.toNumber(punts_int / 100.0, 2);
				}

				scoreRecord.setText(punts_str);
				scoreRecord.setId(0);
			}
		}
	}

	/**
	 * Draws the records page. The tab of the current mode gets the normal background, and each tab
	 * click switches mode, refetches and redraws. The list shows a spinner while busy, one error
	 * line on error, and the rows or an empty message when ok. In any other status both surfaces
	 * keep their previous visibility.
	 */
	private void refreshRecords()
	{
		refreshBottomPanel();
		TextView recordsTitle = (TextView)findViewById(R.id.recordsTitle);

		if (recordsTitle != null)
		{
			recordsTitle.setText(getResources().getString(R.string.recordsTitle));
		}

		LinearLayout btnTrial = (LinearLayout)findViewById(R.id.btnTrial);

		if (btnTrial != null)
		{
			if (currentGameMode == GameView.MODE_TRIAL)
			{
				btnTrial.setBackgroundResource(R.drawable.tab_normal);
			}
			else
			{
				btnTrial.setBackgroundResource(R.drawable.tab_disabled);
			}

			btnTrial.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					currentGameMode = GameView.MODE_TRIAL;
					getRecords(currentGameMode);
					refresh();
				}
			});
		}

		LinearLayout btnChampionShip = (LinearLayout)findViewById(R.id.btnChampionShip);

		if (btnChampionShip != null)
		{
			if (currentGameMode == GameView.MODE_CHAMPIONSHIP)
			{
				btnChampionShip.setBackgroundResource(R.drawable.tab_normal);
			}
			else
			{
				btnChampionShip.setBackgroundResource(R.drawable.tab_disabled);
			}

			btnChampionShip.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					currentGameMode = GameView.MODE_CHAMPIONSHIP;
					getRecords(currentGameMode);
					refresh();
				}
			});
		}

		LinearLayout btnFlags = (LinearLayout)findViewById(R.id.btnFlags);

		if (btnFlags != null)
		{
			// The flags tab is bound like the others but is always hidden here.
			btnFlags.setVisibility(View.GONE);

			if (currentGameMode == GameView.MODE_FLAGS)
			{
				btnFlags.setBackgroundResource(R.drawable.tab_normal);
			}
			else
			{
				btnFlags.setBackgroundResource(R.drawable.tab_disabled);
			}

			btnFlags.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					currentGameMode = GameView.MODE_FLAGS;
					getRecords(currentGameMode);
					refresh();
				}
			});
		}

		RecordConnector records = getRecordConnector(currentGameMode);

		if (records != null)
		{
			LinearLayout recordSurface = (LinearLayout)findViewById(R.id.recordSurface);
			LinearLayout progressSurface = (LinearLayout)findViewById(R.id.progressSurface);

			if ((recordSurface != null) && (progressSurface != null))
			{
				recordSurface.removeAllViews();

				if (records.isStatusBusy())
				{
					progressSurface.setVisibility(View.VISIBLE);
					recordSurface.setVisibility(View.GONE);
				}
				else if (records.isStatusError())
				{
					progressSurface.setVisibility(View.GONE);
					recordSurface.setVisibility(View.VISIBLE);

					LayoutInflater.from(getApplicationContext()).inflate(R.layout.record_line, recordSurface, true);

					TextView nomRecord = (TextView)findViewById(R.id.nomRecord);

					if (nomRecord != null)
					{
						nomRecord.setText(getResources().getString(R.string.recordListError));
						nomRecord.setId(0);
					}
				}
				else if (records.isStatusOk())
				{
					progressSurface.setVisibility(View.GONE);
					recordSurface.setVisibility(View.VISIBLE);

					if (records.getNumRecords() == 0)
					{
						LayoutInflater.from(getApplicationContext()).inflate(R.layout.record_line, recordSurface, true);
						TextView nomRecord = (TextView)findViewById(R.id.nomRecord);

						if (nomRecord != null)
						{
							nomRecord.setText(getResources().getString(R.string.recordListEmpty));
							nomRecord.setId(0);
						}
					}
					else
					{
						// getNumRecords is read again on every pass, so the loop follows the
						// connector's current count.
						for (int cont = 0; cont < records.getNumRecords(); cont++)
						{
							refreshRecord(recordSurface, records, records.getRecord(cont), cont);
						}
					}
				}
			}
		}
	}

	/**
	 * Fills the option list set up by the language button. Each inflated row has its ids cleared
	 * so the next row's views can be found, and the row matching the stored index is tinted.
	 */
	private void refreshComboBox()
	{
		refreshBottomPanel();
		TextView eTitle = (TextView)findViewById(R.id.eTitle);

		if (eTitle != null)
		{
			eTitle.setText(StringUtils.toUpperCase(comboTitle));
		}

		int comboSelected = appParams.getIntExtra(comboTema);
		LinearLayout comboSurface = (LinearLayout)findViewById(R.id.comboSurface);

		if (comboSurface != null)
		{
			comboSurface.removeAllViews();

			for (int cont1 = 0; cont1 < comboOptions.length; cont1++)
			{
				final int index = cont1;

				if (comboOptions[cont1] != null)
				{
					LayoutInflater.from(getApplicationContext()).inflate(R.layout.combobox_option, comboSurface, true);
					TextView layoutOptionText = (TextView)findViewById(R.id.layoutOptionText);

					if (layoutOptionText != null)
					{
						layoutOptionText.setText(comboOptions[cont1]);
						layoutOptionText.setId(0);
					}

					LinearLayout layoutOption = (LinearLayout)findViewById(R.id.layoutOption);

					if (layoutOption != null)
					{
						if (cont1 == comboSelected)
						{
							layoutOption.setBackgroundColor(Color.parseColor("#559acebd"));
						}

						// The empty click listener makes the row clickable. A clickable view
						// consumes ACTION_DOWN, so it goes on receiving MOVE and UP even though
						// onTouch returns false.
						layoutOption.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
							}
						});

						layoutOption.setOnTouchListener(new View.OnTouchListener()
						{
							@Override
							public boolean onTouch(View view, MotionEvent event)
							{
								int action = event.getAction();
								int posX = (int) event.getX();
								int posY = (int) event.getY();

								if(action == MotionEvent.ACTION_DOWN)
								{
									view.setBackgroundColor(Color.parseColor("#9acebd"));
									comboPosX = posX;
									comboPosY = posY;
								}
								else if (action == MotionEvent.ACTION_UP)
								{
									if (index == comboSelected)
									{
										view.setBackgroundColor(Color.parseColor("#559acebd"));
									}
									else
									{
										view.setBackgroundColor(Color.parseColor("#ffffff"));
									}

									// A choice counts only if the finger lifts within 40 px of the
									// down point on both axes and the gesture was not cancelled.
									// For example, down at (10,10) and up at (30,45) selects; a
									// move to 50 px away sets the positions to -1, and the release
									// then selects nothing.
									if ((Math.abs(posX - comboPosX) < 40) &&
										(Math.abs(posY - comboPosY) < 40) &&
										(comboPosX != -1) && (comboPosY != -1))
									{
										if (comboTema.equalsIgnoreCase("idioma"))
										{
											// Both branches store the index; the language case
											// also applies the new locale before returning to the
											// menu.
											appParams.putExtra(comboTema, index);
											changeIdioma();
										}
										else
										{
											appParams.putExtra(comboTema, index);
										}

										refresh(PAGE_MAIN_MENU);
									}

									comboPosX = -1;
									comboPosY = -1;
								}
								else if(action == MotionEvent.ACTION_MOVE)
								{
									if ((Math.abs(posX - comboPosX) >= 40) || (Math.abs(posY - comboPosY) >= 40))
									{
										view.setBackgroundColor(Color.parseColor("#ffffff"));
										comboPosX = -1;
										comboPosY = -1;
									}
								}
								else
								{
									// Any other action, such as a cancel, restores the row's
									// normal or selected colour.
									if (index == comboSelected)
									{
										view.setBackgroundColor(Color.parseColor("#559acebd"));
									}
									else
									{
										view.setBackgroundColor(Color.parseColor("#ffffff"));
									}
								}

								return(false);
							}
						});

						layoutOption.setId(0);
					}
				}
			}
		}
	}

	/**
	 * Sizes the menu images from half the display width. A width of 1080 gives 540; the statue is
	 * 297 wide and 623 high (297 * 2.1 = 623.7), the faces are 243 high and the bridge is 307
	 * high.
	 */
	private void refreshMainMenu()
	{
		refreshBottomPanel();

		LinearLayout mainSurface = (LinearLayout)findViewById(R.id.mainSurface);

		if (mainSurface != null)
		{
			Display display	= getWindowManager().getDefaultDisplay();
			int width		= display.getWidth();
			int btnWidth = width/2;
			int btnWidthEstatua = (int)(btnWidth * 0.55);

			TextView textLearning = (TextView)findViewById(R.id.textLearning);
			TextView textTrial = (TextView)findViewById(R.id.textTrial);
			TextView textChampionship = (TextView)findViewById(R.id.textChampionship);

			if ((textLearning != null) && (textTrial != null) && (textChampionship!= null))
			{
				textLearning.setText(getResources().getString(R.string.modeLearning));
				textTrial.setText(getResources().getString(R.string.modeTrial));
				textChampionship.setText(getResources().getString(R.string.modeChampionship));
			}

			ImageView imgEstatua = (ImageView)findViewById(R.id.imgEstatua);
			ImageView imgCares = (ImageView)findViewById(R.id.imgCares);
			ImageView imgPont = (ImageView)findViewById(R.id.imgPont);

			if ((imgEstatua != null) && (imgCares != null) && (imgPont != null))
			{
				imgEstatua.getLayoutParams().width	= btnWidthEstatua;
				imgCares.getLayoutParams().width	= btnWidth;
				imgPont.getLayoutParams().width		= btnWidth;

				imgEstatua.getLayoutParams().height	= (int)(btnWidthEstatua * 2.1);
				imgCares.getLayoutParams().height	= (int)(btnWidth * 0.45);
				imgPont.getLayoutParams().height	= (int)(btnWidth * 0.57);
			}
		}

		LinearLayout btnLearning = (LinearLayout)findViewById(R.id.btnLearning);
		LinearLayout btnTrial = (LinearLayout)findViewById(R.id.btnTrial);
		LinearLayout btnChampionship = (LinearLayout)findViewById(R.id.btnChampionship);

		refreshMainButton(btnLearning, GameView.MODE_LEARNING, Territori.DIFICULTAT_MOLT_FACIL);
		refreshMainButton(btnTrial, GameView.MODE_TRIAL, Territori.DIFICULTAT_MOLT_FACIL);
		refreshMainButton(btnChampionship, GameView.MODE_CHAMPIONSHIP, Territori.DIFICULTAT_MOLT_FACIL);
	}

	/**
	 * The first call starts a zoom from nothing to full size around the centre over 1500 ms and
	 * sets ZOMING, so later progress refreshes do not restart it. The end listener waits 800 ms,
	 * marks the logo done, and opens the menu if loading has finished; otherwise the check at the
	 * end of a later refresh does it.
	 */
	private void refreshLogo()
	{
		if (logoNotyxStatus == LOGO_WAITING_START)
		{
			ImageView imLogoNotyx = (ImageView)findViewById(R.id.imLogoNotyx);
			ScaleAnimation scale = new ScaleAnimation((float)0, (float)1, (float)0, (float)1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scale.setDuration(1500);

			scale.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					try
					{
						Thread.sleep(800);
					}
					catch (InterruptedException e)
					{
					}

					logoNotyxStatus = LOGO_COMPLITED;

					if (MainActivity.this.gameView.isInitialitzated())
					{
						refresh(PAGE_MAIN_MENU);
					}
				}
			});

			AnimationSet animSet = new AnimationSet(true);
			animSet.setFillEnabled(true);
			animSet.addAnimation(scale);

			if (imLogoNotyx != null)
			{
				imLogoNotyx.startAnimation(animSet);
			}

			logoNotyxStatus = LOGO_ZOMING;
		}

		TextView tvPercent = (TextView)findViewById(R.id.tvPercent);
		if (tvPercent != null)
		{
			float percent = gameView.getPercent();

			// Shows the loading percentage from the game view with two decimals.
			tvPercent.setText("Loading... (" + NumberToString.toNumber(percent, 2) + " %)");
		}

		if (gameView.isInitialitzated() && logoNotyxStatus == LOGO_COMPLITED)
		{
			refresh(PAGE_MAIN_MENU);
		}
	}

	/**
	 * Fits text on one line. The starting size is the view's tag read as dp, with maxSize as the
	 * fallback handed to StringToNumber, converted to pixels. It then shrinks one pixel at a time
	 * until the measured width is below maxWidth, stopping at 5 px. With no tag, maxSize 20 at
	 * density 2.0 starts at 40 px.
	 */
	public void setText(TextView textView, String text, int maxSize, int maxWidth)
	{
		if ((textView != null) && (text != null))
		{
			int textSizeInPx = getPixels(StringToNumber.intValue((String)textView.getTag(), maxSize));

			Paint paint = new Paint();
			paint.setTextSize(textSizeInPx);
			float longitudText = paint.measureText(text);

			while ((longitudText >= maxWidth) && (textSizeInPx > 5))
			{
				textSizeInPx--;
				paint.setTextSize(textSizeInPx);
				longitudText = paint.measureText(text);
			}

			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInPx);
			textView.setText(text);
		}
	}

	/**
	 * Sizes an answer button and binds its touch handling only when the answer has text; empty
	 * answers get no listener. A correct release scores, shows the ok background and moves to the
	 * next question. A wrong one shows the error background and removes the listener, so that
	 * answer cannot be tried again.
	 */
	public void refreshRespostaButton(final int numResposta, final Pregunta pregunta, final LinearLayout button, final int index, int width, int height, boolean correcte)
	{
		if (button != null)
		{
			button.getLayoutParams().width = width;
			button.getLayoutParams().height = height;

			if (correcte)
			{
				button.setBackgroundResource(R.drawable.boto_normal);
				button.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View view, MotionEvent event)
					{
						float x = event.getX();
						float y = event.getY();

						if(event.getAction() == MotionEvent.ACTION_DOWN)
						{
							button.setBackgroundResource(R.drawable.boto_pressed);
						}
						else if(event.getAction() == MotionEvent.ACTION_UP)
						{
							if ((x >= 0) && (y >= 0) && (x < view.getWidth()) && (y < view.getHeight()))
							{
								if (pregunta.isCorrecte(index))
								{
									button.setBackgroundResource(R.drawable.boto_ok);
									gameView.addScore(pregunta);
									gameView.nextPregunta();
								}
								else
								{
									button.setBackgroundResource(R.drawable.boto_error);
									button.setOnTouchListener(null);
								}
							}
						}
						else if(event.getAction() == MotionEvent.ACTION_MOVE)
						{
							if ((x >= 0) && (y >= 0) && (x < view.getWidth()) && (y < view.getHeight()))
							{
								button.setBackgroundResource(R.drawable.boto_pressed);
							}
							else
							{
								button.setBackgroundResource(R.drawable.boto_normal);
							}
						}

						return(true);
					}
				});
			}
			else
			{
				button.setBackgroundResource(R.drawable.boto_normal);
				button.setOnTouchListener(null);
			}
		}
	}

	/**
	 * Lays out the question and up to four answers from the surface width: two answers per row
	 * with a 2 dp gap. At 1080 px and density 2.0, each answer is 538 wide and 113 high (538 * 39
	 * / 185), the question is 248 high (1080 * 92 / 400), and its text is 62 px.
	 */
	public void refreshPregunta(Pregunta pregunta)
	{
		LinearLayout respostesSurface = (LinearLayout)findViewById(R.id.respostesSurface);

		if ((pregunta != null) && (respostesSurface != null))
		{
			respostesSurface.setVisibility(View.VISIBLE);

			final int separacioH_BotoPregunta = 2;

			LinearLayout btnResposta1 = (LinearLayout)findViewById(R.id.btnResposta1);
			LinearLayout btnResposta2 = (LinearLayout)findViewById(R.id.btnResposta2);
			LinearLayout btnResposta3 = (LinearLayout)findViewById(R.id.btnResposta3);
			LinearLayout btnResposta4 = (LinearLayout)findViewById(R.id.btnResposta4);

			int widhtBotoPregunta = surface.getWidth();
			int widthBotoResposta = (surface.getWidth() - getPixels(separacioH_BotoPregunta)) / 2;
			int widthTextResposta = widthBotoResposta;

			int heightBotoResposta = widthBotoResposta * 39 / 185;
			int heightBotoPregunta = widhtBotoPregunta * 92 / 400;

			int heightTextPregunta = heightBotoPregunta / 4;

			if (btnResposta1 != null)
			{
				// The text width leaves room for the first button's padding plus 10 px; all four
				// answers use it.
				widthTextResposta = widthTextResposta - btnResposta1.getPaddingLeft() - btnResposta1.getPaddingRight() - 10;
			}

			refreshRespostaButton(0, pregunta, btnResposta1,  0, widthBotoResposta, heightBotoResposta, StringUtils.isNotEmpty(pregunta.getResposta(0)));
			refreshRespostaButton(1, pregunta, btnResposta2,  1, widthBotoResposta, heightBotoResposta, StringUtils.isNotEmpty(pregunta.getResposta(1)));
			refreshRespostaButton(2, pregunta, btnResposta3,  2, widthBotoResposta, heightBotoResposta, StringUtils.isNotEmpty(pregunta.getResposta(2)));
			refreshRespostaButton(3, pregunta, btnResposta4,  3, widthBotoResposta, heightBotoResposta, StringUtils.isNotEmpty(pregunta.getResposta(3)));

			TextView tvPregunta = (TextView)findViewById(R.id.tvPregunta);
			TextView tvResposta1 = (TextView)findViewById(R.id.tvResposta1);
			TextView tvResposta2 = (TextView)findViewById(R.id.tvResposta2);
			TextView tvResposta3 = (TextView)findViewById(R.id.tvResposta3);
			TextView tvResposta4 = (TextView)findViewById(R.id.tvResposta4);

			if (tvPregunta != null)
			{
				tvPregunta.getLayoutParams().height = heightBotoPregunta;
				tvPregunta.setTextSize(TypedValue.COMPLEX_UNIT_PX, heightTextPregunta);
				tvPregunta.setText(pregunta.getPregunta());
				tvPregunta.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						gameView.focus();
					}
				});
			}

			setText(tvResposta1, pregunta.getResposta(0), 20, widthTextResposta);
			setText(tvResposta2, pregunta.getResposta(1), 20, widthTextResposta);
			setText(tvResposta3, pregunta.getResposta(2), 20, widthTextResposta);
			setText(tvResposta4, pregunta.getResposta(3), 20, widthTextResposta);
		}
		else if (respostesSurface != null)
		{
			// With no question, the answer area is hidden.
			respostesSurface.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets up the game page. The answer area is hidden until a REFRESH_PREGUNTA action draws a
	 * question. In edit mode, the toolbar shows one of four sets: creating, editing the centre,
	 * editing a territory, or idle, where the selection tools appear only when a territory is
	 * focused.
	 */
	private void refreshGame(boolean addSurfaceToView)
	{
		LinearLayout respostesSurface = (LinearLayout)findViewById(R.id.respostesSurface);

		if (respostesSurface != null)
		{
			respostesSurface.setVisibility(View.GONE);
		}

		LinearLayout editButtons = (LinearLayout) findViewById(R.id.editButtons);

		if (editButtons != null)
		{
			editButtons.setVisibility(View.VISIBLE);
		}

		Button btnInfo = (Button) findViewById(R.id.btnInfo);
		Button btnNew = (Button) findViewById(R.id.btnNew);
		Button btnDelete = (Button) findViewById(R.id.btnDelete);
		Button btnOk = (Button) findViewById(R.id.btnOk);
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		Button btnChange = (Button) findViewById(R.id.btnChange);
		Button btnAdd = (Button) findViewById(R.id.btnAdd);
		Button btnSub = (Button) findViewById(R.id.btnSub);
		Button btnToBack = (Button) findViewById(R.id.btnToBack);
		Button btnToFront = (Button) findViewById(R.id.btnToFront);
		Button btnCenter = (Button) findViewById(R.id.btnCenter);
		Button btnColor = (Button) findViewById(R.id.btnColor);

		boolean editMode = gameView.isEditMode();

		// Only these four buttons are null-checked; the other eight are used without a check in
		// the edit branch.
		if ((btnInfo != null) && (btnNew != null) && (btnOk != null) && (btnCancel != null))
		{
			if (editMode)
			{
				btnNew.setVisibility(View.VISIBLE);

				if (gameView.isCreatingTerritori())
				{
					btnOk.setVisibility(View.VISIBLE);
					btnCancel.setVisibility(View.VISIBLE);

					btnNew.setVisibility(View.GONE);
					btnChange.setVisibility(View.GONE);
					btnDelete.setVisibility(View.GONE);
					btnInfo.setVisibility(View.GONE);
					btnToFront.setVisibility(View.GONE);
					btnToBack.setVisibility(View.GONE);
					btnCenter.setVisibility(View.GONE);
					btnColor.setVisibility(View.GONE);
				}
				else if (gameView.isEditingCenter())
				{
					btnOk.setVisibility(View.VISIBLE);
					btnCancel.setVisibility(View.VISIBLE);
					btnAdd.setVisibility(View.GONE);
					btnSub.setVisibility(View.GONE);

					btnNew.setVisibility(View.GONE);
					btnChange.setVisibility(View.GONE);
					btnDelete.setVisibility(View.GONE);
					btnInfo.setVisibility(View.GONE);
					btnToFront.setVisibility(View.GONE);
					btnToBack.setVisibility(View.GONE);
					btnCenter.setVisibility(View.GONE);
					btnColor.setVisibility(View.GONE);
				}
				else if (gameView.isEditingTerritori())
				{
					btnOk.setVisibility(View.VISIBLE);
					btnCancel.setVisibility(View.VISIBLE);
					btnAdd.setVisibility(View.VISIBLE);
					btnSub.setVisibility(View.VISIBLE);

					btnNew.setVisibility(View.GONE);
					btnChange.setVisibility(View.GONE);
					btnDelete.setVisibility(View.GONE);
					btnInfo.setVisibility(View.GONE);
					btnToFront.setVisibility(View.GONE);
					btnToBack.setVisibility(View.GONE);
					btnCenter.setVisibility(View.GONE);
					btnColor.setVisibility(View.GONE);
				}
				else
				{
					btnOk.setVisibility(View.GONE);
					btnCancel.setVisibility(View.GONE);
					btnAdd.setVisibility(View.GONE);
					btnSub.setVisibility(View.GONE);
					btnNew.setVisibility(View.VISIBLE);

					if (gameView.isFocusedTerritori())
					{
						btnInfo.setVisibility(View.VISIBLE);
						btnChange.setVisibility(View.VISIBLE);
						btnDelete.setVisibility(View.VISIBLE);
						btnToFront.setVisibility(View.VISIBLE);
						btnToBack.setVisibility(View.VISIBLE);
						btnCenter.setVisibility(View.VISIBLE);

						if (gameView.canChangeColor())
						{
							btnColor.setVisibility(View.VISIBLE);
						}
						else
						{
							btnColor.setVisibility(View.GONE);
						}
					}
					else
					{
						btnInfo.setVisibility(View.GONE);
						btnChange.setVisibility(View.GONE);
						btnDelete.setVisibility(View.GONE);
						btnToFront.setVisibility(View.GONE);
						btnToBack.setVisibility(View.GONE);
						btnCenter.setVisibility(View.GONE);
						btnColor.setVisibility(View.GONE);
					}
				}

				btnInfo.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Territori territori = gameView.getTerritori();

						if (territori != null)
						{
							// Opens the territory editor with the territory's fields; the result
							// is written back under REQUEST_TERRITORI using the same INDEX.
							Intent intent = new Intent(MainActivity.this.activity, TerritoriInfoActivity.class);
							intent.putExtra("INDEX", gameView.searchTerritoriIndex(territori));
							intent.putExtra("CODE", territori.getCode());
							intent.putExtra("COUNTRY_CODE", territori.getCountryCode());
							intent.putExtra("NAME", territori.getNom());
							intent.putExtra("TIPUS", territori.getTipus());
							intent.putExtra("COUNTRY", territori.getPais());
							intent.putExtra("CAPITAL", territori.getCapital());
							intent.putExtra("CIUTATS", territori.getCiutats());
							intent.putExtra("DIFFICULTY", territori.getDificultat());
							intent.putExtra("CONTINENT", territori.getContinent());
							intent.putExtra("COLOR", territori.getColor());
							activity.startActivityForResult(intent, REQUEST_TERRITORI);
						}
					}
				});

				btnNew.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						gameView.newTerritori();
						refresh();
					}
				});

				btnChange.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						gameView.editTerritori();
						refresh();
					}
				});

				btnDelete.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// A deletion is saved to storage immediately, with no confirmation step.
						gameView.deleteTerritori();
						gameView.saveTerritoris();
						refresh();
					}
				});

				btnAdd.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						gameView.insertPoint();
					}
				});

				btnSub.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						gameView.deleteFocusedPoint();
					}
				});

				btnOk.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						gameView.saveTerritori();
						refresh();
					}
				});

				btnCancel.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Cancel undoes whichever edit state is active, checked in the same order
						// as the toolbar states.
						if (gameView.isCreatingTerritori())
						{
							gameView.cancelNewTerritori();
						}
						else if (gameView.isEditingTerritori())
						{
							gameView.cancelEditTerritori();
						}
						else if (gameView.isEditingCenter())
						{
							gameView.cancelEditCenter();
						}

						refresh();
					}
				});

				btnToFront.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						gameView.moveToFront();
						refresh();
					}
				});

				btnToBack.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						gameView.moveToBack();
						refresh();
					}
				});

				btnCenter.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						gameView.changeCenter();
						refresh();
					}
				});

				btnColor.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						gameView.changeColor();
						refresh();
					}
				});
			}
			else
			{
				btnInfo.setVisibility(View.GONE);
				btnNew.setVisibility(View.GONE);
				btnOk.setVisibility(View.GONE);
				btnCancel.setVisibility(View.GONE);
				btnChange.setVisibility(View.GONE);
				btnDelete.setVisibility(View.GONE);
				btnAdd.setVisibility(View.GONE);
				btnSub.setVisibility(View.GONE);
				btnToFront.setVisibility(View.GONE);
				btnToBack.setVisibility(View.GONE);
				btnCenter.setVisibility(View.GONE);
				btnColor.setVisibility(View.GONE);
			}
		}

		// The game view is attached only when the page has just changed, after changePage detached
		// it from its previous gameSurface.
		if (addSurfaceToView)
		{
			LinearLayout gameSurface = (LinearLayout)findViewById(R.id.gameSurface);
			gameSurface.addView(gameView);
		}
	}

	/**
	 * The layout is swapped only when the page id changes. Calling it with the current page
	 * re-runs that page's refresh on the existing views.
	 */
	public void refresh(int page)
	{
		boolean addSurfaceToView = false;

		if (this.page != page)
		{
			addSurfaceToView = true;
		}

		if (addSurfaceToView)
		{
			changePage(page);
		}

		if (page == PAGE_MAIN_MENU)
		{
			refreshMainMenu();
		}
		else if (page == PAGE_GAME)
		{
			refreshGame(addSurfaceToView);
		}
		else if (page == PAGE_LOGO)
		{
			refreshLogo();
		}
		else if (page == PAGE_RECORDS)
		{
			refreshRecords();
		}
		else if (page == PAGE_COMBOBOX)
		{
			refreshComboBox();
		}
	}

	public void refresh()
	{
		refresh(page);
	}

	/**
	 * Handles the actions posted through the handler. A null bundle or missing action does
	 * nothing. INTERTITIAL_COMPLITED closes the activity through finish. The last branch redraws
	 * on RECORDS_COMPLITED, or on any unmatched action while the records page is shown.
	 */
	@Override
	public void refresh(Bundle bundle)
	{
		String bundleAction = null;

		if (bundle != null)
		{
			bundleAction = bundle.getString("action");
		}

		if (bundleAction != null)
		{
			if (bundleAction.equals("REFRESH"))
			{
				refresh();
			}
			else if (bundleAction.equals("REFRESH_PREGUNTA"))
			{
				refreshPregunta(gameView.getPregunta());
			}
			else if (bundleAction.equals("INIT_PUBLICITAT"))
			{
				appParams.initPublicitat();
			}
			else if (bundleAction.equals("INTERTITIAL_COMPLITED"))
			{
				finish();
			}
			else if (bundleAction.equals("RECORDS_COMPLITED") || (page == PAGE_RECORDS))
			{
				refresh();
			}
		}
	}
}
