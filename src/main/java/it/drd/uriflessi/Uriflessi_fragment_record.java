/*
 * Shows the 16 best scores of the game mode last chosen, as a ranked list. onCreateView reads the
 * mode stored under "gioco" in the default shared preferences, maps it to a two-letter key prefix
 * and fills punteggi; onActivityCreated then binds that same array to a RecordAdapter, so the load
 * must run first.
 */
package it.drd.uriflessi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class Uriflessi_fragment_record extends ListFragment {
	public static final int SEQUENZAORDINATA = 1;
	public static final int SEQUENZACASUALE = 2;
	public static final int RIFLESSI = 3; 
	String prefisso;
	
	
	
	String[] livelli = {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16"};
	/**
	 * Placeholder text only; LoadPreferences overwrites all 16 entries before the adapter reads
	 * them.
	 */
	String[] punteggi = {"a1","a2","a3","a4","a5","6","7","8","9","10","11","12","13","14","15","16" };
	int gioco = SEQUENZACASUALE;
	View myFragmentView;
	ListView listView;
	
	private ArrayAdapter<String> mAdapter;

	
	//metodi per salvataggio e lettura preferenze:
	public void SavePreferencesInt(String key, int intero) {
	   	Context context = getActivity();
	   	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putInt(key, intero);
	    editor.commit();
	}
	
	public void aggiornaPunteggi() {
		
	}
	
	public void LoadPreferences() {
		Context context = getActivity();
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// These constants must equal the numbers the game-selection screen saves; a missing key
		// falls back to the random-sequence mode.
		gioco = sharedPreferences.getInt("gioco", Uriflessi_fragment_record.SEQUENZACASUALE);	
		switch (gioco) {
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
		for (int i=0; i<16; i++) {
			try {
			// Example: mode 2 gives prefix "lc", so i = 0 reads "lcrecord1" and i = 15 reads
			// "lcrecord16"; an absent key yields 0.
			punteggi[i] = ""+sharedPreferences.getInt(prefisso+"record"+(i+1), 0);	
			}
			catch (Exception e) {
				punteggi[i] = "0";
			}
		}
	}

	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LoadPreferences();
		myFragmentView = inflater.inflate(R.layout.fragment_11_record, container, false);
		return myFragmentView;
	 };
		
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView = getListView();
		
		mAdapter = new RecordAdapter(getActivity(), punteggi);

		listView.setAdapter(mAdapter);
	}
}
