package com.dradezo;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

@SuppressWarnings("deprecation")
public class PreferencesFromXml extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
		
    String question, answer;
    EditTextPreference pa;
    ListPreference pq;
    CheckBoxPreference pg;
    CheckBoxPreference ps;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        
        
        // Null means no question has been chosen yet, and the answer field then stays disabled.
        question = getPreferenceScreen().getSharedPreferences().getString("recoverQuestion", null);
        pa = (EditTextPreference)findPreference("recoverCode");
        pq = (ListPreference)findPreference("recoverQuestion");
        pg = (CheckBoxPreference)findPreference("uninstallMode");
        ps = (CheckBoxPreference)findPreference("settingsMode");
        
        //The EditTextPreference has to be enabled only if it has question, otherwise doesn´t have sense
        if (question == null)
        	pa.setEnabled(false);
        else { 
        	pa.setEnabled(true);
        	pa.setDialogTitle(question);
        }
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// The listener is registered only while the screen is visible and is removed in onPause,
    	// so changes made elsewhere while paused are not seen.
    	getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    	//Lets get the question and answer
    	question = sharedPreferences.getString("recoverQuestion", null);
    	// Read on every change, so the check below uses the saved answer from the moment of the
    	// change.
    	answer = sharedPreferences.getString("recoverCode", null);
    	
    	//Option to prevent the user uninstall the application or disable de options from the settings
    	//he must have a password to recover it, if it doesn´t fulfill the two parameters we have to show a warning message
    	if (key.equals("uninstallMode")||key.equals("settingsMode")){
    		boolean gmode = sharedPreferences.getBoolean(key, false);
    		// Either protection mode needs both a recovery question and a non-empty answer.
    		// Without them the user could lock themselves out with no way back.
    		if(gmode&&(question == null||answer ==null||answer.equals(""))){
	        	//We connot use this option without password to recover it
				Utils.getGhostDialog(this, R.string.app_name, null, R.string.rememberPIN,  R.drawable.icon, Utils.getCancelBtn(), null).show();
	        	// Both boxes are cleared, even if only one was changed. Unchecking them writes
	        	// back to the preferences, so this listener runs again for those keys, but with
	        	// false, so it does not loop.
	        	pg.setChecked(false);
	        	ps.setChecked(false);
	        }
        }
    	
    	//The EditTextPreference has to be enabled only if we have question, otherwise doesn´t have sense
    	if (key.equals("recoverQuestion")){
        	// This looks the preference up again, so pa always points at the current instance
        	// before it is enabled or given a new title.
        	pa = (EditTextPreference)findPreference("recoverCode");
        	if(question == null)
        		pa.setEnabled(false);
        	else {
        		pa.setEnabled(true);
        		pa.setDialogTitle(question); //for setting the new question
        		//The user must remember that have to complete the answer on the preference dialog:
        		Utils.showCustomToast(PreferencesFromXml.this, null, R.string.compleateAnswer, Toast.LENGTH_LONG);
        		}
        	}
    	}

}
