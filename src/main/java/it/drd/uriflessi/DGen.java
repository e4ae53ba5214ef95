/*
 * Holds one static, mutable flag, vediPubblicita, which starts true.
 */
package it.drd.uriflessi;

public class DGen {
	public static boolean vediPubblicita = true;
}
