/*
 * Robolectric tests that drive the app's main activity as a player would, then check what it
 * shows, the preferences it writes, its toasts and which tagged fragment is on screen. The fields
 * controller, activity and prefs are shared by every helper, and prefs is also the store the app
 * reads, so tests seed unlocks there before launching. A game needs its helpers in order:
 * openLevel, then startGame, then countDown or an equal idle, then watchRound and repeat or
 * pressWrong for each round. The game runs work on its own threads, so helpers that wait for it
 * poll with waitFor instead of only idling the main looper.
 */
package it.drd.uriflessi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
public class UriflessiTest {
	/**
	 * Sequence values are 1-based, so a value v maps to index v - 1 here: a value of 3 taps
	 * btt3giallo.
	 */
	private static final int[] COLOUR_BUTTONS = { R.id.btt1azzurro, R.id.btt2blu, R.id.btt3giallo, R.id.btt4lavanda,
			R.id.btt5rosa, R.id.btt6rosso, R.id.btt7verde, R.id.btt8verdino, R.id.btt9viola };

	/**
	 * Kept so tests can recreate or destroy the activity; activity must be reassigned after each
	 * recreate because the old instance is gone.
	 */
	private ActivityController<Uriflessi_main> controller;
	private Uriflessi_main activity;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// The host's part: Robolectric's MediaPlayer plays the app's sounds once it knows them.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private void launch() {
		// setup() takes the activity through create, start and resume; the idle that follows runs
		// the work posted during those steps.
		controller = Robolectric.buildActivity(Uriflessi_main.class).setup();
		activity = controller.get();
		idle();
	}

	private static void idle() {
		// This only runs tasks already due; delayed ones such as the countdown need idleFor with a
		// duration.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the game's threads bring the state about, bounded in count. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The bound is 2000 tries with a 10 ms sleep each, about 20 s in all; the sleep gives the
		// game's threads time to run, and idle delivers what they posted to the main thread.
		for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
			idle();
			Thread.sleep(10);
		}
		assertTrue("state not reached", condition.getAsBoolean());
	}

	/** A player's tap: refused unless the view is shown and enabled. */
	private void tap(int id) {
		tap(activity.findViewById(id));
	}

	private static void tap(View view) {
		// The assertion fails the test unless the shadow's click was taken, so a hidden or
		// disabled view cannot be pressed by mistake.
		assertTrue(ShadowView.clickOn(view));
		idle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private Uriflessi_fragment_sequenza_casuale game() {
		// Returns null once the game fragment is no longer registered, as after leaving the game
		// with back.
		return (Uriflessi_fragment_sequenza_casuale) activity.getSupportFragmentManager().findFragmentByTag("FRSEQUENZA");
	}

	private boolean shown(String tag) {
		android.support.v4.app.Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
		return fragment != null && fragment.isVisible();
	}

	private void unlock(String key) {
		// commit() writes synchronously, so an activity launched right after reads the new value.
		prefs.edit().putBoolean(key, true).commit();
	}

	/** Launches, picks the mode and the level as a player does. */
	private void openLevel(int modeButton, int levelButton) {
		launch();
		tap(modeButton);
		tap(levelButton);
	}

	/** Start, the instructions dialog's button, then the 3-2-1 countdown. */
	private void startGame() {
		tap(R.id.bttstart);
		// The latest dialog is the instructions dialog that the start button opens; its button
		// must close it before the countdown runs.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNotNull(dialog.findViewById(R.id.diatxt));
		tap(dialog.findViewById(R.id.diabtt));
		assertFalse(dialog.isShowing());
	}

	private void countDown() {
		// 3200 ms is the countdown traced in the random game test: 1000 ms per digit for "3" and
		// "2", then 1200 ms after "1".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
	}

	/** Waits for the round's sequence to finish playing and returns the buttons it flashed. */
	private List<Integer> watchRound() throws InterruptedException {
		// The list is copied so later rounds cannot change the sequence the caller holds.
		waitFor(() -> game().sequenzaTerminata);
		assertEquals(activity.getString(R.string.iniziaripeti), text(R.id.txtripeti));
		return new ArrayList<>(game().sequenzaButtoni);
	}

	private void repeat(List<Integer> sequence) {
		for (int button : sequence) {
			tap(COLOUR_BUTTONS[button - 1]);
		}
	}

	/** Plays rounds first to last correctly: each flashes as many buttons as its number. */
	private List<Integer> playRounds(int first, int last) throws InterruptedException {
		List<Integer> sequence = null;
		// The size check ties each round's length to its number; with first greater than last the
		// loop does not run and null is returned.
		for (int round = first; round <= last; round++) {
			sequence = watchRound();
			assertEquals(round, sequence.size());
			repeat(sequence);
		}
		return sequence;
	}

	/** Presses a button other than the first expected one, then waits for its flash to end. */
	private void pressWrong(List<Integer> sequence) throws InterruptedException {
		// Taking v % 9 as the index picks the button after the expected one, wrapping round: for v
		// = 9 it taps btt1azzurro (index 0) instead of btt9viola (index 8), so the press is never
		// the expected button.
		View button = activity.findViewById(COLOUR_BUTTONS[sequence.get(0) % 9]);
		tap(button);
		// Waiting until the pressed drawable is gone makes sure the press's flash has ended before
		// the caller checks the error state.
		waitFor(() -> shadowOf(button.getBackground()).getCreatedFromResId() != R.drawable.backgroundbut00pressed);
	}

	@Test
	public void launchShowsTheGameChoice() {
		launch();
		assertTrue(shown("FR1"));
		assertFalse(text(R.id.txtscegligioco).isEmpty());
		assertTrue(activity.findViewById(R.id.btt1sequenzaordinata).isShown());
		assertTrue(activity.findViewById(R.id.btt2sequenzacasuale).isShown());
		assertEquals(activity.getString(R.string.audioON), text(R.id.bttaudio));
		Spanned link = (Spanned) ((TextView) activity.findViewById(R.id.txtwebyoky1)).getText();
		// The underline must end where the text ends, so the whole link text is underlined.
		assertEquals(link.length(), link.getSpanEnd(link.getSpans(0, link.length(), UnderlineSpan.class)[0]));
	}

	@Test
	public void orderedModeOpensTheLevelScreenAndBackReturns() {
		launch();
		tap(R.id.btt1sequenzaordinata);
		assertEquals(1, prefs.getInt("gioco", 0));
		assertTrue(shown("FR1LIVELLO"));
		activity.onBackPressed();
		idle();
		assertTrue(shown("FR1"));
	}

	@Test
	public void randomModeOpensTheLevelScreen() {
		launch();
		tap(R.id.btt2sequenzacasuale);
		assertEquals(2, prefs.getInt("gioco", 0));
		assertTrue(shown("FR1LIVELLO"));
	}

	@Test
	public void musicToggleIsSavedAndTheGameSkipsTheMusic() {
		launch();
		tap(R.id.bttaudio);
		assertFalse(prefs.getBoolean("musicaOn", true));
		assertEquals(activity.getString(R.string.audioOff), text(R.id.bttaudio));
		tap(R.id.bttaudio);
		assertTrue(prefs.getBoolean("musicaOn", false));
		assertEquals(activity.getString(R.string.audioON), text(R.id.bttaudio));
		// A third tap leaves the music off and saved for the relaunch below.
		tap(R.id.bttaudio);

		launch();
		assertEquals(activity.getString(R.string.audioOff), text(R.id.bttaudio));
		tap(R.id.btt2sequenzacasuale);
		tap(R.id.bttliv01);
		startGame();
		// With the saved setting off, the start music must not be playing once the game begins.
		assertFalse(game().musicastart.isPlaying());
	}

	@Test
	public void linkOpensTheUrl() {
		launch();
		tap(R.id.txtwebyoky1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://itunes.apple.com/us/album/electro-in-my-house/id621696378?uo=4",
				intent.getDataString());
	}

	@Test
	public void levelScreenEnablesLevelOneAndTheModesUnlockedLevels() {
		// lc1 is false, yet level one must stay enabled; lo5 is stored under the other mode's key,
		// so level 5 stays disabled in this mode.
		prefs.edit().putBoolean("lc1", false).commit();
		unlock("lc3");
		unlock("lo5");
		launch();
		tap(R.id.btt2sequenzacasuale);
		assertTrue(activity.findViewById(R.id.bttliv01).isEnabled());
		assertFalse(activity.findViewById(R.id.bttliv02).isEnabled());
		assertTrue(activity.findViewById(R.id.bttliv03).isEnabled());
		assertFalse(activity.findViewById(R.id.bttliv05).isEnabled());
		assertFalse(activity.findViewById(R.id.bttliv16).isEnabled());
		assertEquals("16", text(R.id.bttliv16));
	}

	@Test
	public void pickingALevelSavesItsDelayAndOpensTheGame() {
		unlock("lc5");
		openLevel(R.id.btt2sequenzacasuale, R.id.bttliv05);
		assertEquals(5, prefs.getInt("livelloattivo", 0));
		// Picking the level saves both the level number and the sequence delay before the game
		// screen opens.
		assertEquals(800L, prefs.getLong("delayseq", 0L));
		assertTrue(shown("FRSEQUENZA"));
		assertEquals("5", text(R.id.txtlivello));
	}

	@Test
	public void recordsScreenShowsTheModesStoredRecords() {
		// Only the lc record should appear in this mode's list: row 3 shows 7, not 9, and level
		// 16, which has no record, shows 0.
		prefs.edit().putInt("lcrecord3", 7).putInt("lorecord3", 9).commit();
		launch();
		tap(R.id.btt2sequenzacasuale);
		tap(R.id.bttrecord);
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		ListAdapter adapter = list.getAdapter();
		assertEquals(16, adapter.getCount());
		View row = adapter.getView(2, null, list);
		assertEquals("3", ((TextView) row.findViewById(R.id.txtrecordlivello)).getText().toString());
		assertEquals("7", ((TextView) row.findViewById(R.id.txtrecordpunteggio)).getText().toString());
		row = adapter.getView(15, null, list);
		assertEquals("16", ((TextView) row.findViewById(R.id.txtrecordlivello)).getText().toString());
		assertEquals("0", ((TextView) row.findViewById(R.id.txtrecordpunteggio)).getText().toString());
	}

	@Test
	public void randomGamePlaysGrowingRoundsAndKeepsTheBestRecord() throws InterruptedException {
		unlock("lc16");
		openLevel(R.id.btt2sequenzacasuale, R.id.bttliv16);
		startGame();
		assertTrue(game().musicastart.isPlaying());
		// The countdown digits are drawn on the rosa button, one each second.
		assertEquals("3", text(R.id.btt5rosa));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("2", text(R.id.btt5rosa));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("1", text(R.id.btt5rosa));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));

		List<Integer> sequence = watchRound();
		assertEquals(1, sequence.size());
		View button = activity.findViewById(COLOUR_BUTTONS[sequence.get(0) - 1]);
		tap(button);
		// A correct press shows the pressed drawable and vibrates for 50 ms, and the score counts
		// the finished round.
		assertEquals(R.drawable.backgroundbut00pressed, shadowOf(button.getBackground()).getCreatedFromResId());
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(50L, shadowOf(vibrator).getMilliseconds());
		assertEquals("1", text(R.id.txtrisultato));
		assertEquals(activity.getString(R.string.aspettafinesequenza), text(R.id.txtripeti));

		// A press before the round's last item has flashed is not checked, so it is no error.
		waitFor(() -> activity.findViewById(R.id.btt1azzurro).isEnabled());
		tap(COLOUR_BUTTONS[game().sequenzaButtoni.get(0) % 9]);
		assertEquals(activity.getString(R.string.aspettafinesequenza), text(R.id.txtripeti));
		playRounds(2, 2);
		sequence = watchRound();
		assertEquals(3, sequence.size());
		// The error comes in round 3, so the score is 2, the two finished rounds, and that score
		// is saved as this level's record along with a toast.
		pressWrong(sequence);
		assertEquals(activity.getString(R.string.errore), text(R.id.txtripeti));
		assertEquals("2", text(R.id.txtrisultato));
		assertFalse(activity.findViewById(R.id.btt1azzurro).isEnabled());
		assertEquals(2, prefs.getInt("lcrecord16", 0));
		assertEquals(activity.getString(R.string.nuovorecord), ShadowToast.getTextOfLatestToast());

		// A worse second game on the same screen leaves the record as it is.
		int toasts = ShadowToast.shownToastCount();
		// The same game screen is started again without leaving it, through the dialog and the
		// countdown.
		startGame();
		countDown();
		playRounds(1, 1);
		pressWrong(watchRound());
		assertEquals("1", text(R.id.txtrisultato));
		assertEquals(2, prefs.getInt("lcrecord16", 0));
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void orderedGameKeepsItsItemsFromRoundToRound() throws InterruptedException {
		unlock("lo16");
		openLevel(R.id.btt1sequenzaordinata, R.id.bttliv16);
		startGame();
		countDown();
		List<Integer> previous = playRounds(1, 1);
		for (int round = 2; round <= 3; round++) {
			List<Integer> sequence = watchRound();
			assertEquals(round, sequence.size());
			// In ordered mode each round must begin with the whole of the previous round's
			// sequence.
			assertEquals(previous, sequence.subList(0, round - 1));
			repeat(sequence);
			previous = sequence;
		}
	}

	@Test
	public void completingTheNeededRoundsUnlocksTheNextLevel() throws InterruptedException {
		openLevel(R.id.btt2sequenzacasuale, R.id.bttliv01);
		startGame();
		countDown();
		playRounds(1, 5);
		// Five rounds are not enough to unlock level 2 and show no toast; the sixth unlocks it and
		// shows the toast.
		assertFalse(prefs.getBoolean("lc2", false));
		assertEquals(0, ShadowToast.shownToastCount());
		playRounds(6, 6);
		assertTrue(prefs.getBoolean("lc2", false));
		assertEquals(activity.getString(R.string.livellosuccessivosbloccato), ShadowToast.getTextOfLatestToast());

		// The relaunch must read the unlock from the preferences and enable level 2.
		launch();
		tap(R.id.btt2sequenzacasuale);
		assertTrue(activity.findViewById(R.id.bttliv02).isEnabled());
	}

	@Test
	public void rotationKeepsTheGameScreenAndThePlayingSequenceEndsQuietly() throws InterruptedException {
		List<Throwable> crashes = new ArrayList<>();
		// Exceptions thrown on the game's threads after a rotation are collected here instead of
		// going unnoticed; the handler is reset to null at the end.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		unlock("lc16");
		openLevel(R.id.btt2sequenzacasuale, R.id.bttliv16);
		for (int rotation = 0; rotation < 2; rotation++) {
			// Rotated first during the countdown, then while the first sequence plays.
			startGame();
			// In the second pass the countdown is over and the 300 ms sleep lets the sequence
			// start, so the rotation comes mid-sequence.
			if (rotation == 1) {
				countDown();
				Thread.sleep(300);
			}
			controller.recreate();
			activity = controller.get();
			countDown();
			assertTrue(shown("FRSEQUENZA"));
		}
		// The sleep and idle give threads of the destroyed instance time to finish; any throw from
		// them shows up in the crashes list.
		Thread.sleep(1000);
		idle();
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertEquals(new ArrayList<Throwable>(), crashes);
	}

	@Test
	public void backIsRefusedWhileASequencePlaysAndWorksAfter() throws InterruptedException {
		unlock("lc16");
		openLevel(R.id.btt2sequenzacasuale, R.id.bttliv16);
		startGame();
		// Back is pressed once during the countdown and once as the sequence plays; both are
		// refused, as the game screen still shows.
		activity.onBackPressed();
		countDown();
		activity.onBackPressed();
		idle();
		assertTrue(shown("FRSEQUENZA"));
		// After an error back works: the game fragment is removed and the level screen returns.
		pressWrong(watchRound());
		activity.onBackPressed();
		idle();
		assertNull(game());
		assertTrue(shown("FR1LIVELLO"));

		// The flag is cleared first so the assertion proves that destroying the activity sets it.
		DGen.vediPubblicita = false;
		controller.pause().stop().destroy();
		assertTrue(DGen.vediPubblicita);
	}
}
