/*
 * Keeps a first-launch flag in the private preferences file named intro_slider, using one editor
 * that the constructor creates and every later write reuses.
 */
package com.rentalio.qyypos.guide;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager{  
    SharedPreferences pref;  
    SharedPreferences.Editor editor;  
    Context _context;  
    int PRIVATE_MODE = Context.MODE_PRIVATE; 
    private static final String PREF_NAME="intro_slider"; 
    private static final String IS_FIRST_TIME_LAUNCH="IsFirstTimeLaunch"; 
    public PrefManager(Context context) {  
    this._context = context;  
    pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);  
    editor = pref.edit();  
    }  
    public void setFirstTimeLaunch(boolean isFirstTime) {  
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);  
        // commit writes synchronously, so the flag is stored before this method returns.
        editor.commit();  
    }  
    public boolean isFirstTimeLaunch() {  
        // Defaults to true when the key was never written, so a fresh install reports a first
        // launch until setFirstTimeLaunch(false) is called.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);  
    } 
    }
