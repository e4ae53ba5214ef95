/*
 * Groups three TextView references in one object with no behaviour of its own.
 */
package it.drd.uriflessi;

import android.widget.TextView;

class ViewHolder {
	public TextView htxtnome;
	public TextView htxtnote;
	public TextView htxtdata;

}
