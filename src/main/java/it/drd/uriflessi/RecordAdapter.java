/*
 * Turns an array of score strings into list rows, each showing a 1-based rank beside the score at
 * the same index, both in the custom font from assets.
 */
package it.drd.uriflessi;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class RecordAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final String[] values;

	public RecordAdapter(Context context, String[] values) {
		super(context, R.layout.fragment_11_record_customrow, values);
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, with attachToRoot false because the ListView adds
		// the row itself.
		View rowView = inflater.inflate(R.layout.fragment_11_record_customrow,
				parent, false);
		
		Typeface tf = Typeface.createFromAsset(context.getAssets(),"fonts/DISTGRG_.ttf");
		TextView txtlivello = (TextView) rowView.findViewById(R.id.txtrecordlivello);
		TextView txtpunteggio = (TextView) rowView.findViewById(R.id.txtrecordpunteggio);
		txtlivello.setTypeface(tf);
		txtpunteggio.setTypeface(tf);
		
		Log.i("position", ""+position);
		
		// Rank comes from the position, not from the data: position 0 shows 1, position 15 shows
		// 16.
		txtlivello.setText("" + (position+1));		//visualizzazione INT
		
		txtpunteggio.setText(values[position]);
		return rowView;
	}
}
