/*
 * Main menu for choosing a game mode, toggling audio and opening an external music link, with an
 * interstitial ad requested each time the view is built. Each mode button saves its mode number
 * under "gioco" in the default shared preferences and then swaps in the level-choice fragment, so
 * the mode is stored before later screens read it. The audio button flips musicaOn, persists it
 * under "musicaOn" and relabels itself, keeping field, preference and label in step. Preferences
 * are read at the start of onCreateView, before any view uses musicaOn.
 */
package it.drd.uriflessi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Uriflessi_fragment_scegli_gioco extends Fragment {
	private InterstitialAd interstitial;

 	/**
 	 * These are the values stored under "gioco"; the record screen reads them with its own
 	 * constants of the same numbers, so both sets must stay equal.
 	 */
 	public static final int SEQUENZAORDINATA = 1;
 	public static final int SEQUENZACASUALE = 2;
	public static final int RIFLESSI = 3;
 	int gioco = SEQUENZACASUALE;
 	boolean musicaOn;
 	
 	Button btt1sequenzaordinata, btt2sequenzacasuale, bttaudio;
 	TextView txtyoky;
	View myFragmentView;
	
	public void LoadPreferences() {
		Context context = getActivity();
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Audio defaults to on when the key has never been saved.
		musicaOn = sharedPreferences.getBoolean("musicaOn", true);
		Log.i("princiaple SEQUENZA", musicaOn+"/");
	}
 	
	public void SavePreferencesBoolean(String key, boolean bool) {
	   	Context context = getActivity();
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putBoolean(key, bool);
	    editor.commit();
	}
	public void SavePreferencesInt(String key, int intero) {
	   	Context context = getActivity();
	   	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putInt(key, intero);
	    editor.commit();
	}	

	
	
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LoadPreferences();
		myFragmentView = inflater.inflate(R.layout.fragment_1_scegli_gioco, container, false);
		//gestione del font specifico======
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DISTGRG_.ttf");
		TextView txtscegligioco = (TextView)myFragmentView.findViewById(R.id.txtscegligioco);
		txtscegligioco.setTypeface(tf);
		
		btt1sequenzaordinata = (Button)myFragmentView.findViewById(R.id.btt1sequenzaordinata);
		btt1sequenzaordinata.setTypeface(tf);
		btt1sequenzaordinata.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Saving before the transaction means any later screen that reads "gioco" finds
				// the new mode.
				SavePreferencesInt("gioco", Uriflessi_fragment_scegli_gioco.SEQUENZAORDINATA);
				Uriflessi_fragment_scegli_livello fragment1 = new Uriflessi_fragment_scegli_livello();
				// addToBackStack lets Back return to this menu; both mode buttons replace
				// R.id.container with the same tag, "FR1LIVELLO".
				getActivity()
		        .getSupportFragmentManager()
		        .beginTransaction()
		        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
		        .addToBackStack(null)
		        .replace(R.id.container, fragment1, "FR1LIVELLO")
		        .commit();	
			}
		});
		
		bttaudio = (Button)myFragmentView.findViewById(R.id.bttaudio);
		// The label starts from the stored preference, so it matches musicaOn whenever the view is
		// rebuilt.
		String s = musicaOn ? getString(R.string.audioON) : getString(R.string.audioOff);
		bttaudio.setText(s);
		bttaudio.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Each branch updates field, preference and label together; without the save, the
				// label would show the old state after the next rebuild.
				if (musicaOn) { 	//se la musica è in plaback
					musicaOn = false;
					SavePreferencesBoolean("musicaOn", musicaOn);
					bttaudio.setText(getString(R.string.audioOff));
				}
				else {				//se la musica è in pause
					musicaOn = true;
					SavePreferencesBoolean("musicaOn", musicaOn);
					bttaudio.setText(getString(R.string.audioON));
				}
			}
		});
		
		txtyoky = (TextView)myFragmentView.findViewById(R.id.txtwebyoky1);
		txtyoky.setTypeface(tf);
		// The link text comes from the layout; the span string lets underline and italic cover its
		// whole length, from 0 to length().
		String urlyoky = txtyoky.getText().toString();
		SpannableString spanString = new SpannableString(urlyoky);
		spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
		spanString.setSpan(new StyleSpan(Typeface.ITALIC), 0, spanString.length(), 0);
		txtyoky.setText(spanString);
		txtyoky.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				String url = "https://itunes.apple.com/us/album/electro-in-my-house/id621696378?uo=4";
				// ACTION_VIEW with an https URI lets the system pick an app to open the page; if
				// none can handle it, startActivity throws ActivityNotFoundException.
				Intent i = new Intent(Intent.ACTION_VIEW);
		        Log.i("link link link", "undeline");
				i.setData(Uri.parse(url));
		        startActivity(i);
			}
		});		
		
		btt2sequenzacasuale = (Button)myFragmentView.findViewById(R.id.btt2sequenzacasuale);
		btt2sequenzacasuale.setTypeface(tf);
		btt2sequenzacasuale.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SavePreferencesInt("gioco", Uriflessi_fragment_scegli_gioco.SEQUENZACASUALE);
				Uriflessi_fragment_scegli_livello fragment1 = new Uriflessi_fragment_scegli_livello();
				getActivity()
		        .getSupportFragmentManager()
		        .beginTransaction()
		        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
		        .addToBackStack(null)
		        .replace(R.id.container, fragment1, "FR1LIVELLO")
		        .commit();	
			}
		});
		
		// Runs on every onCreateView, so coming back to this menu via Back requests a new ad.
		visualizzaInterstitial();
		
		return myFragmentView;
	 };
	 
	 public void visualizzaInterstitial() {
		interstitial = new InterstitialAd(getActivity());
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        		 AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {
          // The ad is shown as soon as it finishes loading, without waiting for any user action.
          public void onAdLoaded() {
            interstitial.show();
          }

          @Override
          public void onAdFailedToLoad(int errorcode) {
          }
        });
    }
	 @Override
	 public void onResume() {
		super.onResume();
	 }

}
