/*
 * Shows the preferences screen from R.xml.preferences fullscreen without a title bar and copies
 * the new state of most clicked checkboxes into fields of Globals, so the running game sees
 * changes at once. Sounds switches Volume between 0 and 0.5 and refreshes the stream. The easy and
 * hard boxes are kept mutually exclusive and set Globals.Difficulty.CURRENT to 1 or 3. The
 * high-quality graphics box only shows a toast, or on low-quality devices is reset and disabled.
 * Every click reports itself as handled.
 */
package com.zenrevio.games.kidsmemo;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.Window;
import android.view.WindowManager;

//============================================================================================
//
// class PreferencesFromXml - Child class of PreferenceActivity that reads and loads the XML file
//
//============================================================================================

public class PreferencesFromXml extends PreferenceActivity 
{	
	//--------------------------------------------------------------------------------------------
	// protected void onCreate - Used for initializing the screen
	//--------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	// Remove title and status bar (fullscreen)
    	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	// Window features must be requested before content is added, and super.onCreate sets up
    	// the content view, so this has to stay above it.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
        super.onCreate(savedInstanceState);
        // Set volume control to game music stream
        Globals.setStream(this);
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preferences);
    }
    
    /**
     * The checkbox has already toggled when this runs, so isChecked() gives the new state.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) 
    {
        final String key = preference.getKey();

        // If no valid key is there, return true, as there is nothing to handle
        if (key == null)
        	return true;
        
        // Keys are matched against string resources; contentEquals compares the text of the
        // CharSequence returned by getText.
        if (key.contentEquals(getText(R.string.checkbox_sounds)))
        {
            // The cast assumes every key listed here belongs to a CheckBoxPreference; any other
            // preference type throws ClassCastException.
            final CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
            
            if (checkBoxPreference != null)
            {
            	if (!checkBoxPreference.isChecked())
            		Globals.Volume = 0;
            	else
            		Globals.Volume = 0.5f;
            	
            	Globals.setStream(this);
            	Globals.refreshStream();
            }
        }
        else if (key.contentEquals(getText(R.string.checkbox_antialiasing)))
        {
            final CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
            
            if (checkBoxPreference != null)
            {
            	// Only the in-memory flag changes here; the other rendering and input checkboxes
            	// below follow the same pattern.
            	Globals.Antialiasing = checkBoxPreference.isChecked(); 
            }
        }
        else if (key.contentEquals(getText(R.string.checkbox_filtering)))
        {
            final CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
            
            if (checkBoxPreference != null)
            {
            	Globals.Filtering = checkBoxPreference.isChecked(); 
            }
        }
        else if (key.contentEquals(getText(R.string.checkbox_draw_background)))
        {
            final CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
            
            if (checkBoxPreference != null)
            {
            	Globals.DrawBackground = checkBoxPreference.isChecked(); 
            }
        }
        else if (key.contentEquals(getText(R.string.checkbox_ui)))
        {
            final CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
            
           	if (checkBoxPreference != null)
        	{
            	Globals.IgnoreAccidentalClicks = checkBoxPreference.isChecked(); 
        	}
        }
        else if (key.contentEquals(getText(R.string.checkbox_use_highqualitygfx)))
        {
            final CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
            
            if (checkBoxPreference != null)
            {
            	// On capable devices the setting applies only after a restart, so nothing in
            	// Globals changes; on low-quality devices the box is forced off and disabled.
            	if (!Globals.sLowQualityDevice)
            			Main.showCustomToast(getText(R.string.restart_app), true);
            	else
            	{
            		Main.showCustomToast(getText(R.string.not_supported), true);
            		checkBoxPreference.setChecked(false);
            		checkBoxPreference.setEnabled(false);
            	}
            }
        }
        else if (key.contentEquals(getText(R.string.checkbox_difficulty_easy)))
        {
            final CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
            
            if (checkBoxPreference != null)
            {
            	// The partner key is read through Globals.sContext, which must be set while this
            	// screen is open.
            	String key2 = (String) Globals.sContext.getText(R.string.checkbox_difficulty_hard);
            	
            	boolean isEasyChecked = checkBoxPreference.isChecked();
            	// findPreference returns null if the partner key is absent from the hierarchy;
            	// then only the difficulty is updated.
            	final CheckBoxPreference hard = (CheckBoxPreference) findPreference(key2);
            	
            	// Keeps exactly one box checked: checking easy unchecks hard and sets level 1,
            	// while unchecking easy checks hard and sets level 3. setChecked does not go
            	// through onPreferenceTreeClick, so this does not recurse.
            	if (isEasyChecked)
            	{
            		if (hard != null)
	            		hard.setChecked(false);
            		
            		Globals.Difficulty.CURRENT = 1;	// easy
            	}
            	else
            	{
            		if (hard != null)
            			hard.setChecked(true);
            		
            		Globals.Difficulty.CURRENT = 3;	// hard
            	}
            }
        }
        else if (key.contentEquals(getText(R.string.checkbox_difficulty_hard)))
        {
            final CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
            
            if (checkBoxPreference != null)
            {
            	String key2 = (String) Globals.sContext.getText(R.string.checkbox_difficulty_easy);
            	
                boolean isHardChecked = checkBoxPreference.isChecked();
                final CheckBoxPreference easy = (CheckBoxPreference) findPreference(key2);
            	
            	// Mirror of the easy branch: checking hard unchecks easy for level 3, and
            	// unchecking hard re-checks easy for level 1.
            	if (isHardChecked)
            	{
            		if (easy != null)
	            		easy.setChecked(false);
            		
            		Globals.Difficulty.CURRENT = 3;	// hard
            	}
            	else
            	{
            		if (easy != null)
            			easy.setChecked(true);
            		
            		Globals.Difficulty.CURRENT = 1;	// easy
            	}
            }
        }
                
        // The click is handled here, always return true
        return true;
    }    
}
