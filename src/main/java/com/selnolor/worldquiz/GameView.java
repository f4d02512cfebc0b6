package com.selnolor.worldquiz;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cat.lib.errors.ErrorEx;
import cat.lib.files.FileUtils;
import cat.lib.files.TextFile;
import cat.lib.geometry.Point;
import cat.lib.sort.SortUtils;
import cat.lib.timers.TimerEx;
import cat.lib.timers.Timezable;
import cat.lib.utils.NumberToString;
import cat.lib.utils.StreamUtils;
import cat.lib.utils.StringUtils;

import com.selnolor.worldquiz.classes.Mapa;
import com.selnolor.worldquiz.classes.Pregunta;
import com.selnolor.worldquiz.classes.Territori;
import com.selnolor.worldquiz.classes.TipusTerritori;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

/**
 * Objecte que gestiona el joc del Game view game
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback, Timezable
{
	/**
	 * The step for the pulsing alpha on each animation frame; incAlfa flips between +4 and -4.
	 */
	private final int INC_ALFA = 4;
	private final int TIMER_SPEED= 10; //Valor en miliseconds de l'espera entre cicles del timer
	private final int FRAMES_SEG = 20; //Valor ideal de fps.
	/**
	 * A 20 fps target gives 50 ms per frame. With TIMER_SPEED at 10, an animation step runs every
	 * 6 ticks.
	 */
	private final int FRAMES_MILISECONDS = 1000 / FRAMES_SEG; //Miliseconds entre frames
	/**
	 * 50 ticks of TIMER_SPEED 10 ms make a 500 ms hold.
	 */
	private final int LONG_CLICK_TIMER = 50; //Nombre de cicles del timer per considerar un long click
	
	/**
	 * Map size in units before density scaling; validaCoordenades and resize multiply it by
	 * mapa.densitat.
	 */
	public int MAPA_WIDTH = 2048;
	public int MAPA_HEIGHT = 1271;
	 
	//Minim de zoom (normal i en mode edicio)
	private final int MIN_ZOOM = 50;
	private final int MIN_EDIT_ZOOM = 25; 

	//oids de String corresponents als nivells de dificultatResource del joc
	public int[] DIFICULTAT_RESOURCE = {
			R.string.dificultatVeryEasy,
			R.string.dificultatEasy,
			R.string.dificultatNormal,
			R.string.dificultatDifficult,
			R.string.dificultatExtrem };

	/**
	 * Indexed by gameMode, so the order must match the MODE_ constants.
	 */
	public int[] GAME_MODE_RESOURCE = {
		R.string.modeLearning,
		R.string.modePractice,
		R.string.modeTrial,
		R.string.modeChampionship,
		R.string.modeFlags };

	/**
	 * The size of the empty table created when no territory data can be loaded.
	 */
	public static final int MAX_TERRITORIS = 1000;

	public static boolean preferencesChanged = false;

	// Modes de joc
	public static final int MODE_LEARNING = 0;
	public static final int MODE_PRACTISE = 1;
	public static final int MODE_TRIAL = 2;
	public static final int MODE_CHAMPIONSHIP = 3;
	public static final int MODE_FLAGS = 4;
	
	//Mase de pregutnes segons el mode de joc
	public static final int[] NUM_PREGUNTES = {
		0, //Learning
		20, //Practice
		10, //Trial
		10, //Championship
		10, //Flags
	};

	//Temps inicial 
	public static final int[] START_TIME = {
		0, //Learning
		0, //Practice
		180, //Trial
		0, //Championship
		0, //Flags
	};
	
	private SurfaceHolder holder;
	
	private TimerEx timer; //Timer base per treballar i pintar el joc
	private TimerEx timerSegons; //Timer per medir el temps de joc (especial per competicio)
	
	protected Territori[] territoris; //Llistat de tots els territoris
	protected TipusTerritori[] tipusTerritoris; //Llistat de tots els tipus de territoris
	private Territori territori; //Territori focalitzat

	private Vector<Territori> focusedTerritoris; //El Territori focalitzat pot ser un grup de territoris tipus Catalunya que engloba Lleida, Girona, Barcelona i Tarragona. Aquest vector guarda aquells territoris que estan dins el territori focalitzat pe pintar el grau d'un alpha diferent als altres.
	private Vector<Territori> preguntes; //Llstat de territoris preguntables som. Es un subconjunt de territoris
	private Vector<String> territorisPreguntats; //Llistat dels codis dels territoris ja preguntats

	private Territori territoriEdit; //Bufer de territori en edicio
	private Territori territoriBuf; //Territori que s'esta modificant actualment
	private Point centerBuf; //Punt de centre guardat per efectuar un cancelEditCenter
	
	private int time; //Temps acumulat en segons.
	private int timePregunta; //Temps acumulat per la pregunta actual (mode competicio).
	private int numTerritorisDisponibles; //Nombre de territoris disponibles pel Mode Edicio

	private boolean canvasCreated; //Indica si una superfice ja ha estat creada.
	public boolean needRefresh; //Indica que cal refrescar el mapa quan es pugi.
	public boolean working; //Indica si s'esta treballant (no es pinta).
	private boolean initialitzed; //Indica quan s'ha posada a initialitzed el joc

	private boolean editMode; //Indica si es mode edicio
	private boolean newGame; //Indica que el joc es nou (per mostrar la primera pregunta).
	private boolean playing; //Indica si s'esta jugant.

	private int dificultat; //estat de dificultat del joc: molt facil, facil,n ormal, dificil, molt dificil.
	//Preguntes
	private int indexPregunta; //Index de la pregunta actual (mode competicio).
	private int score; //Puntuacio del jugador.
	private int maxPossibleScore; //Puntuacis maxima que hagues pogut assolir.

	private Canvas canvas; //Superficie de dibuix en la que pintem
	private Canvas tempCanvas; //Buffer del mapa en paletta de colors suma
	private Canvas bufferCanvas; //Buffer del mapa en paletta de colors suma

	private Mapa mapa; //Dimensions del mapa
	private Pregunta pregunta; //Pregunta actual (mode competicio).
	
	private float startTouchX, startTouchY; //Valors guardats al clikar el mapa.
	private float startCenterX, startCenterY; //Valor de centre guardat al clikar el mapa.
	private float startDistance; //Valor de distancia guardat al clikar el mapa.
	private boolean touchZooming; //Indica si s'esta fent zoom amb el touch
	private boolean touchMoving; //Indica si s'esta movent amb el touch
	private boolean movingPoint; //Indica si s'esta movent un punt
	private boolean manualCoords; //Indica si s'ha cambiat les coords manualment (moure o fer zoom).

	/**
	 * -1 means disarmed; onTimer counts it down to 0.
	 */
	private int longClickCount = -1; //Comptador per detectar l'event de longClick (pinjar sobre el mapa)
	
	private float percent; //Percentatge de joc carregat.

	//Metriques
	private long minRefreshTime = Long.MAX_VALUE; //Variable que emmagatzema el temps que triga en repintar tot el mapa. Util per fer test.
	private long maxRefreshTime = Long.MIN_VALUE; //Temps de refresc maxim
	private String log; //Avis.

	//Animacions
	private int numSteps; //Nombre de passos pel moviment.
	private int incrX, incrY; //increments de moviment.
	private int incrZoom;
	private int gameMode;
	private Random random; //Objecte que permet generar numeros random
	//Animacio del color fluor.
	private int alfa = 50;
	private int incAlfa = 4;
	private int miliseconds;
	private int numFrames;
	private int framesSeg;
	private int numThreads;
	//Funcions de bitmap a la superfice.
	private Bitmap bitmapMapa; //Mapa de fons pel mode edicio
	private Bitmap bitmapTemp; //Mapa en especial per pintar en color.
	private Bitmap bufferBitmap; //Mapa en especial per pintar en color.
	private Bitmap bitmapButtonTransparent; //Imatge del boto transparent.
	private Bitmap bitmapLogo; //Imatge del logo.
	
	private Rect rectScreen;

	//Pantalla en la que es mostra el GameView
	private final MainActivity activity;

	/**
	 * Constructor per defecte
	 * 
	 * @param mainActivity
	 */
	public GameView(MainActivity mainActivity)
	{
		super(mainActivity);

		activity = mainActivity;

		random = new Random(); //Pilla com a semilla l'hora!
		
		mapa = new Mapa();
		mapa.densitat = this.getResources().getDisplayMetrics().density;
		
		initTipusTerritoris();
		initTerritoris();

		bitmapButtonTransparent = BitmapFactory.decodeResource(getResources(), R.drawable.boto_transparent);
		bitmapLogo = BitmapFactory.decodeResource(getResources(), R.drawable.logo);

		timer = new TimerEx();
		timerSegons = new TimerEx();
		
		//Afegeix l'objecte que implementa la inteface SuraceHolder.Callback
        //Aixo es el que fa que sigue executat el metodes surfaceCreated, surfaceChanged i surfaceDestroyed
        //associats
        getHolder().addCallback(this);
	}

	/**
	 * M&egrave;tode executat segons el valor del Timer
	 */

	@Override
	public void onTimer(TimerEx timer)
	{
		// Two timers share this callback. timerSegons ticks once a second for the game clocks.
		// timer ticks every TIMER_SPEED ms for animation, long-click detection and redraw
		// requests.
		if (timer == timerSegons) { //Timer especial de quan s'han de fer incrmeents de temps o puntuacio en el joc
			if (playing) {
				if (gameMode == MODE_CHAMPIONSHIP || gameMode == MODE_FLAGS) {
					time++;
					timePregunta++;
					
					// Every 10 seconds spent on the current question adds the index-4 entry of the
					// mode's Pregunta.SCORE row to score, for example at seconds 10, 20 and 30.
					if (timePregunta % 10 == 0) {
						score += Pregunta.SCORE[gameMode][4];					
					}
				}
				else if (gameMode == MODE_TRIAL) {
					// Trial counts down from START_TIME (180 s). Game over is raised only on the
					// tick where it reaches exactly 0.
					time--;
					if (time == 0) {
						activity.onGameOver();
					}
				}
				else if (gameMode == MODE_PRACTISE) {
					time++;
				}
			}
		}	
		else {
			if (canvasCreated) {
				// Counts elapsed ms. An animation step runs once the count exceeds
				// FRAMES_MILISECONDS; because the test is strict, that happens on the sixth 10 ms
				// tick (60 ms).
				miliseconds += TIMER_SPEED;

				if (miliseconds > FRAMES_MILISECONDS) {
					if (territori != null) {
						// The counter resets only while a territory is focused. With none focused
						// it keeps growing and no step runs.
						miliseconds = 0;
						alfa += incAlfa;
						// alfa moves by 4 per step. From its start of 50 it climbs to 206, falls
						// to 66, then climbs back to 206, producing the pulsing highlight.
						if (alfa <= 0x44) {
							incAlfa = INC_ALFA;
						}
						if (alfa >= 0xCC) {
							incAlfa = -INC_ALFA;
						}

						// Applies one of the numSteps increments set by focus. validaCoordenades
						// keeps each intermediate position inside the map.
						if (numSteps > 0) {
							numSteps--;
							
							mapa.centerX += incrX;
							mapa.centerY += incrY;

							mapa.zoomWidth += incrZoom;
							
							validaCoordenades();
						}

						needRefresh = true;
					}
				}

				// Long click means LONG_CLICK_TIMER ticks of 10 ms, i.e. 500 ms held without
				// moving 8 dp, and only counts while a territory is being edited. It grabs the
				// vertex nearest the touch-down point so that later moves drag it.
				if (longClickCount != -1 && isEditingTerritori()) {
					longClickCount--;
					if (longClickCount == 0) {
						longClickCount = -1;
						
						int index = territori.detectPuntMesProper(mapa.screenToBitmap((int)startTouchX, (int)startTouchY));
						if (index != -1) {
							movingPoint = true; //Com ha processat el clic...
							territori.setFocusedPoint(index);
						}

						needRefresh = true; //Hem de refrescar el View movem un punt o no
					}
				}

				if (needRefresh) {
					refreshBuffer();
				}
			}
		}	
	}

	/**
	 * Recomputes the screen size, the aspect and the screen-sized buffers on every surface size
	 * change.
	 */
	@Override
	public void surfaceChanged (SurfaceHolder holder, int format, int width, int height) {
		//Metode que ens avisa de canvis en la pantalla... com un getScreenWidth
		//Es crida sola quan la superfacie es crea per primera vegada
		resize();
		refresh();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Timers start here and stop in surfaceDestroyed, so ticks run only while a surface
		// exists.
		start();
		refresh();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		//surfaceDestroyed is called before this activity is destroyed, so
        //your loop for updating the screen with new pictures needs to stop drawing to the LCD display 
        //at this point, or you will get an exception and your program will likely crash.
        stop();
	}
	
	/**
	 * Pinta la pantalla
	 * 
	 * @param canvas
	 *            Objecte Canvas del SurfaceView t&agrave;ctil
	 */

	@Override
	protected void onDraw(Canvas canvas) {
		if (canvas != null) {
			// screenWidth -1 means resize has not stored a size yet. initSize also sets
			// canvasCreated, which gates onTimer and onTouchEvent.
			if (mapa.screenWidth == -1) { //Si no s'han inicalitzat les dimensions...
				initSize(); //Ho efectuem
			}

			if (!this.working) { //Si no s'esta pintant...
				drawMapa(canvas); //Pintem i refresquem el controls de info
				// newGame is set by setGameMode. The first question, or in learning mode the start
				// territory, is chosen on the first draw after that, and the flag is then cleared.
				if (newGame && !editMode) { //Si estem en un joc nou...
					if (gameMode == MODE_CHAMPIONSHIP || gameMode == MODE_PRACTISE || gameMode == MODE_TRIAL || gameMode == MODE_FLAGS) {
						nextPregunta();
					}
					else if (gameMode == MODE_LEARNING) {
						if (territori != null) {
							territori.recycleFlag();
						}

						// Learning mode starts on the territory matching the activity's country
						// code, falling back to code "en".
						String code = activity.getCountry();
						territori = searchTerritoriByCode(code);
						if (territori == null) {
							territori = searchTerritoriByCode("en");
						}
						focus();
					}					
					newGame = false;
				}
				
				// focus() is the only place that recomputes incrX/incrY. While the last computed
				// increments are nonzero, every draw re-aims at the current territory and restarts
				// the 8-step move. Any touch sets manualCoords and stops this.
				if (((gameMode == MODE_TRIAL || gameMode == MODE_PRACTISE || gameMode == MODE_CHAMPIONSHIP || gameMode == MODE_FLAGS)) && !isCentered() && !manualCoords) {
					focus();
				}
			}
		}
	}

	/**
	 * Gestiona les possible acci&oacute;ns de l'usuari sobre la pantalla
	 */

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_MASK drops the pointer index bits so multi-touch variants compare equal to the
		// base actions. index holds the pointer count, not a pointer index.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		int index = event.getPointerCount();

		if (this.canvasCreated) {
			// Any touch takes control away from automatic focusing in onDraw.
			manualCoords = true;
			float x = event.getX();
			float y = event.getY();

			if (action == MotionEvent.ACTION_DOWN) {
				startTouchX = (int) event.getX();
				startTouchY = (int) event.getY();
				
				startCenterX = mapa.centerX;
				startCenterY = mapa.centerY;
				
				startDistance = 0;
				touchMoving = false;
				movingPoint = false;
				
				numSteps = 0;
				
				// Arms long-click detection. onTimer counts it down; movement past the threshold
				// or a second finger disarms it.
				longClickCount = LONG_CLICK_TIMER;
			}

			else if (action == MotionEvent.ACTION_UP) {
				// A tap is an up with no pan or pinch. Priority order: add a vertex to the
				// territory being created; ignore taps while a territory's outline is being
				// edited; move the center while the center is being edited; otherwise, in learning
				// mode, select the topmost territory under the finger.
				if (!touchMoving && !touchZooming) {
					if (territoriEdit != null) {
						territoriEdit.addPoint(mapa.screenToIntBitmap(x,  y));
					} else if (territori != null && territori.isEditing()) {
						//Si el territori esta en mode edicio... no el canviem
					} else if (territori != null && this.centerBuf != null) { //Mirar si esta editant el centre...
						territori.setCenter(mapa.screenToBitmap(x, y)); //En aquest cas canviem el punt de centre del territori actiu.
					} else {
						if (gameMode == MODE_LEARNING) {
							if (territori != null) {
								territori.recycleFlag();
							}
							territori = detectTerritori(mapa.screenToBitmap(x, y));
							activity.refresh();
							
							focus(territori, false);
						}
					}

					if (territori != null) {
						log = territori.getNomComplet();
					}

				}

				touchMoving = false;
				touchZooming = false;
				movingPoint = false;
				needRefresh = true; //Hem de refrescar el View movem un punt o no
				
				longClickCount = -1;
			}

			else if (action == MotionEvent.ACTION_MOVE) {
				if (index == 1) { //1 clic...
					if (movingPoint) {
						territori.movePoint(mapa.screenToIntBitmap(x, y));
					}
					else {
						float desplX = startTouchX - x;
						float desplY = startTouchY - y;
						
						// Movement under 8 dp on both axes still counts as a tap; for example,
						// densitat 2 needs more than 16 px.
						if (desplX > 8 * mapa.densitat || desplX < -8 * mapa.densitat || desplY > 8 * mapa.densitat || desplY < -8 * mapa.densitat) {
							touchMoving = true;
							longClickCount = -1; //Invalidamoslo perque suficient perque no sigui un longClick
							
							if (!touchZooming) {
								
								// Converts the screen drag to map units and applies it to the
								// center saved at touch-down, so the map follows the finger.
								// Example: with zoomWidth 1000 on a 500 px screen, a 50 px drag
								// moves the center 100 units.
								mapa.centerX = (int) (startCenterX + ((mapa.zoomWidth * desplX) / mapa.screenWidth));
								mapa.centerY = (int) (startCenterY + ((mapa.zoomHeight * desplY) / mapa.screenHeight));
								
								validaCoordenades();
							}
							else {
								// The first qualifying one-finger move after a pinch only ends
								// zoom mode, so lifting one finger does not make the map jump.
								touchZooming = false;
							}
						}
					}
				} else if (index == 2) {
					touchZooming = true;
					longClickCount = -1; //Invalidamoslo perque tingut suficient perque no sigui un longClick
					int distance = getDistance(event);
					
					// startDistance is 0 after touch-down, so the first two-finger move only
					// records a baseline. Each later move applies the change since the previous
					// move.
					if (startDistance == 0) {
						startDistance = (int)distance;
					}

					int mapDistance = (int)mapa.screenToBitmap(distance - startDistance);
					
					// Spreading the fingers makes the distance grow and zoomWidth shrink, which
					// zooms in.
					mapa.zoomWidth -= mapDistance;
					
					// zoomWidth is kept even here so its half, used for the visible rectangle,
					// loses nothing to integer division.
					if ((mapa.zoomWidth % 2) != 0) {
						mapa.zoomWidth++;
					}
					
					validaCoordenades();

					startDistance = distance;
				}

				needRefresh = true; //Hem de refrescar el View movem un punt o no
			}
		}

		// Always consumes the event so the view keeps receiving the rest of the gesture.
		return true;
	}
	
	/**
	 * actualitza els objectes Territori i Pregunta de la siguent pregunta
	 */
	public void nextPregunta() {
		// Each call restarts the per-question clock. When the level's NUM_PREGUNTES are used up,
		// the level changes according to the mode and, if still playing, this calls itself to ask
		// from the new pool.
		timePregunta = 0;
		
		if (indexPregunta >= NUM_PREGUNTES[gameMode]) {
			int lastDificultat = dificultat;
			
			if (gameMode == MODE_PRACTISE) {
				activity.onGameOver(); //Crida a la pantalla que ho gestiona.
			}
			else if (gameMode == MODE_TRIAL) {
				// Trial climbs one level per round up to 4. At 4, lastDificultat is forced to -1
				// so the same level's pool is rebuilt without the codes already asked.
				if (dificultat < Territori.DIFICULTAT_MOLT_DIFICIL) {
					dificultat++;
				}
				else {
					//Si ja no hi ha mes dificultats es tornen a preparar les preguntes del mateix nivell
					lastDificultat = -1;
				}
			}
			else if (gameMode == MODE_CHAMPIONSHIP || gameMode == MODE_FLAGS) {
				if (dificultat >= Territori.DIFICULTAT_MOLT_DIFICIL) {
					//Si ja no hi ha mes campionat
					activity.onGameOver(); //Crida a la pantalla que ho gestiona.
				}
				else {
					dificultat++;
				}
			}
			
			// The pool is rebuilt only on a level change. It skips codes already in
			// territorisPreguntats, so within a game each code is asked at most once.
			if (lastDificultat != dificultat) {
				initPreguntes(dificultat);
			}
			if (playing) {
				nextPregunta();
			}
			
			return;
		}
		else {
			pregunta = null;
		}
		
		Territori pais = null;
		if (preguntes != null && preguntes.size() > indexPregunta) {
			pais = preguntes.get(indexPregunta);
			
			// Incremented before the message is built, so questions are numbered from 1.
			indexPregunta++;
			
			if (indexPregunta > preguntes.size()) {
				indexPregunta = 0;
			}
			
			pregunta = new Pregunta();
			if (gameMode == MODE_FLAGS) {
				pregunta.setTipusPregunta(Pregunta.NOM_BANDERA); //En el mode bandera el tipus de pregunta NO ES FA RANDOM
			}
			else {
				// Question type by level: level 0 gives type 0 only, level 1 gives types 0 to 1,
				// and higher levels give 0 to 2.
				if (dificultat <= Territori.DIFICULTAT_MOLT_FACIL) {
					pregunta.setTipusPregunta(Pregunta.NOM_PAIS);
				}
				else if (dificultat <= Territori.DIFICULTAT_FACIL) {
					pregunta.setTipusPregunta(random.nextInt(2));
				}
				else {
					pregunta.setTipusPregunta(random.nextInt(3));
				}
								
				// The city check runs before the capital check because its redraw can yield the
				// capital type, which the next check then verifies against the territory's
				// capital.
				if (pregunta.isTipusNomCiutat()) {
					if (StringUtils.isEmpty(pais.getCiutats())) {
						pregunta.setTipusPregunta(random.nextInt(2)); //Capital nom pais
					}
					
				}
				if (pregunta.isTipusNomCapital()) {
					if (StringUtils.isEmpty(pais.getCapital())) {
						pregunta.setTipusPregunta(Pregunta.NOM_PAIS);
					}
				}
			}
			
			if (pais != null) {
				// Answers include the asked territory with correcte set to true. correcte lives on
				// the shared Territori objects and is rewritten for every question.
				Vector<Territori> respostes = getRespostes(pais, pregunta);
				String missatgePregunta = null;
				
				int indexTipus = pais.getTipus();
				
				if (pregunta.isTipusNomPais()) {
					//Prepara el nom del tipus de territori en minuscula perque quedi be
					String nomTipusTerritori = null;
					if (indexTipus >= 0 && indexTipus < tipusTerritoris.length) {
						nomTipusTerritori = StringUtils.toLowerCase(activity.getResources().getString(Territori.TIPUS_NAMES[indexTipus]));
						missatgePregunta = activity.getResources().getString(Territori.PREGUNTA_TIPUS_NAMES[indexTipus]);
					}
					// The placeholder is filled with the type name in lowercase. Types outside
					// tipusTerritoris leave both strings null.
					missatgePregunta = StringUtils.substString(indexPregunta + "- " + missatgePregunta, "#TIPUS_TERRITORI#", nomTipusTerritori);
				}
				else if (pregunta.isTipusNomCapital()) {
					missatgePregunta = indexPregunta + "- " + activity.getResources().getString(R.string.pregunta2);
					missatgePregunta = StringUtils.substString(missatgePregunta, "#NOM_PAIS#", StringUtils.firstCharToUpperCase(pais.getNom()));
				}
				else if (pregunta.isTipusNomCiutat()) {
					missatgePregunta = indexPregunta + "- " + activity.getResources().getString(R.string.pregunta3);
					missatgePregunta = StringUtils.substString(missatgePregunta, "#NOM_PAIS#", StringUtils.firstCharToUpperCase(pais.getNom()));
				}
				else if (pregunta.isTipusBandera()) {
					
					missatgePregunta = indexPregunta + "- " + activity.getResources().getString(R.string.pregunta4);
				}
				else {
					missatgePregunta = "error";
				}

				//Inicialitza la pregunta
				pregunta.setPregunta(pais, missatgePregunta);
				
				int index = 0;
				String resposta = null;
				Enumeration<Territori> enum1 = respostes.elements();
				Territori paisActual = null;
				while (enum1.hasMoreElements()) {
					paisActual = enum1.nextElement();
					
					if (pregunta.isTipusNomPais()) {
						resposta = paisActual.getNom();
					}
					else if (pregunta.isTipusNomCapital()) {
						// For the capital type only the correct answer shows its capital; wrong
						// answers show a random city of their own territory.
						if (paisActual.correcte) {
							resposta = paisActual.getCapital();
						}
						else {
							resposta = paisActual.getCiutatRandom();
						}
					}
					else if (pregunta.isTipusNomCiutat()) {
						resposta = paisActual.getCiutatRandom();
					}
					else if (pregunta.isTipusBandera()) {
						resposta = paisActual.getNom();						
					}
					else {
						resposta = "";
					}
					pregunta.setResposta(paisActual, resposta, index, paisActual.correcte);
					index++;
				}

				//Afegeix el territori preguntat a territorisPreguntats
				territorisPreguntats.add(pais.getCode());
			}
		}
		
		// The previous territory's flag bitmap is released before the asked one takes its place.
		// In flags mode the map does not move, because the flag itself is the question.
		if (this.territori != null) {
			this.territori.recycleFlag();
		}
		this.territori = pais;
		
		if (this.territori != null && gameMode != MODE_FLAGS) {
			focus();
		}
		this.activity.onHandle(null, "REFRESH_PREGUNTA", null);
	}
	
	
	/*
	*********************************************************************************************************************
	***********************************************************************************************************************
	**************************************MOVIMENTS TRUMBO SUPERFICE*******************************************************
	***********************************************************************************************************************
	***********************************************************************************************************************/

	/**
	 * Ajusta el zoom i el centre del mapa als limits. Retorna {@code true} si s'ha corregit el centre.
	 */
	private boolean validaCoordenades() {
		//Mira els limits da la pantalla:
		boolean res = false;
		
		// Limits are the base map size scaled by density; for example, densitat 2 gives 4096 x
		// 2542. zoomWidth is capped at half that width and floored at MIN_ZOOM, or MIN_EDIT_ZOOM
		// in edit mode. The center is then pushed back so the view stays inside the map.
		int maxWidth = (int) (this.MAPA_WIDTH * mapa.densitat);
		int maxHeight = (int) (this.MAPA_HEIGHT * mapa.densitat);
		
		if (mapa.zoomWidth > maxWidth / 2) {
			mapa.zoomWidth = maxWidth / 2;
		}
		int minWidth = MIN_ZOOM;
		
		if (editMode) {
			minWidth = MIN_EDIT_ZOOM;
		}
		
		if (mapa.zoomWidth < minWidth) {
			mapa.zoomWidth = minWidth;
		}
		
		if (mapa.centerX - mapa.zoomWidth / 2 < 0) {
			mapa.centerX = mapa.zoomWidth / 2;
			res = true;
		}
		if (mapa.centerY - mapa.zoomHeight / 2 < 0) {
			mapa.centerY = mapa.zoomHeight / 2;
			res = true;
		}
		
		if (mapa.centerX + mapa.zoomWidth / 2 > maxWidth) {
			mapa.centerX = maxWidth - mapa.zoomWidth / 2;
			res = true;
		}
		if (mapa.centerY + mapa.zoomHeight / 2 > maxHeight) {
			mapa.centerY = maxHeight - mapa.zoomHeight / 2;
			res = true;
		}
		
		// Height follows the screen aspect. If it exceeds the map height, height is clamped, width
		// is rederived and the whole check is rerun with the new size.
		mapa.zoomHeight = (int)(mapa.zoomWidth / mapa.proporcio);
		
		if (mapa.zoomHeight > maxHeight) {
			mapa.zoomHeight = maxHeight;
			mapa.zoomWidth = (int)(mapa.zoomHeight * mapa.proporcio);			
			res = validaCoordenades();
		}

		return res;
	}

	public void moveToFront() {
		// Shifts later entries down one slot and puts the focused territory last, so it is drawn
		// on top and found first by detectTerritori.
		int index = searchTerritoriIndex(territori);
		
		if (index != -1) {
			for(int cont1 = index + 1; cont1 < territoris.length; cont1++) {
				territoris[cont1 - 1] = territoris[cont1];
			}
			territoris[territoris.length - 1] = territori;
		}
	}

	public void moveToBack() {
		// Shifts earlier entries up one slot and puts the focused territory first, so it is drawn
		// under all others.
		int index = searchTerritoriIndex(territori);
		
		if (index != -1) {
			for(int cont1 = index; cont1 > 0; cont1--) {
				territoris[cont1] = territoris[cont1 - 1];
			}
			territoris[0] = territori;
		}
	}	

	public void changeCenter() {
		// Keeps the current center for cancelEditCenter. A non-null centerBuf is what marks center
		// editing, both for isEditingCenter and for tap handling.
		if (territori != null) {
			centerBuf = territori.getTerritoriCenter();
		}
	}

	public void changeColor() {
		if (territori != null) {

			// Sub-regions take their country's color, so colors are propagated again and the file
			// is saved immediately.
			territori.nextColor();
			initColorTerritoris();

			//Guardem el territori ja que hi ha algun canvi... 
			this.saveTerritori();
		}
	}

	/*
	*********************************************************************************************************************
	***********************************************************************************************************************
									GESTIO DE TERRITORIS & PREGUNTES
	***********************************************************************************************************************
	***********************************************************************************************************************/

	private int getTerritoriLliure(){
		// Returns the first null slot, or -1 when the table is full or absent.
		int cont1 = 0;
		int trobat = -1;

		if (territoris != null) {
			while(trobat == -1 && cont1 < territoris.length) {
				if (territoris[cont1] == null) {
					trobat = cont1;
				}

				cont1++;
			}
		}

		return trobat;
	}
	
	private Territori searchTerritoriByCode(String code) {
		int cont1 = 0;
		Territori trobat = null;

		Territori territori = null;

		if (code != null) {
			while(trobat == null && cont1 < territoris.length) {
				territori = territoris[cont1];

				if (territori != null) {
					if (code.equalsIgnoreCase(territori.getCode())) {
						trobat = territori;
					}
				}

				cont1++;
			}			
		}

		return trobat;
	}
	
	private Territori searchTerritoriPreguntableByCode(String code) {
		int cont1 = 0;
		Territori trobat = null;

		Territori territori = null;

		if (code != null) {
			while(trobat == null && cont1 < territoris.length) {
				territori = territoris[cont1];

				if (territori != null) {
					if (code.equalsIgnoreCase(territori.getCode())) {
						// Territories with dificultat 5 are skipped here, so they never act as
						// color parents.
						if (territori.getDificultat() != Territori.DIFICULTAT_NO_PREGUNTABLE) {
							trobat = territori;
						}
					}
				}

				cont1++;
			}			
		}

		return trobat;
	}
	
	private Territori searchRandomTerritori(Vector<Territori> territoris, int dificultat) {
		// Precondition: the vector must not be empty, since nextInt(0) throws. Picks random
		// entries until one has dificultat at most the level plus 2 and is not 5. Every 100 misses
		// the level rises by one; once it reaches 5 the result is null.
		Territori trobat = null;
		
		int intents = 0;
		
		int index = random.nextInt(territoris.size());
		trobat = territoris.get(index);

		while (trobat == null || trobat.getDificultat() > dificultat + 2 || trobat.getDificultat() == Territori.DIFICULTAT_NO_PREGUNTABLE) {

			index = random.nextInt(territoris.size());
			trobat = territoris.get(index);
			
			intents++;
			
			if (intents > 100) {
				dificultat++;
				intents = 0;
				
				if (dificultat == Territori.DIFICULTAT_NO_PREGUNTABLE) {
					trobat = null;
					break;
				}
			}
		}
		
		return trobat;
	}

	private Territori detectTerritori(Point touchPoint) {
		// Scans from the end because later entries are drawn on top, so the first hit is the
		// topmost territory.
		Territori trobat = null;
		
		if (territoris != null) {
			for (int cont1 = territoris.length - 1; trobat == null && cont1 >= 0; cont1-- ) {
				Territori territoriActual = territoris[cont1];

				if (territoriActual != null) {
					boolean touched = territoriActual.onTouch(touchPoint);

					if (touched) {
						trobat = territoriActual;
					}
				}
			}
		}
		
		return trobat;
	}
	
	private Vector<Territori> getSubTerritoris(Territori territori, boolean focusAll) {
		// With focusAll, returns every territory sharing the country code. Otherwise returns those
		// with the same code plus those whose country code equals that code. Returns null for null
		// input; otherwise the result is never empty, because it falls back to the territory
		// itself.
		Vector<Territori> res = null;
		
		if (territori != null) {
			res = new Vector<Territori>();

			for(int cont1 = 0; cont1 < territoris.length; cont1++) {
				Territori territoriActual = territoris[cont1];

				if (territoriActual != null) {
					if (focusAll == true && StringUtils.isNotEmpty(territori.getCountryCode()) && territori.getCountryCode().equalsIgnoreCase(territoriActual.getCountryCode())) {
						res.add(territoriActual);
					}
					else {
						if (StringUtils.isNotEmpty(territori.getCode()) && territori.getCode().equalsIgnoreCase(territoriActual.getCode())) {
							res.add(territoriActual);
						}		
						else {
							if (StringUtils.isNotEmpty(territori.getCode()) && territori.getCode().equalsIgnoreCase(territoriActual.getCountryCode())) {
								res.add(territoriActual);
							}							
						}
					}
				}
			}

			if (res.isEmpty()) {
				res.add(territori);
			}
		}
		
		return res;
	}
	
	/**
	 * Donat el territori preguntat retorna l'array de respostes
	 * 
	 * @param territori
	 * @param pregunta
	 */
	private Vector<Territori> getRespostes(Territori territori, Pregunta pregunta) {
		// Builds up to 4 answers: the asked territory first, then random ones from its type's
		// pool, where types 1 and 2 draw from type 0's pool. While attempts are under 100, only
		// candidates on the same continent or with continent -1 are accepted. Attempts reset after
		// each accepted answer; after about 5000 failures in a row the list is returned short. The
		// result is shuffled so the correct answer has no fixed position.
		Vector<Territori> res = null;
		
		if (territori != null) {
			TipusTerritori tipusTerritori = null;
			int tipusIndex = territori.getTipus();
			if (tipusIndex == Territori.TIPUS_ESTAT || tipusIndex == Territori.TIPUS_TERRITORI) {
				tipusIndex = Territori.TIPUS_PAIS;
			}
			if (tipusIndex >= 0 && tipusIndex < tipusTerritoris.length) {
				tipusTerritori = tipusTerritoris[tipusIndex];
			}
			
			Vector<String> llistaCapitals = new Vector<String>();
			
			res = new Vector<Territori>();
			territori.correcte = true;
			res.add(territori);
			llistaCapitals.add(territori.getCapital());
			
			if (tipusTerritori != null) {
				int numRespostesMateixContinent = 1;
				
				int intents = 0;
				while(res.size() < 4 && intents <= 5000) {

					Territori pais = searchRandomTerritori(tipusTerritori.getTerritoris(), dificultat);
					intents++;

					if (pais != null) {
						boolean valid = true;
						if (res.contains(pais)) {
							valid = false;
						}
						else if (intents < 100 && (numRespostesMateixContinent < 4) && pais.getContinent() != -1 && pais.getContinent() != territori.getContinent()) {
							valid = false;
						}
						else if (pregunta.isTipusNomCapital() && llistaCapitals.contains(pais.getCapital())) {
							//Si ja hi ha una capital posada no en tornem a posar cap
							valid = false;
						}
						
						// Capital and city questions need candidates that have a capital. Capital
						// questions also reject duplicate capitals so that no two options read the
						// same.
						if (pregunta.isTipusNomCapital()) {
							if (StringUtils.isEmpty(pais.getCapital())) {
								valid = false;
							}
						}
						if (pregunta.isTipusNomCiutat()) {
							if (StringUtils.isEmpty(pais.getCapital())) {
								valid = false;
							}
						}

						if (valid) {
							if (pais.getContinent() == territori.getContinent()) {
								numRespostesMateixContinent++;
							}
							pais.correcte = false;
							res.add(pais);
							llistaCapitals.add(pais.getCapital());
							intents = 0;
						}
					}
				}
			}
			
			
			//Esborrem el llistat de capitals que ja no nesitem.
			llistaCapitals.clear();
			
			SortUtils.shuffle(res);			
		}
		
		return res;
	}

	/*
	*********************************************************************************************************************
	***********************************************************************************************************************
	*****************************************LLAMINADORS AMB MENU *******************************************************
	***********************************************************************************************************************
	***********************************************************************************************************************/

	public void newTerritori() {
		// Only allowed when the table has a free slot. The new outline lives in territoriEdit
		// until saveTerritori stores it.
		if (this.numTerritorisDisponibles > 0) {
			territoriEdit = new Territori(this);
			territoriEdit.setColor(random.nextInt(Territori.COLORS.length));
		}
	}

	public void editTerritori() {
		// Keeps a copy so cancelEditTerritori can put it back.
		territoriBuf = territori.clone();
		
		if (territori != null) {
			territori.edit();
		}
	}

	public void deleteTerritori() {
		// Leaves the slot null so getTerritoriLliure can reuse it. The deletion reaches disk only
		// on the next save.
		int index = searchTerritoriIndex(territori);

		if (index != -1) {
			territoris[index] = null;
		}
		
		if (territori != null) {
			territori.recycleFlag();
		}
		territori = null;
		numTerritorisDisponibles++;
	}
	
	public void cancelNewTerritori() {
		territoriEdit = null;
	}
	
	public void cancelEditTerritori() {
		int index = searchTerritoriIndex(territori);

		if (index != -1) {
			
			if (territori != null) {
				territori.recycleFlag();
			}
			// Puts the copy taken in editTerritori into the same array slot, so drawing order is
			// kept.
			territori = territoriBuf;
			territoris[index] = territori;
			territoriBuf = null;
		}
	}
	
	public void cancelEditCenter() {
		territori.setCenter(centerBuf);
		centerBuf = null;
	}

	public int searchTerritoriIndex(Territori territori) {
		int cont1 = 0;
		int trobat = -1;
		
		// Compares by identity, not by code.
		while(trobat == -1 && cont1 < territoris.length) {
			if (territoris[cont1] == territori) {
				trobat = cont1;
			}

			cont1++;
		}

		return trobat;
	}
	
	public void saveTerritori() {
		if (this.centerBuf != null) {
			centerBuf = null;
		}

		// A new territory needs at least 3 points. It gets a placeholder name, country and type 0,
		// and takes the first free slot. With no free slot it stays pending in territoriEdit.
		if (territoriEdit != null && territoriEdit.getNumPoints() >= 3) { //Es un nou territori
			//Busquem un iondex lliure
			int index = getTerritoriLliure();

			if (index != -1) {				
				territoriEdit.setNom(""); //Temporal
				territoriEdit.setPais(""); //Temporal				
				territoriEdit.setTipus(0); //Temporal

				territoris[index] = territoriEdit;

				territoriEdit = null;
				this.territori = territoris[index];
				numTerritorisDisponibles--;
			}
		}
		
		if (territori != null) {
			territori.setEditing(false);
		}

		//Guardar a disc els territoris
		this.saveTerritoris();
	
		needRefresh = true;
	}

	public boolean isEditingCenter() {
		return this.centerBuf != null;
	}
	
	public boolean isCreatingTerritori() {
		return territoriEdit != null;
	}
	
	public boolean isFocusedTerritori() {
		return territori != null;
	}
	
	public boolean isEditingTerritori() {
		return territori == null ? false : territori.isEditing();
	}

	public boolean canChangeColor() {
		return territori != null && territori.getDificultat() != Territori.DIFICULTAT_NO_PREGUNTABLE;
	}

	public void insertPoint() {
		if (territori != null) {
			territori.insertPoint(territori.getFocusedPointIndex());
		}
	}
	
	public void deleteFocusedPoint() {
		if (territori != null) {
			territori.deletePoint(territori.getFocusedPointIndex());
			needRefresh = true;
		}
	}

	/*
	*********************************************************************************************************************
	***********************************************************************************************************************
									GETTERS & SETTERS
	***********************************************************************************************************************
	***********************************************************************************************************************/

	public Territori[] getTerritoris() {
		return territoris;
	}
	
	/*
	*********************************************************************************************************************
	***********************************************************************************************************************
							FUNCIONS DE GESTIO DE FINESTRA I PINTADA
	***********************************************************************************************************************
	***********************************************************************************************************************/

	/**
	 * Retorna la distancia en pixels entre 2 punts de touch (quan estem fent zoom)
	 * 
	 * @param event
	 */
	private int getDistance (MotionEvent event) {
		// Returns 0 with fewer than two pointers; otherwise the straight-line distance between the
		// first two, truncated to int.
		int res = 0;
		
		if (event.getPointerCount() > 1) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			res = (int)Math.sqrt(x * x + y * y);
		}
		
		return res;
	}

	private int getPixels(int dps) {
		return  this.activity.getPixels(dps);
	}
	
	private void resize() {
		// proporcio is screen width over height and drives zoomHeight. On the first call the view
		// shows one screen width of map units, centered on the map; later calls keep the current
		// position.
		mapa.screenWidth = this.getWidth();
		mapa.screenHeight = this.getHeight();

		mapa.proporcio = (float)mapa.screenWidth / (float)mapa.screenHeight;

		if (!this.canvasCreated) {
			mapa.zoomWidth = mapa.screenWidth;
			mapa.zoomHeight = (int) (mapa.zoomWidth / mapa.proporcio);
			
			mapa.centerX = (int) ((this.MAPA_WIDTH * mapa.densitat) / 2);
			mapa.centerY = (int) ((this.MAPA_HEIGHT * mapa.densitat) / 2); 
		}
		
		//Inicialitzem tots els Bitmaps i tots els Canvas asociats amb la mida de pantalla del dispositiu.
		rectScreen = new Rect(0, 0, mapa.screenWidth, mapa.screenHeight);
		// The render thread draws into bufferBitmap and then copies it into bitmapTemp, which
		// drawMapa shows, so frames are not drawn directly on the displayed bitmap.
		bitmapTemp = Bitmap.createBitmap(mapa.screenWidth, mapa.screenHeight, Bitmap.Config.ARGB_8888);
		tempCanvas = new Canvas(bitmapTemp);
		this.bufferBitmap = Bitmap.createBitmap(mapa.screenWidth, mapa.screenHeight, Bitmap.Config.ARGB_8888);
		bufferCanvas = new Canvas(this.bufferBitmap);
		
		this.refreshBuffer();
	}

	/**
	 * Inicialitza les mides d'amplada i alçada basant-se en les dades referenciades al View de cada moment.
	 */

	private void initSize() {
		resize();
		
		needRefresh = true;
		// canvasCreated enables animation ticks and touch handling.
		canvasCreated = true;
	}
	
	/**
	 * Allibera els recursos destruint les variables.
	 */
	
	public void dispose() {
		// Recycled bitmaps cannot be drawn again, so this must follow the last refresh.
		if (territoris != null) {
			for(int cont1 = 0; cont1 < territoris.length; cont1++) {
				if (territoris[cont1] != null) {
					territoris[cont1].dispose();
				}
				territoris[cont1] = null;
			}
		}
		territoris = null;

		if (tipusTerritoris != null) {
			for(int cont1 = 0; cont1 < tipusTerritoris.length; cont1++) {
				tipusTerritoris[cont1] = null;
			}				
		}
		tipusTerritoris = null;
		
		if (bitmapMapa != null) {
			if (!bitmapMapa.isRecycled()) {
				bitmapMapa.recycle();
			}
		}
		
		if (bitmapTemp != null) {
			if (!bitmapTemp.isRecycled()) {
				bitmapTemp.recycle();
			}
		}

		if (this.bufferBitmap != null) {
			if (!this.bufferBitmap.isRecycled()) {
				this.bufferBitmap.recycle();
			}
		}
		
		if (bitmapButtonTransparent != null) {
			if (!bitmapButtonTransparent.isRecycled()) {
				bitmapButtonTransparent.recycle();
			}
		}
		
		if (bitmapLogo != null) {
			if (!bitmapLogo.isRecycled()) {
				bitmapLogo.recycle();
			}
		}
		
		if (territori != null) {
			territori.recycleFlag();
		}
		territori = null;
		territoriEdit = null;
		territoriBuf = null;
		
		if (focusedTerritoris != null) {
			focusedTerritoris.clear();
		}
		
		if (preguntes != null) {
			preguntes.clear();
		}
		
		if (territorisPreguntats != null) {
			territorisPreguntats.clear();
		}

	}

	/*
	*********************************************************************************************************************
	***********************************************************************************************************************
									ENTRADA I SORTIDA DE DADES
	***********************************************************************************************************************
	***********************************************************************************************************************/
	//Document JSON
	public void saveTerritoris() {
		//Desat el document JSON amb les dades
		FileUtils.createFolder("sdcard/Android/data/com.selnolor.worldquiz/cache", true, false, new ErrorEx());

		// Writes territoris.json and territoris.xml to the cache folder. initTerritoris reads this
		// JSON back at start, in preference to the bundled copy. Each file is written only if
		// error holds no error after rewrite.
		ErrorEx error = new ErrorEx();

		TextFile file = new TextFile();
		String jSonTerritoris = null;
		
		try {
			jSonTerritoris = this.activity.getJson().toJson(territoris);	
		}
		catch (Exception e) {
			error.setError("JSON_ERROR", "DESCRIPTION: Error al serializar el resultado con JSon");
		}
		file.rewrite(FileUtils.concatFolder("sdcard/Android/data/com.selnolor.worldquiz/cache", "territoris.json"), error);
		
		if (error.getError() == null) {
			file.write(jSonTerritoris);
			file.close(error);
		}		

		//Xml
		String xmlTerritoris = this.generateXml();
		file.rewrite(FileUtils.concatFolder("sdcard/Android/data/com.selnolor.worldquiz/cache", "territoris.xml"), error);
		
		if (error.getError() == null) {
			file.write(xmlTerritoris);
			file.close(error);
		}		
	}

	private String generateXml() {
		// Emits Android string resources keyed code, code_capital and code_cities, the same keys
		// initNomTerritoriByLang reads. Only the first territory per code is written. The name
		// falls back to getPais, and empty capitals or city lists get no entry.
		Map codis = new HashMap();
		StringBuilder res = new StringBuilder();
		
		res.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		res.append("<resources>\n");
		for(int cont1 = 0; cont1 < this.territoris.length; cont1++) {
			Territori territoriActual = this.territoris[cont1];
			
			if (territoriActual != null) {
				String codi = territoriActual.getCode();
				
				if (StringUtils.isNotEmpty(codi) && !codis.containsKey(codi)) {
					codis.put(codi, territoriActual);
					
					String nom = territoriActual.getNom();
					String capital = territoriActual.getCapital();
					String ciutats = territoriActual.getCiutats();
				
					if (StringUtils.isEmpty(nom)) {
						nom = territoriActual.getPais();
					}

					res.append("    <string name=\"" + codi + "\">" + TextUtils.htmlEncode(String.valueOf(nom)) + "</string>\n");
					if (StringUtils.isNotEmpty(capital)) {
						res.append("    <string name=\"" + codi + "_capital\">" + TextUtils.htmlEncode(capital) + "</string>\n");
					}
					if (StringUtils.isNotEmpty(ciutats)) {
						res.append("    <string name=\"" + codi + "_cities\">" + TextUtils.htmlEncode(ciutats) + "</string>\n");
					}	
				}				
			}
		}
		res.append("</resources>\n");
		
		return res.toString();
	}
	
	/**
	 * Inicialitza l'estat de pregutn per començar un nou joc
	 * 
	 * @param dificultat
	 */
	private void initPreguntes(int dificultat) {
		// The pool for a level holds territories with dificultat up to the level and below 5, not
		// yet asked in this game, and in flags mode only those with a flag. It is shuffled and the
		// index restarts at 0.
		int cont1 = 0;
		
		if (territorisPreguntats == null) {
			territorisPreguntats = new Vector<String>();
		}
		
		if (preguntes == null) {
			preguntes = new Vector<Territori>();
		}
		else {
			preguntes.clear();
		}

		Territori pais = null;
		for(cont1 = 0; cont1 < territoris.length; cont1++) {
			pais = territoris[cont1];
			boolean valid = true;
			
			if (pais != null && pais.getDificultat() <= dificultat && pais.getDificultat() < Territori.DIFICULTAT_NO_PREGUNTABLE) {
				if (territorisPreguntats.contains(pais.getCode())) {
					valid = false;
				}			
				if (gameMode == MODE_FLAGS && !pais.haveFlag()) {
					valid = false;
				}
				
				if (valid) {
					preguntes.add(pais);
				}
			}
		}
		
		SortUtils.shuffle(preguntes);

		indexPregunta = 0;
	
	}
	
	/*
	*********************************************************************************************************************
	***********************************************************************************************************************
							+CODI DE GESTIO DEL JOC, POSICIO I ZOOM DEL TRUMBO
	***********************************************************************************************************************
	***********************************************************************************************************************/

	public int getTime() {
		return time;
	}
	
	/**
	 * Retorna la score acumulada
	 * 
	 * @return
	 */
	public int getScore() {
		return score;
	}

	public int getMaxPossibleScore() {
		return maxPossibleScore;
	}	

	public int getAlfa() {
		return alfa;
	}

	public float getPercent() {
		return percent;
	}

	public boolean isEditMode() {
		return editMode;
	}

	public boolean isInitialitzated() {
		return initialitzed;
	}
		
	public Territori getTerritori() {
		return territori;
	}

	public Pregunta getPregunta() {
		return pregunta;
	}
	
	public int getNumPreguntesNivell() {
		return NUM_PREGUNTES[gameMode];
	}

	public int getStartTime() {
		return START_TIME[gameMode];
	}

	public int getGameMode() {
		return gameMode;
	}

	public boolean isTrialGameMode() {
		return gameMode == MODE_TRIAL;
	}
	
	public boolean isPractiseGameMode() {
		return gameMode == MODE_PRACTISE;
	}

	public boolean isChampionshipGameMode() {
		return gameMode == MODE_CHAMPIONSHIP;
	}

	public boolean isFlagsGameMode() {
		return gameMode == MODE_FLAGS;
	}

	public boolean isLearningGameMode() {
		return gameMode == MODE_LEARNING;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}
	
	public void setGameMode(int gameMode, int dificultat) {		
		this.gameMode = gameMode;
		this.dificultat = dificultat;
		// START_TIME and NUM_PREGUNTES are indexed by mode, so gameMode must be 0 to 4. dificultat
		// indexes DIFICULTAT_RESOURCE, so it must also be 0 to 4.
		this.time = START_TIME[gameMode];
		
		if (preguntes != null) {
			preguntes.clear();
		}
		
		if (territorisPreguntats != null) {
			territorisPreguntats.clear();
		}
		
		if (territori != null) {
			territori.recycleFlag();
		}	
		// Dropping the asked list makes every territory eligible again in the new game.
		preguntes = null;
		territori = null;
		territorisPreguntats = null;
		//Return to initial situation
		
		if (focusedTerritoris != null) {
			focusedTerritoris.clear();
		}
		
		newGame = true; //ES tornara a donar primera pregunta
		score = 0;
		maxPossibleScore = 0;
		
		if (gameMode == MODE_TRIAL || gameMode == MODE_PRACTISE  || gameMode == MODE_CHAMPIONSHIP || gameMode == MODE_FLAGS){
			initPreguntes(dificultat);
		}
	}
	
	private void setPercent(float newPercent) {
		this.percent = newPercent;
		activity.onHandle(null, "REFRESH", null);
	}
	
	private void addPercent(float addPercent) {
		// Notifies only when the integer part changes; for example, 1000 steps of 0.04 produce
		// about 40 refreshes instead of 1000.
		int temp = (int)percent;
		percent += addPercent;
		
		if (temp != (int)percent) { //Nomes es refresca quan canvia la part entera
			activity.onHandle(null, "REFRESH", null);
		}
	}
	
	public void addScore(Pregunta pregunta) {
		this.maxPossibleScore += Pregunta.SCORE[gameMode][0]; //La puntuacio maxima que sepodia obtenir es prediu sempre abans de comprovar si s'ha encertat
		this.score += pregunta.getScore(gameMode); //La puntuacio que ha obtingut
	}
	
	public void startGame() {
		playing = true;
	}
	
	public void stopGame() {
		playing = false;
	}

	/**
	 * Retorna {@code true} si est centrat
	 * 
	 * @return
	 */
	public boolean isCentered(){
		// True when the last focus computed no movement. The increments are not cleared when a
		// move finishes.
		return incrX == 0 && incrY == 0;
	}
	
	/**
	 * Inicialitza el focus de pista i posicionament segons el territori actual
	 */
	public void focus() {
		focus(territori, false);
	}

	/**
	 * Posa el territori indicat com a focus o actiu. Depen del mode en el que estiguem ho fara sols o tambe pintara els territoris
	 * que pertanyen al territori indicat. No t&eacute; sentit pintar tots els territoris en el mode normal, pero en Flags o Preg&uacute;nta  nom
	 * capital si.
	 * 
	 * @param territori
	 * @param focusAll
	 */
	private void focus(Territori territori, boolean focusAll) {
		// Sets up an 8-frame move to the territory's center and a zoom of 1.5 times its width (at
		// least MIN_ZOOM), both scaled by density. Integer division can leave the end point short
		// by up to 7 units. Example: moving from zoom 1000 to a target of 300 gives steps of -87
		// and ends at 304. In edit mode only the highlighted set changes.
		manualCoords = false;
		if (territori != null) {
			focusedTerritoris = getSubTerritoris(territori, focusAll);
			
			if (!editMode) {
				numSteps = 8;
				
				incrX = 0;
				incrY = 0;				
				incrZoom = 0;
				
				Point center = territori.getTerritoriCenter();
				
				int newZoom = (int)(territori.getTerritoriWidth() * 1.5);
				
				if (newZoom < MIN_ZOOM) {
					newZoom = MIN_ZOOM;
				}
				incrZoom = (int) (((newZoom * mapa.densitat) - mapa.zoomWidth) / numSteps);
				
				incrX = (int) (((center.getX() * mapa.densitat) - mapa.centerX) / numSteps);
				incrY = (int) (((center.getY() * mapa.densitat) - mapa.centerY) / numSteps);
			}
		}
	}

	/**
	 * Fa actiu el territori de l'index indicat i el centra.
	 * 
	 * @param index
	 * @param focusAll
	 */
	private void focus(int index, boolean focusAll) {
		if (index >= 0 && index < territoris.length) {

			if (territori != null) {
				territori.recycleFlag(); //Destruim el viell...
			}
			//Preparem el nou...
			territori = territoris[index];
			
			if (territori != null) {
				focus(territori, focusAll);
			}				
		}
	}

	private void focus(Territori territori) {
		focus(territori, true);
	}

	private void drawGrid(Canvas canvas) {
		canvas.drawColor(Color.LTGRAY);

		// Dashed lines every tenth of the screen width, in both directions.
		int pixels = mapa.screenWidth / 10;

		Paint paint = new Paint();

		paint.setColor(Color.DKGRAY);
		paint.setStyle(Style.STROKE);
		DashPathEffect dash = new DashPathEffect(new float[] { 2, 2 }, 5);
		paint.setPathEffect(dash);

		for(int cont1 = pixels; cont1 < mapa.screenWidth; cont1 += pixels) {
			canvas.drawLine(cont1, 0, cont1, mapa.screenHeight, paint);
		}
		
		for(int cont1 = pixels; cont1 < mapa.screenHeight; cont1 += pixels) {
			canvas.drawLine(0, cont1, mapa.screenWidth, cont1, paint);
		}
	}
	
	/**
	 * Refresca la vista
	 */
	public synchronized void refresh() {
		// Skipped while working is set. lockCanvas can return null when the surface is not ready,
		// and then nothing is drawn or posted.
		if (!working) {
			holder = getHolder();

			if (holder != null) {
				try {
					//Obtenim la referencia al Canvas i el bloquegem per que noi hagi cap instruccio
					//de cap altre Thread, per evitar conflictes
					canvas = holder.lockCanvas();

					if (canvas != null) {
						synchronized (holder) {
							onDraw(canvas);
						}
					}

				}
				finally {
					if (canvas != null) {
						//Un cop ja processat, el desbloquejem i el publiquem en pantalla
						holder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}
	}

	private void drawScore(Canvas canvas, Bitmap flag, String text1, String text2, int width, Align align) {
		int topDps = 2;
		int leftRightDps = 2;
		int top = this.getPixels(topDps);
		int left = this.getPixels(leftRightDps);
		
		int marginTop = getPixels(2);
		int marginLeft = getPixels(5);
		int height = getPixels(50);
		
		int screenWidth = canvas.getWidth();
		
		// The box is 50 dp tall. The first text line is (50 - 4 x 2) / 2 = 21 dp, and the second
		// is 80% of that. width -1 means the full screen width minus 2 dp margins on each side.
		int heightText1 = (height - marginTop * 4) / 2;
		int heightText2 = (int) (heightText1 * 0.8);
		
		if (width == -1) {
			width = screenWidth - getPixels(leftRightDps) * 2;
		}
		
		if (align == Align.LEFT) {
			left = getPixels(leftRightDps);
		}
		else if (align == Align.RIGHT) {
			left = screenWidth - getPixels(leftRightDps) - width;				
		}
		else if (align == Align.CENTER) {
			left = screenWidth / 2 - width / 2;				
		}
		
		Rect rectFinal = new Rect(left, top, left + width, top + height);
		Paint paint = new Paint();
		paint.setAlpha(238);

		//Pintem el boto (es transparent amb gradient...)
		canvas.drawBitmap(bitmapButtonTransparent, new Rect(0, 0, bitmapButtonTransparent.getWidth(), bitmapButtonTransparent.getHeight()), rectFinal, paint);

		//Revisem amplada del text
		Paint paintTexts = new Paint();
		paintTexts.setTextSize(heightText1);
		paintTexts.setAlpha(0xFF);
		paintTexts.setTypeface(Typeface.DEFAULT);

		paintTexts.setColor(Color.rgb(0x00, 0x00, 0xBF));
		paintTexts.setDither(true);
		Paint paintTexts2 = new Paint();
		paintTexts2.setTextSize(heightText2);
		paintTexts2.setAlpha(0xFF);
		paintTexts2.setColor(Color.rgb(0x00, 0x00, 0x00));
		paintTexts2.setTypeface(Typeface.DEFAULT);
		paintTexts2.setDither(true);

		float textWidth1 = paintTexts.measureText(text1);
		float textWidth2 = paintTexts2.measureText(text2);

		float textLeft1 = 0f;
		float textLeft2 = 0f;
		if (align == Align.LEFT) {
			textLeft1 = marginLeft;
		}
		else if (align == Align.RIGHT) {
			textLeft1 = width - textWidth1 - marginLeft;
		}
		else if (align == Align.CENTER) {
			textLeft1 = (width - textWidth1) / 2;
		}
		if (align == Align.LEFT) {
			textLeft2 = marginLeft;
		}
		else if (align == Align.RIGHT) {
			textLeft2 = width - textWidth2 - marginLeft;
		}
		else if (align == Align.CENTER) {
			textLeft2 = (width - textWidth2) / 2;
		}
		
		canvas.drawText(text1, left + textLeft1, top + marginTop + heightText1, paintTexts);
		canvas.drawText(text2, left + textLeft2, top + marginTop * 2 + heightText1 + heightText2, paintTexts2);			

		int flagHeight = heightText1 + heightText2;
		int widthFlag = flagHeight;
		
		// The flag square is sized to both text lines and sits 1.5 flag widths to the left of the
		// text.
		int flagLeft = (int) (left + textLeft1 - flagHeight - flagHeight / 2);
		if (textLeft2 < heightText1) {
			flagLeft = (int) (left + textLeft2 - flagHeight - flagHeight / 2);
		}
		int flagTop = top + marginTop + marginTop + marginTop;
												
		if (flag != null) {
			Paint paintStroke = new Paint();
			paintStroke.setColor(Color.rgb(0x00, 0x00, 0x00));
			canvas.drawRect(new Rect(flagLeft, flagTop, flagLeft + widthFlag, flagTop + flagHeight), paintStroke);
			
			canvas.drawBitmap(flag, new Rect(0, 0, flag.getWidth(), flag.getHeight()), new Rect(flagLeft  + 2, flagTop  + 2, flagLeft + widthFlag - 2, flagTop + flagHeight - 2), null);						
		}
		
		
	}
	
	private void drawMapa(Canvas canvas) {
		//Pintem recuperant la imatge passada del Cavas
		int desplX = (mapa.tempCenterX - mapa.centerX) * mapa.screenWidth / mapa.zoomWidth;
		int desplY = (mapa.tempCenterY - mapa.centerY) * mapa.screenHeight / mapa.zoomHeight;

		// A shifted frame leaves part of the screen uncovered, so the grid is painted underneath
		// it first.
		if (desplX != 0 || desplY != 0) {
			drawGrid(canvas);
		}
		
		canvas.drawBitmap(this.bitmapTemp, desplX, desplY, null);
							
		if (!this.editMode) {
			if (gameMode == MODE_LEARNING) {
				if (territori != null) {
					Territori pais = territori;
					// Sub-territories show their country's capital, looked up by country code.
					if (!StringUtils.equals(territori.getCode(), territori.getCountryCode(), true)) {
						pais = searchTerritoriByCode(territori.getCountryCode());
					}

					String nomPais = territori.getNomComplet();
					String nomCapital = null;
					if (pais != null) {
						nomCapital = pais.getCapital();
					}

					territori.loadFlag(activity.getResources());						
					drawScore (canvas, territori.getFlagBitmap(), nomPais, nomCapital, -1, Align.CENTER);	
				}
				else {
					drawScore (canvas, null, activity.getResources().getString(GAME_MODE_RESOURCE[gameMode]), activity.getResources().getString(R.string.app_subname), this.getPixels(180), Align.CENTER);
				}
			}
			else if (gameMode == MODE_PRACTISE) {
				drawScore (canvas, null, "Time", NumberToString.toNumber(time), this.getPixels(80), Align.LEFT);
				drawScore (canvas, null, "Score", NumberToString.toNumber(score), this.getPixels(80), Align.RIGHT);
				drawScore (canvas, null, activity.getResources().getString(GAME_MODE_RESOURCE[gameMode]), activity.getResources().getString(DIFICULTAT_RESOURCE[dificultat]), this.getPixels(145), Align.CENTER);
			}
			else if (gameMode == MODE_TRIAL) {
				drawScore (canvas, null, "Time", NumberToString.toNumber(time), this.getPixels(80), Align.LEFT);
				drawScore (canvas, null, "Score", NumberToString.toNumber(score), this.getPixels(80), Align.RIGHT);
				drawScore (canvas, null, activity.getResources().getString(GAME_MODE_RESOURCE[gameMode]), activity.getResources().getString(DIFICULTAT_RESOURCE[dificultat]), this.getPixels(145), Align.CENTER);
			}
			else if (gameMode == MODE_CHAMPIONSHIP) {

				drawScore (canvas, null, "Time", NumberToString.toNumber(timePregunta) + "/" + NumberToString.toNumber(time), this.getPixels(80), Align.LEFT);
				drawScore (canvas, null, "Score", NumberToString.toNumber(score) + "/" + NumberToString.toNumber(maxPossibleScore), this.getPixels(80), Align.RIGHT);
				drawScore (canvas, null, activity.getResources().getString(GAME_MODE_RESOURCE[gameMode]), activity.getResources().getString(DIFICULTAT_RESOURCE[dificultat]), this.getPixels(145), Align.CENTER);
			}
			else if (gameMode == MODE_FLAGS) {
				
				drawScore (canvas, null, "Time", NumberToString.toNumber(timePregunta) + "/" + NumberToString.toNumber(time), this.getPixels(80), Align.LEFT);
				drawScore (canvas, null, "Score", NumberToString.toNumber(score) + "/" + NumberToString.toNumber(maxPossibleScore), this.getPixels(80), Align.RIGHT);
				drawScore (canvas, null, activity.getResources().getString(GAME_MODE_RESOURCE[gameMode]), activity.getResources().getString(DIFICULTAT_RESOURCE[dificultat]), this.getPixels(145), Align.CENTER);
				
				if (territori != null) {						
					//Bandera centrada a la pantalla
					territori.loadFlag(activity.getResources());						
					Bitmap flag = territori.getFlagBitmap();

					if (flag != null) {
						// The flag spans the view width minus 10 dp, keeps its aspect and is
						// centered. For example, a 300x200 bitmap over 1070 px becomes 1070x713.
						int flagWidth = this.getWidth() - this.getPixels(10);
						int flagHeight = flag.getHeight() * flagWidth / flag.getWidth(); 

						int flagLeft = (this.getWidth() - flagWidth) / 2;
						int flagTop = (this.getHeight() - flagHeight) / 2;
												
						Paint paintStroke = new Paint();
						paintStroke.setColor(Color.rgb(0x00, 0x00, 0x00));
						canvas.drawRect(new Rect(flagLeft, flagTop, flagLeft + flagWidth, flagTop + flagHeight), paintStroke);
						
						canvas.drawBitmap(flag, new Rect(0, 0, flag.getWidth(), flag.getHeight()), new Rect(flagLeft  + 2, flagTop  + 2, flagLeft + flagWidth - 4, flagTop + flagHeight - 4), null);						
					}
				}
			}
		}
		else if (territori != null) {
			// The edit-mode header shows free slots over table size.
			drawScore (canvas, null, activity.getResources().getString(R.string.app_name) + " (" + this.numTerritorisDisponibles + "/" + this.territoris.length + ")", territori.getNomComplet(), this.getPixels(300), Align.CENTER);
		}
		else {
			drawScore (canvas, null, activity.getResources().getString(R.string.app_name) + " (" + this.numTerritorisDisponibles + "/" + this.territoris.length + ")", "EditMode", this.getPixels(320), Align.CENTER);
		}
	}
	
	private void initTipusTerritoris() {
		// One pool per TIPUS_NAMES entry, indexed by a territory's tipus. initTerritoris fills the
		// pools with askable territories, and getRespostes draws wrong answers from them.
		tipusTerritoris = new TipusTerritori[Territori.TIPUS_NAMES.length];
		for(int cont1 = 0; cont1 < Territori.TIPUS_NAMES.length; cont1++) {
			String text = this.getResources().getString(Territori.TIPUS_NAMES[cont1]);
			tipusTerritoris[cont1] = new TipusTerritori(text);
		}
	}

	/**
	 * A partir del color del Pais assignem el color de les regions
	 */
	private boolean initColorTerritoris() {
		// Returns true if any color changed, so callers know to save.
		boolean res = false;
		
		for(int cont1 = 0; cont1 < territoris.length; cont1++) {			
			Territori territoriActual = territoris[cont1];
			
			if (territoriActual != null) {
				String countryCode = territoriActual.getCountryCode();

				if (!countryCode.equalsIgnoreCase(territoriActual.getCode())) {
					Territori territoriPad = searchTerritoriPreguntableByCode(countryCode);

					if (territoriPad != null) {
						if (territoriActual.getColor() != territoriPad.getColor()) {
							territoriActual.setColor(territoriPad.getColor());
							res = true;
						}
					}
				}
			}
		}
		
		return res;
	}

	/**
	 * Carrega el document JSon amb els territoris
	 */
	private void initTerritoris() {
		final GameView view = this;
		
		// Loads on a background thread. initialitzed stays false until loading finishes, which
		// keeps refreshBuffer from rendering. Progress reaches 5% after reading the cache, 10%
		// after parsing, then 10 to 50% across the table entries and 50 to 100% while names load.
		new Thread(new Runnable() {
			public void run() {
				initialitzed = false;

				boolean changed = false;
				ErrorEx error = new ErrorEx();

				TextFile file = new TextFile();
				String jSonTerritoris = null;

				// The cached file written by saveTerritoris takes precedence over the bundled
				// data/territoris.json.
				file.reset(FileUtils.concatFolder("sdcard/Android/data/com.selnolor.worldquiz/cache", "territoris.json"), error);
				if (error.getError() == null) {					
					jSonTerritoris = file.read(error);
					file.close(error);
				}

				setPercent(5);
				boolean fromCache = (error.getError() == null);

				if (error.getError() != null) {
					//Si no hi ha document a la cache utiltiza el document inicial
					error.clearErrors();

					jSonTerritoris = StreamUtils.inputStreamToString(this.getClass().getResourceAsStream("data/territoris.json"), "utf-8", error);
				}
				
				if (jSonTerritoris != null) {
           			try {
	        			territoris = (Territori[])activity.getJson().fromJson(jSonTerritoris, Territori[].class);
           				setPercent(10);
       				} catch (JsonSyntaxException e) {
       					error.setError("JSON_ERROR", "DESCRIPTION: Error de serialitzaci\u00f3", "CODE: SYNTAX_ERROR", "EXCEPTION: " + e.getMessage());
       				} catch (JsonIOException e) {
       					error.setError("JSON_ERROR", "DESCRIPTION: Error de serialitzaci\u00f3", "CODE: SYNTAX_ERROR", "EXCEPTION: " + e.getMessage());
       				} catch (IllegalArgumentException e) {
       					error.setError("JSON_ERROR", "DESCRIPTION: Error de serialitzaci\u00f3", "CODE: SYNTAX_ERROR", "EXCEPTION: " + e.getMessage());
       				} catch (RuntimeException e) {
       					error.setError("JSON_ERROR", "DESCRIPTION: Error de serialitzaci\u00f3", "CODE: SYNTAX_ERROR", "EXCEPTION: " + e.getMessage());
       				} catch (Exception e) {
       					error.setError("JSON_ERROR", "DESCRIPTION: Error de serialitzaci\u00f3", "CODE: SYNTAX_ERROR", "EXCEPTION: " + e.getMessage());
       				}						
				}

				// A cached file that does not parse gives way to the bundled data.
				if (fromCache && (territoris == null)) {
					error.clearErrors();
					try {
						territoris = (Territori[])activity.getJson().fromJson(StreamUtils.inputStreamToString(this.getClass().getResourceAsStream("data/territoris.json"), "utf-8", error), Territori[].class);
					} catch (RuntimeException e) {
						error.setError("JSON_ERROR", "DESCRIPTION: Error de serialitzaci\u00f3", "CODE: SYNTAX_ERROR", "EXCEPTION: " + e.getMessage());
					}
				}

				// Each table entry adds an equal share of the 10 to 50% band; for example, 1000
				// entries add 0.04 each. When parsing failed, the divisor is MAX_TERRITORIS, the
				// size of the empty table built below.
				float incPercent = (50f - 10f) / (territoris != null ? territoris.length : MAX_TERRITORIS);
				numTerritorisDisponibles = 0;
				if (territoris != null) {
					for(int cont1 = 0; cont1 < territoris.length; cont1++) {
						Territori territoriActual = territoris[cont1];

						if (territoriActual != null) {
							territoriActual.setOwner(view);
							territoriActual.setPointsFromString();

							//Si la dificultat = 5 i igual al codi el posem null per agilitzar identificacio de pais natiu
							if (territoriActual.getCode().equalsIgnoreCase(territoriActual.getCountryCode()) && territoriActual.getDificultat() == Territori.DIFICULTAT_NO_PREGUNTABLE) {
								territoriActual.setCode(null);
							}
							
							// Defaults for missing values: a color of -1 or out of range gets a
							// random one, tipus -1 becomes 0, and dificultat -1 becomes 5, which
							// initPreguntes never asks.
							if (territoriActual.getColor() == -1 || territoriActual.getColor() >= Territori.COLORS.length) {
								territoriActual.setColor(random.nextInt(Territori.COLORS.length));
							}		

							if (territoriActual.getTipus() == -1) {
								territoriActual.setTipus(0);
							}
							if (territoriActual.getDificultat() == -1) {
								territoriActual.setDificultat(Territori.DIFICULTAT_NO_PREGUNTABLE);
							}
							// Only askable territories with a valid type join the pools used for
							// wrong answers.
							if (territoriActual.getTipus() >= 0 && territoriActual.getTipus() < tipusTerritoris.length && territoriActual.getDificultat() != Territori.DIFICULTAT_NO_PREGUNTABLE) {
								tipusTerritoris[territoriActual.getTipus()].addTerritori(territoriActual);
							}

							// The flag drawable is looked up by the name flag_<code>;
							// getIdentifier returns 0 when there is none.
							int flagId = activity.getResources().getIdentifier("flag_" + territoriActual.getCode(), "drawable", activity.getPackageName());
							territoriActual.setFlagId(flagId);
						}
						else {
							numTerritorisDisponibles++;
						}
						addPercent(incPercent);
					}

					// If any sub-region's color was corrected, the table is saved once the names
					// are loaded.
					changed = initColorTerritoris();
				}
				else { //Si no hi ha document JSON es crea una taula buida
					// No data means an empty table of MAX_TERRITORIS slots.
					territoris = new Territori[MAX_TERRITORIS];
					for(int cont1 = 0; cont1 < territoris.length; cont1++) {
						territoris[cont1] = null;
						addPercent(incPercent);
					}				
				}
			
				setPercent(50);

				initNomTerritorisByLang();

				initialitzed = true;
				
				if (changed) {
					saveTerritoris();
				}

				setPercent(100);
			}
		}).start();
	}	
	
	public void initNomTerritorisByLang() {
		float incPercent = (100f - 50f) / territoris.length;
		setPercent(50);
		for(final Territori territoriActual : territoris) {
			if (territoriActual != null) {
				initNomTerritoriByLang(territoriActual);
				
				addPercent(incPercent);
			}
		}					
	}

	public void initNomTerritoriByLang(Territori territori) {
		if (territori != null) {
			// Names come from string resources keyed by code. The country name is set only for
			// territories whose code differs from their country code, and is null otherwise.
			String nomTerritori = activity.getStringResource(territori.getCode());
			String nomPais = null;
			if (!StringUtils.equals(territori.getCode(), territori.getCountryCode(), false)) {
				nomPais = activity.getStringResource(territori.getCountryCode());
			}
			String capitalTerritori = activity.getStringResource(territori.getCode() + "_capital");
			String ciutatsTerritori = activity.getStringResource(territori.getCode() + "_cities");

			territori.setNom(nomTerritori);
			territori.setPais(nomPais);
			territori.setCapital(capitalTerritori);
			territori.setCiutats(ciutatsTerritori);
		}
	}

	private synchronized void refreshBuffer() {
		//Pinta el mapa al buffer en un thread a part (nomes un alhora)
		if (numThreads == 0 && this.initialitzed && bufferCanvas != null) {
			// numThreads is checked and raised on the calling thread and lowered by the render
			// thread after refresh, so a new render starts only when it is zero. Requests that
			// arrive meanwhile are not queued; they are retried by the next onTimer tick that
			// finds needRefresh set.
			numThreads++;
			
			final GameView view = this;
			
			new Thread(new Runnable() {
			    public void run() {
			    	// Cleared before the copy is taken, so a pan or zoom made during the render asks
			    	// for another one.
			    	needRefresh = false;

			    	// Works on a copy so pan and zoom changes made on the UI thread during the
			    	// render cannot mix two positions in one frame.
			    	Mapa mapa = view.mapa.clone(); //Copia per no veure canvis de valors mentre es pinta
			    	
			    	long renderTime = System.currentTimeMillis();
					numFrames += 1;

					Rect rect = new Rect(mapa.centerX - mapa.zoomWidth / 2, mapa.centerY - mapa.zoomHeight / 2, mapa.centerX + mapa.zoomWidth / 2, mapa.centerY + mapa.zoomHeight / 2);
					if (editMode) {
						//Mostra el fons de mapa en mode edicio
						if (bitmapMapa == null) {
							bitmapMapa = BitmapFactory.decodeResource(activity.getResources(), R.drawable.mapa);
						}
						if (bitmapMapa != null) {
							bufferCanvas.drawBitmap(bitmapMapa, rect, rectScreen, null);
						}
						else {
							bufferCanvas.drawColor(Territori.COLOR_MAR);
						}
					}
					else {
						//Fons mar normal & corrent
						bufferCanvas.drawColor(Territori.COLOR_MAR);
					}
					
					// Array order is drawing order: later entries paint over earlier ones. This is
					// why detectTerritori scans backwards and why moveToFront and moveToBack
					// reorder the array.
					for(Territori territoriActual : territoris) {
						if (territoriActual != null) {
							territoriActual.calcInScreen(mapa);
							
							boolean focused = false;
							if (focusedTerritoris != null && focusedTerritoris.contains(territoriActual)) {
								focused = true;
							}
							territoriActual.drawTerritori(bufferCanvas, mapa, gameMode, editMode, focused);	
						}					
					}

					if (editMode) {
						if (territoriEdit != null) {
							territoriEdit.drawTerritori(bufferCanvas, mapa, gameMode, editMode, true);
						}
					}
					
					// Names are drawn in a second pass so that no territory fill covers another
					// territory's label.
					if (editMode || gameMode == MODE_LEARNING) {
						for(Territori territoriActual : territoris) {
							boolean focused = territori == territoriActual;
							if (territoriActual != null) {
								territoriActual.drawNomTerritori(bufferCanvas, mapa, territoriActual.getNomComplet(), focused);	
							}
							
						}						
					}
					
					Paint paint = new Paint();
					paint.setColor(Color.BLACK);
					paint.setTextSize(30f);				

					view.mapa.working = true;
					// tempCenterX/Y record the center that the frame in bitmapTemp was rendered
					// for. drawMapa shifts that frame by the difference to the live center until
					// the next render arrives.
					view.mapa.tempCenterX = mapa.centerX;
					view.mapa.tempCenterY = mapa.centerY;

					tempCanvas.drawBitmap(bufferBitmap, 0, 0, null);

					view.mapa.working = false;
					
					renderTime = System.currentTimeMillis() - renderTime;

					if (renderTime < minRefreshTime) {
						minRefreshTime = renderTime;
					}

					if (renderTime > maxRefreshTime) {
						maxRefreshTime = renderTime;
					}

					log = "Time: " + minRefreshTime + ":" + maxRefreshTime + " --> Threads: " + numThreads;

					refresh();
					numThreads--;
			    }
			}).start();
		}
	}	
	
	/*
	*********************************************************************************************************************
	***********************************************************************************************************************
									+RUTINES DE CONTROL DEL THREAD
	***********************************************************************************************************************
	***********************************************************************************************************************/

	/**
	 * Deixa en espera el thread.
	 */

	public void stop() {
        //surfaceDestroyed is called before this activity is destroyed, so
        //your loop for updating the screen with new pictures needs to stop drawing to the LCD display at this point, 
        //or you will get an exception and your program will likely crash.
		timer.stop();
		timerSegons.stop();
	}

	/**
	 * activa el thread.
	 */

	public void start() {
		// Starts the animation timer at 10 ms and the game clock at 1000 ms; both call onTimer.
		timer.start(this, TIMER_SPEED);
		timerSegons.start(this, 1000);
	}
}
