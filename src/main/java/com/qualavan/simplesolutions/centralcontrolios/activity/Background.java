/*
 * Lets the user choose a colour with a colour picker that shows the saved colour beside the live
 * choice. On OK the colour is stored in two places: as an int under "color_3" in the default
 * preferences, which seeds the picker next time, and as a hex string under "background" in the
 * app's named preferences file. OK then restarts ControlPanelService and closes; Cancel closes
 * without writing anything.
 */
package com.qualavan.simplesolutions.centralcontrolios.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.qualavan.simplesolutions.centralcontrolios.R;
import com.qualavan.simplesolutions.centralcontrolios.service.ControlPanelService;
import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.jaredrummler.android.colorpicker.ColorPickerView;

public class Background extends Activity implements ColorPickerView.OnColorChangedListener, View.OnClickListener {


    private ColorPickerView colorPickerView;
    private ColorPanelView newColorPanelView;
    private SharedPreferences mSharedpreferences;
    private SharedPreferences.Editor mSharedpreferencesEditor;
    private static final String PREFS_FILE = "com.qualavan.simplesolutions.centralcontrolios";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for a 32-bit RGBA window surface for the picker's colour display.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.activity_background);
        
        mSharedpreferences = getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        mSharedpreferencesEditor = mSharedpreferences.edit();
        
        // Opaque black (alpha FF) is used when no colour has been saved yet.
        int currentColor = PreferenceManager.getDefaultSharedPreferences(this).getInt("color_3", 0xFF000000);

        colorPickerView = findViewById(R.id.cpv_color_picker_view);
        ColorPanelView oldColorPanelView = findViewById(R.id.cpv_color_panel_old);
        newColorPanelView = findViewById(R.id.cpv_color_panel_new);
        Button okButton = findViewById(R.id.okButton);
        Button cancelButton = findViewById(R.id.cancelButton);
        ((LinearLayout) oldColorPanelView.getParent()).setPadding(
                colorPickerView.getPaddingLeft(), 0, colorPickerView.getPaddingRight(), 0);
        colorPickerView.setOnColorChangedListener(this);
        colorPickerView.setColor(currentColor, true);
        oldColorPanelView.setColor(currentColor);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
     
    }

    @Override
    public void onColorChanged(int newColor) {

        // Updates the preview panel on each picker change.
        newColorPanelView.setColor(colorPickerView.getColor());
        
        Log.i("color sam ", colorPickerView.getColor()+"");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelButton:
                finish();
                break;
            case R.id.okButton:
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putInt("color_3", colorPickerView.getColor());
                editor.apply();
        	 	// Integer.toHexString drops leading zeros and prints lowercase, so 0xFF336699 is
        	 	// stored as "ff336699", while a colour with zero alpha such as 0x00112233 becomes
        	 	// "112233".
        	 	mSharedpreferencesEditor.putString("background", Integer.toHexString(colorPickerView.getColor()));
        	 	mSharedpreferencesEditor.apply();
                
        	 	// Runs only after both preference edits have been handed to apply.
        	 	stopService(new Intent(Background.this, ControlPanelService.class));
        		startService(new Intent(Background.this, ControlPanelService.class));
        		Toast.makeText(Background.this, "Service restarted", Toast.LENGTH_SHORT).show();
                
                finish();
                break;
        }
    }
    
    @Override
   	public void onBackPressed() {
   		super.onBackPressed();
   	}
}
