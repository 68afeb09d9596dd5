/*
 * Constructing this class only writes one debug line under the ad extension's log tag.
 */
package com.evmeren.mixberryexperiment;

import android.util.Log;

public class MixberryExperiment {
	public MixberryExperiment (){
      Log.d("MixberryANE","EXPERIMENT WORKED" );
	}
}
