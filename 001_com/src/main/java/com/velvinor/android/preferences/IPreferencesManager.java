/*
 * Key-value storage contract for strings, ints and longs, with a presence check and removal;
 * PreferencesFactory supplies PreferencesManager as the implementation that PreferencesController
 * uses.
 */
package com.velvinor.android.preferences;

public interface IPreferencesManager {

	public abstract String readString(String key);

	public abstract int readInt(String key);

	public abstract long readLong(String key);

	public abstract boolean contains(String key);

	public abstract void writeString(String key, String data);

	public abstract void writeInt(String key, int data);

	public abstract void writeLong(String key, long data);

	public abstract void delete(String key);
	
}
