/*
 * Runs a nine-button memory game: buttons flash in a sequence, and the player must press them back
 * in the same order, with one more item each round. Start opens a dialog and then a three-second
 * countdown. A TextWatcher on txtripeti reads the text and its tag together, so it starts playback
 * when the countdown ends and arms input when the last flash ends. Playback runs on a worker
 * thread that spaces flashes by blocking in coloraButtone, and every view change is posted back to
 * the UI thread. Presses are checked one by one in controlloInteraSequenza, which counts rounds,
 * unlocks the next level and stores records in the default SharedPreferences under a mode prefix.
 */
package it.drd.uriflessi;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;


/**
 * The UI thread and the playback threads read and write the same instance fields, such as
 * sequenzaButtoni, sequenzaTerminata and finesequenza.
 */
public class Uriflessi_fragment_sequenza_casuale extends Fragment {



    View myFragmentView;

    /**
     * A flash keeps the pressed background for about two of these periods, 200 ms: one sleep on
     * the UI thread, then one on a helper thread before the reset.
     */
    public static final long TEMPOBOTTONESLEEP=100L;
    /**
     * Sound code for a wrong press in suona; it lies outside the button numbers 1..9, so it cannot
     * collide with them.
     */
    public static final int SUONOERRORE=99;
    /**
     * Delay in ms before the short flash that echoes a player's press.
     */
    public static final long DURATAATTIVAZIONEBOTTONE=30L;
    /**
     * Two minutes: the gap needed before the first ad flag, counted from
     * tempoVisualizzazionePrecedente.
     */
    public static final long TEMPOPRIMAADS=120000L;
    /**
     * Ten minutes: the gap between later ad flags.
     */
    public static final long TEMPOADSSUCCESSIVA=600000L;
    /**
     * Game mode codes read from the "gioco" preference; in LoadPreferences each picks a key
     * prefix, lr, lc or lo.
     */
    public static final int RIFLESSI=3;
    /**
     * Pause in ms at the start of each playback thread before the first flash is scheduled.
     */
    public static final long RITARDOPARTENZANUOVASEQUENZA=200L;
    public static final int SEQUENZACASUALE=2;
    public static final int SEQUENZAORDINATA=1;

    Button bttstart;



    /**
     * Ad flags and the time of the last ad; bttstart updates them, and LoadPreferences restores
     * the time and primapubblicita from preferences.
     */
    public boolean pubblicitaPronta=false;
    public boolean pubblicitaLancio=false;
    public  long tempoVisualizzazionePrecedente;
    public boolean primapubblicita;
    boolean musicaOn;
    public int numeroButton;
    /**
     * Tag values stored on txtripeti. The TextWatcher reads the tag whenever the text changes, so
     * the tag says which state that text change stands for.
     */
    public String INIZIA_RIPETI="RIPETI";
    public String FINE_COUNTDOWN="GO!!!!";
    public String ASPETTA_FINE_SEQUENZA="ASPETTTA";
    public String ERRORE="ERRORE";
    /**
     * False until the first playback has finished; controlloInteraSequenza ignores every press
     * before that.
     */
    Boolean sequencystart=false;
    public Thread sequenzaThread;
    /**
     * Inclusive range of button numbers for generanumerocasuale: 1..9.
     */
    int buttonMin=1;
    int buttonMax=9;
    /**
     * Gap in ms between flashes during playback, from the "delayseq" preference.
     */
    long delayseq=1000L;
    int livelloattivo=1;
    int recordInt;
    /**
     * Rounds needed to unlock the next level. It starts at 6, and LoadPreferences adds
     * livelloattivo/2 to it, so level 5 gives 6 + 2 = 8.
     */
    public int SBLOCCOLIVELLO=6;
    int gioco=SEQUENZACASUALE;
    String prefisso;
    /**
     * Cleared while the countdown or a playback runs; set again when a playback ends or a press is
     * wrong.
     */
    public boolean backbuttonattivato=true;
    TextView txtlivello;
    TextView txtrisultato;
    public Drawable img;
    TextView txtripeti;
    private long lunghezzaVibrazione = 50L;
    private Vibrator myVib;
    /**
     * Length of the current round. The countdown end sets it to 0, the watcher raises it to 1
     * before the first playback, and each completed round adds one.
     */
    int finesequenza=5;
    /**
     * Rounds completed in this game; shown as the score on an error and compared with recordInt.
     */
    int ultimasequenzacorretta=0;
    MediaPlayer musicastart;
    Button btt1azzurro,btt2blu,btt3giallo,btt4lavanda,btt5rosa
            ,btt6rosso,btt7verde,btt8verdino,btt9viola;

