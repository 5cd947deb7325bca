/*
 * Minimal host activity that shows an inline video layout and forwards onCreate, onResume, onPause
 * and onDestroy to the matching static ESActivity hooks.
 */
package com.es;

import android.app.Activity;
import android.os.Bundle;

import com.es.layout.VmaxLayout;

public class MainActivity extends Activity{	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(VmaxLayout.createVmaxVastInlineLayout(this));
		ESActivity.onCreate(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		ESActivity.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ESActivity.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ESActivity.onDestroy(this);
	}

}
