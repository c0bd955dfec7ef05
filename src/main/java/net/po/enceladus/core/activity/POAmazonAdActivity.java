package net.po.enceladus.core.activity;

import net.po.enceladus.core.EnceladusEngine;

/**
 * Activity used for Amazon ads. The back button is handled by the engine.
 */
public class POAmazonAdActivity extends POActivity {    
    /**
     * super.onBackPressed is never called, so back does not finish this activity; with no engine
     * the key does nothing.
     */
    @Override
    public void onBackPressed() {
    	// Let the engine handle the back button
        if (engine != null) {
        	EnceladusEngine.backPressed();
        }
    }    
}
