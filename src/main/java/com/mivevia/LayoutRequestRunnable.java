/*
 * Runnable that re-lays out the activity's container, posted to the UI thread by AdLoadListener
 * once an ad loads.
 */
package com.mivevia;

class LayoutRequestRunnable implements Runnable{
	
	final AdLoadListener listener;
	
	LayoutRequestRunnable(AdLoadListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.activity.lContainerLayout.requestLayout();
	}

}
