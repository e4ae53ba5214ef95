/*
 * Hosts the game's fragment screens in R.id.container, starting with the game-choice screen. Back
 * is passed on only when no "FRSEQUENZA" fragment is found or when that fragment's
 * backbuttonattivato flag is set. Destroying the activity re-arms DGen.vediPubblicita, so the
 * level screen may show an ad again.
 */
package it.drd.uriflessi;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Uriflessi_main extends FragmentActivity
{


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fragment_main);

		// The first screen is added without addToBackStack, so Back from it leaves the activity.
		// After a configuration change the fragment manager has restored the screens already.
		Uriflessi_fragment_scegli_gioco fragScegliGioco = new Uriflessi_fragment_scegli_gioco();
			if (savedInstanceState == null) getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
					.replace(R.id.container, fragScegliGioco, "FR1").commit();
		
		// Logs each change of the back stack.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener()
        {
            @Override
			public void onBackStackChanged()
            {
            Log.i("TAG", "back stack changed ");

            getSupportFragmentManager().getBackStackEntryCount();
        }
    });

	}



	@Override
	public void onResume()
	{
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		Log.i("MAIN OINDESTROY", "_____________");

		DGen.vediPubblicita = true;

		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{

	// With no fragment under that tag, fragment is null and the field access throws; the catch
	// then performs the normal Back. While the sequence screen's flag is false, Back is ignored.
	Uriflessi_fragment_sequenza_casuale fragment=(Uriflessi_fragment_sequenza_casuale) getSupportFragmentManager().findFragmentByTag("FRSEQUENZA");
		try
		{
			
			if(fragment.backbuttonattivato) super.onBackPressed();
		}
		catch(Exception e)
		{
			super.onBackPressed();
		}
	}

}
