/*
 * Shows sixteen level buttons for the game mode stored under "gioco", enables levels from per-mode
 * boolean preferences, and opens the sequence screen when a level is pressed. onResume reads the
 * mode, turns it into a two-letter key prefix, loads the unlock flags into livelliAttiviBloccati
 * and then enables the buttons built in onCreateView. A level press writes "livelloattivo" and,
 * outside the reflex mode, a "delayseq" delay to the default SharedPreferences before replacing
 * the container fragment. It may also show one AdBuddiz ad, gated by the shared flag
 * DGen.vediPubblicita.
 */
package it.drd.uriflessi;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.purplebrain.adbuddiz.sdk.AdBuddiz;

public class Uriflessi_fragment_scegli_livello extends Fragment
{
	/**
	 * Game mode codes stored under the "gioco" preference; LoadPreferences maps each one to a key
	 * prefix.
	 */
	public static final int SEQUENZAORDINATA = 1;
	public static final int SEQUENZACASUALE = 2;
	public static final int RIFLESSI = 3;
	Button bttliv1, bttliv2, bttliv3, bttliv4, bttliv5, bttliv6, bttliv7, bttliv8, bttliv9, bttliv10, bttliv11, bttliv12,
			bttliv13, bttliv14, bttliv15, bttliv16;




	/**
	 * Two-letter key prefix of the current mode, set by LoadPreferences; the unlock flag of level
	 * n is stored under prefix + n, e.g. "lc3".
	 */
	String prefisso;

	/**
	 * Level number from 1 to 16 chosen by the last press; onClicklivello saves it as
	 * "livelloattivo".
	 */
	public int livellodaAprire;


	/**
	 * Unlock flag per level, with index 0 for level 1. loadLivelli overwrites these initial values
	 * on every resume, and index 0 is never applied to a button, so level 1 stays enabled.
	 */
	public boolean[] livelliAttiviBloccati = { true, false, false, false, false, false, false, false, false, false,
			false, false, false, false, false, false };

	View myFragmentView;
	/**
	 * Current mode; it stays at the random-sequence mode until LoadPreferences reads the stored
	 * value.
	 */
	int gioco = SEQUENZACASUALE;
	/**
	 * Milliseconds subtracted from the 1000 ms base delay for each level above 1, giving 250 ms at
	 * level 16.
	 */
	public final static int DELTALIVELLO = 50;
	
