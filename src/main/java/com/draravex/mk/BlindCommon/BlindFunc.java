/*
 * Resolves a string resource id to its text through the given context's resources.
 */
package com.draravex.mk.BlindCommon;

import android.content.Context;

public class BlindFunc {

	/**
	* @param R.string.xxxxx 
	* @return string
	*/
	public static String getResourceString(Context context, int strId) {
		return context.getResources().getString(strId);
	}			
}
