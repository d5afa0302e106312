/*
 * Settings screen loaded from R.xml.pref that ties the lockScreen option to device-admin rights.
 * Checking getDeviceAdmin asks the system to make MyAdminReceiver an admin and enables lockScreen.
 * Unchecking it removes the admin and turns lockScreen off. onActivityResult then confirms or
 * rolls back the request under request code ADMIN_INTENT.
 */
package com.melronix.timeroffsleep;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

public class PrefActivity extends PreferenceActivity{

	private DevicePolicyManager mDevicePolicyManager;
	private ComponentName mComponentName;
	private static final int ADMIN_INTENT = 15;
	/**
	 * The system's admin request screen shows this text as the reason for the request.
	 */
	private static final String description = "Права администратора необходимы для выключения экрана.";
	CheckBoxPreference checkboxDeviceAdmin = null;
	CheckBoxPreference checkboxLockScreen = null;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref);
        mDevicePolicyManager =  (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        mComponentName = new ComponentName(this, MyAdminReceiver.class);
        checkboxDeviceAdmin  = (CheckBoxPreference) getPreferenceManager().findPreference("getDeviceAdmin");
        checkboxLockScreen  = (CheckBoxPreference) getPreferenceManager().findPreference("lockScreen");
        // lockScreen can be toggled only while the admin checkbox is checked.
        if(checkboxDeviceAdmin.isChecked())checkboxLockScreen.setEnabled(true);
        else checkboxLockScreen.setEnabled(false);
        checkboxDeviceAdmin.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {		
        @Override        
        public boolean onPreferenceChange(Preference preference, Object newValue){                
            // newValue is the checkbox's value after the click; returning true lets the preference
            // save it.
            if ((Boolean) newValue) {                    
            	Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);                    
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,                            
                		mComponentName);                    
                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,                            
                        description);                    
                startActivityForResult(intent, ADMIN_INTENT);  
                // lockScreen is enabled and checked before the user answers the admin request;
                // onActivityResult reverts it if the request fails.
                checkboxLockScreen.setEnabled(true);
                checkboxLockScreen.setChecked(true);
            } else {                    
                mDevicePolicyManager.removeActiveAdmin(mComponentName);                    
                checkboxLockScreen.setEnabled(false);
                // setChecked writes the preference, so AlarmManagerBroadcastReceiver reads
                // lockScreen as false and skips the lock call.
                checkboxLockScreen.setChecked(false);
                Toast.makeText(getApplicationContext(), "Права администратора удалены!", Toast.LENGTH_SHORT).show(); 
            }                
            return true;            
            }        
        });    
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ADMIN_INTENT) {        
			if (resultCode == Activity.RESULT_OK) {           
				Toast.makeText(getApplicationContext(), "Права администратора получены.", Toast.LENGTH_SHORT).show(); 
				checkboxLockScreen.setEnabled(true);
			} else {            
				// Code to handle the error.        	
				Toast.makeText(getApplicationContext(), "Ошибка при получении администраторских прав.", Toast.LENGTH_SHORT).show(); 
				checkboxLockScreen.setEnabled(false);
				checkboxLockScreen.setChecked(false);
				// setChecked does not call the change listener, so removeActiveAdmin does not run
				// here. Disabling the admin checkbox keeps the user from retrying on this screen.
				checkboxDeviceAdmin.setChecked(false);
				checkboxDeviceAdmin.setEnabled(false);				
			}
		}
	}
}