	/**
	 * Writes one int to the default SharedPreferences. commit() writes synchronously, so the value
	 * is stored before the fragment transaction that follows in onClicklivello. The fragment must
	 * be attached, because the context comes from getActivity().
	 */
	public void SavePreferencesInt(String key, int intero)
	{
		Context context = getActivity();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, intero);
		editor.commit();
	}

	/**
	 * Long counterpart of SavePreferencesInt, used here for the "delayseq" value.
	 */
	public void SavePreferencesLong(String key, long lungo)
	{
		Context context = getActivity();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, lungo);
		editor.commit();
	}

	/**
	 * Reads the mode, defaulting to SEQUENZACASUALE when the key is absent, picks its key prefix
	 * and loads the unlock flags for that mode.
	 */
	public void LoadPreferences()
	{
		Context context = getActivity();
		// leggo le gia eventuali impostazioni salvate precedentemente
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		gioco = settings.getInt("gioco", SEQUENZACASUALE);
		// A stored value other than 1, 2 or 3 matches no case and leaves prefisso as it was.
		switch (gioco)
		{
		case SEQUENZAORDINATA:
			prefisso = "lo";
			break;
		case SEQUENZACASUALE:
			prefisso = "lc";
			break;
		case RIFLESSI:
			prefisso = "lr";
			break;
		}

		loadLivelli(prefisso);

	}

	/**
	 * Fills all sixteen flags from the keys prefisso + 1 to prefisso + 16, e.g. "lo1" to "lo16"
	 * for the ordered mode; a missing key yields false.
	 */
	void loadLivelli(String prefisso)
	{
		Context context = getActivity();
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		for (int i = 0; i < 16; i++)
		{

			// If a key holds a value that is not a boolean, getBoolean throws, and the level is
			// treated as locked instead of crashing the screen.
			try
			{
				livelliAttiviBloccati[i] = sharedPreferences.getBoolean(prefisso + (i + 1), false);
			}
			catch (Exception e)
			{
				livelliAttiviBloccati[i] = false;
			}

		}

	}

	/**
	 * Enables buttons 2 to 16 from flags 1 to 15. bttliv1 is never touched, so level 1 is always
	 * selectable. The buttons must already exist, which onResume guarantees by running after
	 * onCreateView.
	 */
	void visualizzaLivelliSbloccati()
	{
		bttliv2.setEnabled(livelliAttiviBloccati[1]);
		bttliv3.setEnabled(livelliAttiviBloccati[2]);
		bttliv4.setEnabled(livelliAttiviBloccati[3]);
		bttliv5.setEnabled(livelliAttiviBloccati[4]);
		bttliv6.setEnabled(livelliAttiviBloccati[5]);
		bttliv7.setEnabled(livelliAttiviBloccati[6]);
		bttliv8.setEnabled(livelliAttiviBloccati[7]);
		bttliv9.setEnabled(livelliAttiviBloccati[8]);
		bttliv10.setEnabled(livelliAttiviBloccati[9]);
		bttliv11.setEnabled(livelliAttiviBloccati[10]);
		bttliv12.setEnabled(livelliAttiviBloccati[11]);
		bttliv13.setEnabled(livelliAttiviBloccati[12]);
		bttliv14.setEnabled(livelliAttiviBloccati[13]);
		bttliv15.setEnabled(livelliAttiviBloccati[14]);
		bttliv16.setEnabled(livelliAttiviBloccati[15]);

	}

	/**
	 * Inflates the layout and applies the asset font to the title and all buttons. It then wires
	 * the record button and the sixteen level buttons, and may show an ad.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		myFragmentView = inflater.inflate(R.layout.fragment_11_scegli_livello, container, false);

		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DISTGRG_.ttf");
		TextView txtsceglilivello = (TextView) myFragmentView.findViewById(R.id.txtsceglilivello);
		txtsceglilivello.setTypeface(tf);

		Button bttrecord = (Button) myFragmentView.findViewById(R.id.bttrecord);
		bttrecord.setTypeface(tf);

		// Opens the records screen in place of this one; addToBackStack lets Back return here.
		bttrecord.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Uriflessi_fragment_record fragmentRecord = new Uriflessi_fragment_record();

				getActivity().getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).addToBackStack(null)
						.replace(R.id.container, fragmentRecord, "FRRECORD").commit();

			}

		});

		bttliv1 = (Button) myFragmentView.findViewById(R.id.bttliv01);
		bttliv2 = (Button) myFragmentView.findViewById(R.id.bttliv02);
		bttliv3 = (Button) myFragmentView.findViewById(R.id.bttliv03);
		bttliv4 = (Button) myFragmentView.findViewById(R.id.bttliv04);
		bttliv5 = (Button) myFragmentView.findViewById(R.id.bttliv05);
		bttliv6 = (Button) myFragmentView.findViewById(R.id.bttliv06);
		bttliv7 = (Button) myFragmentView.findViewById(R.id.bttliv07);
		bttliv8 = (Button) myFragmentView.findViewById(R.id.bttliv08);
		bttliv9 = (Button) myFragmentView.findViewById(R.id.bttliv09);
		bttliv10 = (Button) myFragmentView.findViewById(R.id.bttliv10);
		bttliv11 = (Button) myFragmentView.findViewById(R.id.bttliv11);
		bttliv12 = (Button) myFragmentView.findViewById(R.id.bttliv12);
		bttliv13 = (Button) myFragmentView.findViewById(R.id.bttliv13);
		bttliv14 = (Button) myFragmentView.findViewById(R.id.bttliv14);
		bttliv15 = (Button) myFragmentView.findViewById(R.id.bttliv15);
		bttliv16 = (Button) myFragmentView.findViewById(R.id.bttliv16);

		// Every level button shares onClicklivello, which tells the buttons apart by view id.
		bttliv1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClicklivello(v);
			}
		});

		bttliv2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClicklivello(v);
			}
		});

		bttliv3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClicklivello(v);
			}
		});

		bttliv4.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClicklivello(v);
			}
		});

		bttliv5.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClicklivello(v);
			}
		});
		bttliv6.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClicklivello(v);
			}
		});
		bttliv7.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClicklivello(v);
			}
		});
		bttliv8.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClicklivello(v);
			}
		});
		bttliv9.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClicklivello(v);
			}
		});
		bttliv10.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClicklivello(v);
			}
		});
		bttliv11.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClicklivello(v);
			}
		});
		bttliv12.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClicklivello(v);
			}
		});
		bttliv13.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClicklivello(v);
			}
		});
		bttliv14.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClicklivello(v);
			}
		});
		bttliv15.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClicklivello(v);
			}
		});
		bttliv16.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClicklivello(v);
			}
		});

		txtsceglilivello.setTypeface(tf);

		bttliv1.setTypeface(tf);
		bttliv2.setTypeface(tf);
		bttliv3.setTypeface(tf);
		bttliv4.setTypeface(tf);
		bttliv5.setTypeface(tf);
		bttliv6.setTypeface(tf);
		bttliv7.setTypeface(tf);
		bttliv8.setTypeface(tf);
		bttliv9.setTypeface(tf);
		bttliv10.setTypeface(tf);
		bttliv11.setTypeface(tf);
		bttliv12.setTypeface(tf);
		bttliv13.setTypeface(tf);
		bttliv14.setTypeface(tf);
		bttliv15.setTypeface(tf);
		bttliv16.setTypeface(tf);

		Log.i("PUBBLICITA", "" + DGen.vediPubblicita);

		
		// Shows at most one ad per reset of the flag. The flag is cleared only once an ad is
		// actually shown, so if none is ready, the next creation of this view tries again.
		// Uriflessi_main.onDestroy sets the flag back to true.
		if (DGen.vediPubblicita)
		{
			if (AdBuddiz.isReadyToShowAd(getActivity()))
			{
				AdBuddiz.showAd(getActivity()); // show an ad
				DGen.vediPubblicita=false;
			}
		}

		return myFragmentView;

	}

	/**
	 * Maps the pressed button id to a level, stores the matching delay and level, and replaces
	 * this screen with the sequence screen on the back stack.
	 */
	public void onClicklivello(View v)
	{
		// each level shortens the sequence delay by DELTALIVELLO ms
		switch (v.getId())
		{
		case R.id.bttliv01:
			// The reflex mode skips the delay write, so "delayseq" keeps whatever value was last
			// written for another mode.
			livellodaAprire = 1;
			// Level 5 gives 1000 - 4*50 = 800 ms.
			if (gioco!=RIFLESSI) SavePreferencesLong("delayseq",1000-(livellodaAprire-1)*DELTALIVELLO);
			break;
		case R.id.bttliv02:
			livellodaAprire = 2;
			if (gioco!=RIFLESSI) SavePreferencesLong("delayseq", 1000-(livellodaAprire-1)*DELTALIVELLO);
			break;
		case R.id.bttliv03:
			livellodaAprire = 3;
			if (gioco!=RIFLESSI) SavePreferencesLong("delayseq", 1000-(livellodaAprire-1)*DELTALIVELLO);
			break;
		case R.id.bttliv04:
			livellodaAprire = 4;
			if (gioco!=RIFLESSI) SavePreferencesLong("delayseq", 1000-(livellodaAprire-1)*DELTALIVELLO);
			break;
		case R.id.bttliv05:
			livellodaAprire = 5;
			if (gioco!=RIFLESSI) SavePreferencesLong("delayseq", 1000-(livellodaAprire-1)*DELTALIVELLO);
			break;
		case R.id.bttliv06:
			livellodaAprire = 6;
			if (gioco!=RIFLESSI) SavePreferencesLong("delayseq", 1000-(livellodaAprire-1)*DELTALIVELLO);
			break;
		case R.id.bttliv07:
			livellodaAprire = 7;
			if (gioco!=RIFLESSI) SavePreferencesLong("delayseq", 1000-(livellodaAprire-1)*DELTALIVELLO);
			break;
		case R.id.bttliv08:
			livellodaAprire = 8;
			if (gioco!=RIFLESSI) SavePreferencesLong("delayseq", 1000-(livellodaAprire-1)*DELTALIVELLO);
			break;
		case R.id.bttliv09:
			livellodaAprire = 9;
			if (gioco!=RIFLESSI) SavePreferencesLong("delayseq", 1000-(livellodaAprire-1)*DELTALIVELLO);
			break;
		case R.id.bttliv10:
			livellodaAprire = 10;
			if (gioco!=RIFLESSI) SavePreferencesLong("delayseq", 1000-(livellodaAprire-1)*DELTALIVELLO);
			break;
		case R.id.bttliv11:
			livellodaAprire = 11;
			if (gioco!=RIFLESSI) SavePreferencesLong("delayseq", 1000-(livellodaAprire-1)*DELTALIVELLO);
			break;
		case R.id.bttliv12:
			livellodaAprire = 12;
			if (gioco!=RIFLESSI) SavePreferencesLong("delayseq", 1000-(livellodaAprire-1)*DELTALIVELLO);
			break;
		case R.id.bttliv13:
			livellodaAprire = 13;
			if (gioco!=RIFLESSI) SavePreferencesLong("delayseq", 1000-(livellodaAprire-1)*DELTALIVELLO);
			break;
		case R.id.bttliv14:
			livellodaAprire = 14;
			if (gioco!=RIFLESSI) SavePreferencesLong("delayseq", 1000-(livellodaAprire-1)*DELTALIVELLO);
			break;
		case R.id.bttliv15:
			livellodaAprire = 15;
			if (gioco!=RIFLESSI) SavePreferencesLong("delayseq", 1000-(livellodaAprire-1)*DELTALIVELLO);
			break;
		// Level 16 gives 1000 - 15*50 = 250 ms, the shortest delay.
		case R.id.bttliv16:
			livellodaAprire = 16;
			if (gioco!=RIFLESSI) SavePreferencesLong("delayseq", 1000-(livellodaAprire-1)*DELTALIVELLO);
			break;

		}
		// An id outside the sixteen cases leaves livellodaAprire at its previous value, which is 0
		// before any press.
		SavePreferencesInt("livelloattivo", livellodaAprire);

		// Tagged "FRSEQUENZA" so Uriflessi_main.onBackPressed can find it.
		Uriflessi_fragment_sequenza_casuale fragmentSequenza = new Uriflessi_fragment_sequenza_casuale();

		getActivity().getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).addToBackStack(null)
				.replace(R.id.container, fragmentSequenza, "FRSEQUENZA").commit();

	}

	/**
	 * Reloads on every resume, so flags changed while another screen was shown are applied when
	 * this one returns. Loading must come before visualizzaLivelliSbloccati, which reads the
	 * array.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		LoadPreferences();
		visualizzaLivelliSbloccati();

	}
}
