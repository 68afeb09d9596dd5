/*
 * Package-private enum pairing each of its three lengths with 10, 20 or 30, returned by getLength.
 */
package com.velvinor.android.sdk;

enum MBAdLength {
	AD_LENGTH_SHORT(10),
	AD_LENGTH_NORMAL(20),
	AD_LENGTH_LONG(30);
	
	private int length;
	
	private MBAdLength(int length) {
		this.length = length;
	}
	
	public int getLength(){
		return this.length;
	}
	
}
