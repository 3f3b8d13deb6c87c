/*
 * Declares the start and stop calls an implementing class must provide.
 */
package com.mirivia.android.utils;

public interface Replication {
	public void startReplication ();
	public void stopReplication ();
}