    /**
     * Set by the last flash of a playback and cleared when a new playback starts; presses count
     * only while it is true.
     */
    boolean sequenzaTerminata=false;
    boolean sequenzaErrore=false;
    /**
     * Expected button numbers for the current round. Random mode replaces the list on the playback
     * thread, while ordered mode keeps it and appends one number per round.
     */
    ArrayList<Integer> sequenzaButtoni=new ArrayList<>();
    boolean controlloTerminato=false;
    /**
     * Index in sequenzaButtoni of the next press expected; reset to 0 when a playback ends.
     */
    int selezioneItemsequenza;
    /**
     * Handler created with the fragment; coloraButtone1 is its only user.
     */
    private Handler mHandler = new Handler();
    /**
     * Public no-argument constructor, which the framework needs to re-create the fragment.
     */
    public Uriflessi_fragment_sequenza_casuale() {
    }
    /**
     * Writes one value to the default SharedPreferences with commit(), which writes synchronously
     * on the calling thread; the Int and Long versions below work the same way.
     */
    public void SavePreferencesBoolean(String key, boolean bool){
        Context context = getActivity();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, bool);
        editor.commit();
    }
    public void SavePreferencesInt(String key,int intero){
        Context context = getActivity();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, intero);
        editor.commit();
    }
    public void SavePreferencesLong(String key, long lungo){
        Context context = getActivity();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, lungo);
        editor.commit();
    }
    /**
     * Treats a gap of more than 20 minutes (1,200,000 ms) since the last ad as a new session. The
     * clock restarts at now, and the next ad counts as the first again, so it needs TEMPOPRIMAADS.
     * For example, a stored time of 0 is reset to now, so a start within two minutes of opening
     * raises no flag.
     */
    public void aggiornaParametriPubblicita(){
        long tempo=System.currentTimeMillis();
        if ((tempo-tempoVisualizzazionePrecedente)>1200000L){
            tempoVisualizzazionePrecedente=tempo;
            primapubblicita=false;
        }
    }
    /**
     * Reads the level, playback gap, mode, ad state and music switch, then the record for this
     * mode and level.
     */
    public void LoadPreferences() {
        Context context = getActivity();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        livelloattivo=sharedPreferences.getInt("livelloattivo",1);
        // Integer division: levels 0 and 1 add nothing, and levels 2 and 3 add 1.
        SBLOCCOLIVELLO=(livelloattivo/2)+SBLOCCOLIVELLO;
        delayseq = sharedPreferences.getLong("delayseq",1000L);
        gioco=sharedPreferences.getInt("gioco",SEQUENZACASUALE);
        tempoVisualizzazionePrecedente=sharedPreferences.getLong("tempoVisualizzazionePrecedente",0L);
        primapubblicita=sharedPreferences.getBoolean("primapubblicita",false);
        musicaOn=sharedPreferences.getBoolean("musicaOn",true);
        Log.i("PREFERENXE SEQUENZA",musicaOn+"/");
        // Must run after tempoVisualizzazionePrecedente and primapubblicita are loaded, since it
        // may reset both.
        aggiornaParametriPubblicita();
        switch(gioco){
            case SEQUENZAORDINATA: prefisso="lo";
                break;
            case SEQUENZACASUALE: prefisso="lc";
                break;
            case RIFLESSI: prefisso="lr";
                break;
        }
        // The record key is prefix + "record" + level, for example "lcrecord3" for random mode
        // at level 3.
        recordInt=sharedPreferences.getInt(prefisso+"record"+livelloattivo,0);
    }
    /**
     * Button numbers 1..9 map to the nine fields, and any other number, such as SUONOERRORE,
     * changes nothing. Active gives every button the same pressed drawable, while inactive
     * restores each button's own background. It changes views, so it must run on the UI thread.
     */
    public void cambiaColoreBottone(int button,boolean attivo){
        if (!attivo) {
            switch (button) {
                case 1:
                    btt1azzurro.setBackgroundResource(R.drawable.backgroundbut1);
                    break;
                case 2:
                    btt2blu.setBackgroundResource(R.drawable.backgroundbut2);
                    break;
                case 3:
                    btt3giallo.setBackgroundResource(R.drawable.backgroundbut3);
                    break;
                case 4:
                    btt4lavanda.setBackgroundResource(R.drawable.backgroundbut4);
                    break;
                case 5:
                    btt5rosa.setBackgroundResource(R.drawable.backgroundbut5);
                    break;
                case 6:
                    btt6rosso.setBackgroundResource(R.drawable.backgroundbut6);
                    break;
                case 7:
                    btt7verde.setBackgroundResource(R.drawable.backgroundbut7);
                    break;
                case 8:
                    btt8verdino.setBackgroundResource(R.drawable.backgroundbut8);
                    break;
                case 9:
                    btt9viola.setBackgroundResource(R.drawable.backgroundbut9);
                    break;
            }
        } else{
            switch (button) {
                case 1:
                    btt1azzurro.setBackgroundResource(R.drawable.backgroundbut00pressed);
                    break;
                case 2:
                    btt2blu.setBackgroundResource(R.drawable.backgroundbut00pressed);
                    break;
                case 3:
                    btt3giallo.setBackgroundResource(R.drawable.backgroundbut00pressed);
                    break;
                case 4:
                    btt4lavanda.setBackgroundResource(R.drawable.backgroundbut00pressed);
                    break;
                case 5:
                    btt5rosa.setBackgroundResource(R.drawable.backgroundbut00pressed);
                    break;
                case 6:
                    btt6rosso.setBackgroundResource(R.drawable.backgroundbut00pressed);
                    break;
                case 7:
                    btt7verde.setBackgroundResource(R.drawable.backgroundbut00pressed);
                    break;
                case 8:
                    btt8verdino.setBackgroundResource(R.drawable.backgroundbut00pressed);
                    break;
                case 9:
                    btt9viola.setBackgroundResource(R.drawable.backgroundbut00pressed);
                    break;
            }
        }

    }
    /**
     * Posts a runnable on mHandler that restores the button's idle background after delay ms and
     * then reposts itself every delay/2 ms.
     */
    public void coloraButtone1(final int button, final long delay){

        Runnable mUpdateTimeTask = new Runnable() {

            public void run() {

                cambiaColoreBottone(button,false);

                // Schedule the next update
                mHandler.postDelayed(this, delay/2);
            }
        };
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, delay);

    }


    /**
     * Flashes one button. A worker thread sleeps delay ms and then posts the change to the UI
     * thread, and join makes the caller wait for that worker, so a playback loop spaces flashes
     * about delay ms apart. For example, delay 1000 with three items puts the flashes near 1 s, 2
     * s and 3 s after the loop starts. With attivo false the button is only set back to idle. With
     * ultimo true, the end of the flash also ends playback.
     */
    public void coloraButtone(final int button, final long delay,final boolean attivo,final boolean ultimo){

        try {
            // This runnable runs in the background
            Runnable accendiSpegniBottone = new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }


                    // View changes must happen on the UI thread, so the colour change is posted
                    // there after the sleep on the worker thread. A fragment detached meanwhile
                    // (rotation, Back) has no activity, and nothing is posted.
                    FragmentActivity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // The pressed background is set, the UI thread is held for
                            // TEMPOBOTTONESLEEP, and a helper thread waits the same again before
                            // restoring the button.
                            if (attivo) {
                                cambiaColoreBottone(button, attivo);
                                try {
                                    Thread.sleep(TEMPOBOTTONESLEEP);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                cambiaColoreBottone(button, attivo);
                                new Thread(new Runnable() {

                                    public void run() {
                                        try {
                                            Thread.sleep(TEMPOBOTTONESLEEP);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        FragmentActivity activity = getActivity();
                                        if (activity != null) activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                cambiaColoreBottone(button, false);
                                                // The last flash marks the sequence as finished. The
                                                // tag is set before setText because setText fires
                                                // the TextWatcher, which reads the tag; with
                                                // INIZIA_RIPETI it sets sequencystart and resets the
                                                // press index to 0.
                                                if (ultimo) {
                                                    sequenzaTerminata = true;
                                                    txtripeti.setTag(INIZIA_RIPETI);
                                                    backbuttonattivato = true;
                                                    txtripeti.setText(getString(R.string.iniziaripeti));
                                                }
                                            }
                                        });
                                    }
                                }).start();
                            } else{
                                cambiaColoreBottone(button, attivo);
                            }
                        }
                    });



                };
            } ;
            Thread coloreBott=new Thread(accendiSpegniBottone);
            coloreBott.start();
            try {
                // Blocks the calling thread until the worker has slept and posted. When the caller
                // is the UI thread, as in controlloInteraSequenza, that wait is
                // DURATAATTIVAZIONEBOTTONE ms.
                coloreBott.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } catch (Exception e){

        }
    }

    /**
     * Ordered mode: replays the whole stored list on a new thread. In the first round the list is
     * empty, because bttstart replaced it, so one random number is added; later rounds get their
     * extra number from controlloInteraSequenza before this is called.
     */
    private void sequenzaDaSeguireOrdinata(final long temposequenza) {
        try {
            // The buttons are disabled and sequenzaTerminata is cleared on the calling thread,
            // before the playback thread starts, so presses during playback are refused at once.
            abilitaBottoni(false);
            sequenzaTerminata = false;

            Runnable sequenzaRunnable = new Runnable() {
                public void run() {

                    try {
                        Thread.sleep(RITARDOPARTENZANUOVASEQUENZA);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    boolean ultimo=false;



                    if (sequenzaButtoni.size() == 0) {
                        sequenzaButtoni = new ArrayList<>();
                        int j=generanumerocasuale();
                        sequenzaButtoni.add(j);
                    }



                    for (int i = 0; i < sequenzaButtoni.size(); i++) {
                        // Before the last item flashes, the buttons are enabled again on the UI
                        // thread; presses still count only once that flash sets sequenzaTerminata.
                        if (((i + 1) == sequenzaButtoni.size())) {
                            ultimo=true;



                            try {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        abilitaBottoni(true);
                                    }
                                });
                            } catch (Exception e) {

                            }

                        }
                        // Each call blocks this thread for about temposequenza ms, which paces the
                        // loop.
                        coloraButtone(sequenzaButtoni.get(i), temposequenza, true,ultimo);
                    }

                    ;
                }
            };

            sequenzaThread = new Thread(sequenzaRunnable);
            sequenzaThread.start();
        } catch (Exception e){

        }
    }


    /**
     * Random mode: each round throws away the old sequence and plays finesequenza new random
     * buttons. Each button is added to the list before it is played, so the list is complete when
     * the last flash hands control to the player.
     */
    private void sequenzaDaSeguire(final long temposequenza) {

        try {
            sequenzaTerminata=false;

            abilitaBottoni(false);
            Runnable sequenzaRunnable = new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(RITARDOPARTENZANUOVASEQUENZA);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    int j;
                    boolean ultimo=false;

                    // The list is replaced only after the 200 ms pause, on this thread;
                    // sequenzaTerminata is already false by then, so controlloInteraSequenza does
                    // not read the old list meanwhile.
                    sequenzaButtoni=new ArrayList<>();
                    for (int i = 0; i < finesequenza; i++) {
                        j = generanumerocasuale();
                        // With finesequenza 3, items 0 and 1 play normally, and item 2 both
                        // enables the buttons and flashes as the last one.
                        if ((i + 1) == finesequenza){
                            ultimo=true;
                            FragmentActivity activity = getActivity();
                            if (activity != null) activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    abilitaBottoni(true);
                                }
                            });

                        }
                        sequenzaButtoni.add(j);
                        coloraButtone(j,temposequenza,true,ultimo);
                    };

                }
            };

            sequenzaThread=new Thread(sequenzaRunnable);
            sequenzaThread.start();
        } catch (Exception e){

        }

    }

    /**
     * Compares one press with the expected item; returns true on an error and false on a match. On
     * a match it shows the 1-based count of correct presses, so index 2 shows 3. On a mismatch it
     * shows the error text, plays the error sound and disables all buttons. esito starts true, so
     * a lookup that throws, such as an index past the end of the list, also counts as an error.
     */
    public boolean controllaItemSequenza(int bottone, int numerosequenza){
        boolean esito=true;
        try {
            if (bottone == sequenzaButtoni.get(numerosequenza)) {

                txtrisultato.setText("" + (numerosequenza + 1));
                esito=false;

            } else {
                // The tag is left unchanged here; during input it is INIZIA_RIPETI, so this
                // setText makes the TextWatcher reset the press index to 0 again.
                txtripeti.setText(getString(R.string.errore));

                backbuttonattivato = true;

                suona(SUONOERRORE);
                abilitaBottoni(false);
                esito=true;
            }
        }catch (Exception e){

        }
        return esito;


    }

    /**
     * Checks one press against the item at selezioneItemsequenza. Presses are ignored until the
     * first sequence has finished playing and set sequencystart, and while a later one plays,
     * until its last flash sets sequenzaTerminata.
     */
    public void controlloInteraSequenza(int button){
        if (sequencystart && sequenzaTerminata) {
            // Every counted press is echoed by a short flash; ultimo is false, so this flash never
            // ends a playback.
            coloraButtone(button,DURATAATTIVAZIONEBOTTONE,true,false);
            sequenzaErrore = controllaItemSequenza(button,selezioneItemsequenza);
            if (!sequenzaErrore) {
                // The round is complete once the last index has matched: with finesequenza 3,
                // indexes 0 and 1 advance and index 2 ends the round. The index is not reset here;
                // the watcher does that when the next playback ends.
                if (selezioneItemsequenza+1<finesequenza){
                    selezioneItemsequenza++;
                } else{


                    // Checked before the increment, so the unlock fires when round number
                    // SBLOCCOLIVELLO is completed; with a value of 7, that is the seventh round.
                    // The flag key is prefisso plus the next level, such as "lc4" from level 3.
                    if (ultimasequenzacorretta==SBLOCCOLIVELLO-1){
                        Toast.makeText(getActivity(),getString(R.string.livellosuccessivosbloccato), Toast.LENGTH_SHORT).show();
                        int livellodasbloccare=livelloattivo+1;
                        SavePreferencesBoolean(prefisso+livellodasbloccare,true);
                    }
                    ultimasequenzacorretta++;

                    // Only the two sequence modes start a new round; for any other gioco value the
                    // game stops here.
                    switch(gioco){
                        case SEQUENZACASUALE:
                            // sequenzaDaSeguire clears sequenzaTerminata before returning, so
                            // later presses are refused until the new playback ends.
                            finesequenza++;
                            sequenzaDaSeguire(delayseq);
                            backbuttonattivato=false;
                            txtripeti.setTag(ASPETTA_FINE_SEQUENZA);
                            txtripeti.setText(getString(R.string.aspettafinesequenza));

                            break;
                        case SEQUENZAORDINATA:
                            // finesequenza and the list grow together, which keeps the list size
                            // equal to the round length.
                            finesequenza++;
                            int j=generanumerocasuale();
                            sequenzaButtoni.add(j);

                            sequenzaDaSeguireOrdinata(delayseq);
                            backbuttonattivato=false;
                            txtripeti.setTag(ASPETTA_FINE_SEQUENZA);
                            txtripeti.setText(getString(R.string.aspettafinesequenza));
                            break;
                    }

                }
            } else{
                // On an error the score shown is the number of rounds completed. The record is
                // written only when it beats the best one so far, which recordInt keeps.
                txtrisultato.setText("" + ultimasequenzacorretta);
                backbuttonattivato = true;
                txtripeti.setText(getString(R.string.errore));
                if (ultimasequenzacorretta>recordInt) {
                    SavePreferencesInt(prefisso + "record" + livelloattivo, ultimasequenzacorretta);
                    recordInt=ultimasequenzacorretta;
                    Toast.makeText(getActivity(), getString(R.string.nuovorecord), Toast.LENGTH_LONG).show();
                }
            }

        }
    }
    public void cambioSingoloButtone(final int bottone, final long delay){


        Runnable aggiornacolore1=new Runnable() {
            public void run() {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Runnable aggiornabottoni=new Runnable() {
                    public void run() {
                        cambiaColoreBottone(bottone,true);
                        try {
                            Thread.sleep(TEMPOBOTTONESLEEP);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        notify();
                    };
                } ;

                getActivity().runOnUiThread(aggiornabottoni);

            }
        };


    }

    /**
     * Returns a number in buttonMin..buttonMax inclusive: nextInt(9) gives 0..8, and adding 1
     * gives 1..9. A new Random is built on each call.
     */
    private int generanumerocasuale(){
        Random r=new Random();
        return r.nextInt(buttonMax-buttonMin+ 1)+buttonMin;
    }
/**
 * Shows the instructions dialog. Back and outside taps cannot cancel it, so its button is the only
 * way on; that button restarts the start music, starts the countdown and closes the dialog.
 */
public void istruzioniSequenza(){
    final Dialog dialog = new Dialog(getActivity());
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.dialog_istruzioni);
    dialog.setCancelable(false);
    TextView view = (TextView) dialog.findViewById(R.id.diatxt);

    Button dialogButton = (Button) dialog.findViewById(R.id.diabtt);
    // if button is clicked, start the countdown and close the custom dialog
    dialogButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A player that is already playing is rewound; the seek listener set in
            // PreparaMusicaStart starts it again once the seek completes.
            if (musicaOn) {
                if (musicastart.isPlaying()) {
                    musicastart.seekTo(0);
                } else {
                    musicastart.start();
                }
            }
            // Cleared while the countdown and the first playback run; set again by the last flash
            // or by an error.
            backbuttonattivato=false;
            // With 3100 ms and a 1000 ms interval, the ticks show 3, 2 and 1 (whole seconds,
            // rounded down). The extra 100 ms makes sure the first tick still shows 3. A screen
            // detached meanwhile (rotation) lets its countdown run out without touching it.
            new CountDownTimer(3100,1000){
                public void onTick(long millisUntilFinished){
                    if (!isAdded()) return;
                    Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DISTGRG_.ttf");
                    btt5rosa.setTypeface(tf);
                    btt5rosa.setText(""+(millisUntilFinished/1000));
                }
                public void onFinish(){
                    if (!isAdded()) return;
                    Log.i("FINISH count", "finish count");
                    // The tag is set before setText, so the TextWatcher sees FINE_COUNTDOWN and
                    // starts the first playback.
                    txtripeti.setTag(FINE_COUNTDOWN);

                    Log.i("TAG",""+txtripeti.getTag());

                    btt5rosa.setText("");
                    // Resets the round length and the score for a new game; the setText below
                    // fires the watcher, which raises finesequenza to 1.
                    finesequenza=0;
                    ultimasequenzacorretta=0;
                    txtrisultato.setText(""+ultimasequenzacorretta);
                    txtripeti.setText(getString(R.string.finecountdown));
                }
            }.start();


            dialog.dismiss();
        }
    });
    dialog.show();
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

}
    /**
     * Vibrates for lunghezzaVibrazione, 50 ms, whatever button is pressed.
     */
    public void vibra(int numerobottone) {
        Vibrator myVib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        myVib.vibrate(lunghezzaVibrazione);
    }
    /**
     * Builds the start-music player; onResume calls it, so a new player exists after every release
     * in onPause. The seek listener restarts playback after the rewind in istruzioniSequenza.
     */
    public void PreparaMusicaStart(){
        musicastart= MediaPlayer.create(getActivity(), R.raw.start);
        try {
            musicastart.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        musicastart.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener(){
            public void onSeekComplete(MediaPlayer mp) {
                mp.start();
            }
        });
    }

    /**
     * Plays the error sound for SUONOERRORE and the ordinary press sound for any other number.
     * Each call creates a new MediaPlayer that is released when it finishes, so quick presses
     * overlap instead of cutting each other off.
     */
    public void suona(int numerobottone){
        MediaPlayer mp;
        if (numerobottone == SUONOERRORE) {
            mp = MediaPlayer.create(getActivity(), R.raw.buttonerror);
        } else {
            mp = MediaPlayer.create(getActivity(), R.raw.buttonesound);
        }

        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });

        mp.start();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The hardware volume keys then adjust the music stream while this activity is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Preferences are loaded first because the views below show livelloattivo.
        LoadPreferences();

        myFragmentView = inflater.inflate(R.layout.fragment_sequenza_casuale, container,
                false);

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DISTGRG_.ttf");
        TextView txtlabellivello=(TextView)myFragmentView.findViewById(R.id.txtlbllivello);
        txtlabellivello.setTypeface(tf);
        TextView txtlabelpunteggio=(TextView)myFragmentView.findViewById(R.id.txtlblpunteggio);
        txtlabelpunteggio.setTypeface(tf);
        txtlivello=(TextView)myFragmentView.findViewById(R.id.txtlivello);
        txtlivello.setText(""+livelloattivo);
        txtlivello.setTypeface(tf);
        txtrisultato=(TextView)myFragmentView.findViewById(R.id.txtrisultato);
        txtrisultato.setTypeface(tf);
        txtripeti=(TextView)myFragmentView.findViewById(R.id.txtripeti);
        txtripeti.setTypeface(tf);

        // This watcher drives the game: each change to txtripeti's text is read together with the
        // tag that was set just before it.
        txtripeti.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {

              Log.i("change",s.toString()+"/"+txtripeti.getTag());
              String confronto=txtripeti.getTag().toString();
              // End of a playback: input is armed, and the expected index goes back to the first
              // item.
              if (confronto.equals(INIZIA_RIPETI)){
                  sequencystart=true;
                  selezioneItemsequenza=0;
                  sequenzaErrore=false;

              }
              // End of the countdown: the round length goes from 0 to 1, and the first playback
              // starts in the stored mode.
              if (confronto.equals(FINE_COUNTDOWN)) {
                  Log.i("fineCount","finecount"+gioco);
                  finesequenza++;
                  switch (gioco) {
                      case SEQUENZAORDINATA:
                          sequenzaDaSeguireOrdinata(delayseq);
                          break;
                      case SEQUENZACASUALE:
                          sequenzaDaSeguire(delayseq);
                          break;
                  }

              }
            }
        });

        btt1azzurro=(Button)myFragmentView.findViewById(R.id.btt1azzurro);
        // Returning false leaves the touch unconsumed, so the click listener below still fires.
        btt1azzurro.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                return false;
            }
        });
        // Each of the nine buttons reports its own number, 1..9, the same way: vibration, sound,
        // then the sequence check. Disabled buttons produce no clicks, so nothing reaches here
        // while playback keeps them disabled.
        btt1azzurro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numeroButton = 1;
                vibra(numeroButton);
                suona(numeroButton);
                controlloInteraSequenza(numeroButton);
            }
        });
        btt2blu=(Button)myFragmentView.findViewById(R.id.btt2blu);
        btt2blu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numeroButton = 2;
                vibra(numeroButton);
                suona(numeroButton);
                controlloInteraSequenza(numeroButton);
            }
        });
        btt3giallo=(Button)myFragmentView.findViewById(R.id.btt3giallo);
        btt3giallo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                numeroButton = 3;
                vibra(numeroButton);
                suona(numeroButton);
                controlloInteraSequenza(numeroButton);
            }
        });
        btt4lavanda=(Button)myFragmentView.findViewById(R.id.btt4lavanda);
        btt4lavanda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numeroButton = 4;
                vibra(numeroButton);
                suona(numeroButton);
                controlloInteraSequenza(numeroButton);

            }
        });
        btt5rosa=(Button)myFragmentView.findViewById(R.id.btt5rosa);
        btt5rosa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numeroButton = 5;
                vibra(numeroButton);
                suona(numeroButton);
                controlloInteraSequenza(numeroButton);
            }
        });
        btt6rosso=(Button)myFragmentView.findViewById(R.id.btt6rosso);
        btt6rosso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numeroButton = 6;
                vibra(numeroButton);
                suona(numeroButton);
                controlloInteraSequenza(numeroButton);
            }
        });
        btt7verde=(Button)myFragmentView.findViewById(R.id.btt7verde);
        btt7verde.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numeroButton = 7;
                vibra(numeroButton);
                suona(numeroButton);
                controlloInteraSequenza(numeroButton);
            }
        });
        btt8verdino=(Button)myFragmentView.findViewById(R.id.btt8verdino);
        btt8verdino.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numeroButton = 8;
                vibra(numeroButton);
                suona(numeroButton);
                controlloInteraSequenza(numeroButton);
            }
        });
        btt9viola=(Button)myFragmentView.findViewById(R.id.btt9viola);
        btt9viola.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numeroButton = 9;
                vibra(numeroButton);
                suona(numeroButton);
                controlloInteraSequenza(numeroButton);
            }
        });

        bttstart=(Button)myFragmentView.findViewById(R.id.bttstart);
        bttstart.setTypeface(tf);
        bttstart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("ADS primapubblicita / pubblicitalancio /",primapubblicita+"/"+pubblicitaLancio);
                long tempo= System.currentTimeMillis();
                // Worked case: with primapubblicita false and the last ad 3 minutes ago, 180,000 >
                // 120,000, so the launch flag is raised and the clock restarts; later starts then
                // need more than 10 minutes.
                if (!primapubblicita){
                    // first ad, before the first game
                    Log.i("ADS tempo / tempoprima", "" + (tempo - tempoVisualizzazionePrecedente));
                    if (tempo-tempoVisualizzazionePrecedente>TEMPOPRIMAADS) {
                        pubblicitaLancio = true;
                        primapubblicita = true;
                        tempoVisualizzazionePrecedente=tempo;
                    }

                } else{
                    // following ads
                    if (tempo-tempoVisualizzazionePrecedente>TEMPOADSSUCCESSIVA) {
                        pubblicitaLancio=true;
                        tempoVisualizzazionePrecedente=tempo;
                    }
                }
                // Ordered mode empties the list so that its first playback adds a single new item;
                // random mode builds its list during playback. Other modes get no dialog.
                switch (gioco) {
                    case SEQUENZAORDINATA:
                        sequenzaButtoni=new ArrayList<>();
                        istruzioniSequenza();
                        break;
                    case SEQUENZACASUALE:
                        istruzioniSequenza();
                        break;
                }
            }
        });
        // All buttons start disabled; the first playback enables them.
        abilitaBottoni(false);
        return myFragmentView;
    }
    /**
     * Must run on the UI thread; the playback threads post it through runOnUiThread.
     */
    public void abilitaBottoni(boolean abilita){
        btt1azzurro.setEnabled(abilita);
        btt2blu.setEnabled(abilita);
        btt3giallo.setEnabled(abilita);
        btt4lavanda.setEnabled(abilita);
        btt5rosa.setEnabled(abilita);
        btt6rosso.setEnabled(abilita);
        btt7verde.setEnabled(abilita);
        btt8verdino.setEnabled(abilita);
        btt9viola.setEnabled(abilita);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The player is normally released already in onPause; the catch absorbs the exception
        // raised by calling stop on it again.
        try {
            Log.i("ondestroy","on destroy");
            musicastart.stop();
            musicastart.release();
        } catch (Exception e){}

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops and frees the start music whenever the fragment leaves the foreground; onResume
        // builds a new player.
        try {
            Log.i("ondestroy","on pause ytr");
            musicastart.stop();
            musicastart.release();
        } catch (Exception e){
            Log.i("Opn puase exception","EXCEPTION");
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        // A new start-music player is built each time the fragment returns to the foreground.
        try{
            PreparaMusicaStart();
        }catch (Exception e){

        }
    }

}
