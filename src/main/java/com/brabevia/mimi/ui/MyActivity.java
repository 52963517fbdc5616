/*
 * Shows the "my" page from its layout as the fourth main tab; back switches the main screen to its
 * first tab, and the menu key is consumed.
 */
package com.brabevia.mimi.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;

import com.brabevia.mimi.R;

public class MyActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_activity);
	}
	
	@Override
	public void onBackPressed() {
		// Returns to the index tab instead of finishing, since MainActivity embeds this activity.
		MainActivity.setCurrSelectionByIndex(0);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			
		}else if(keyCode==KeyEvent.KEYCODE_MENU){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
