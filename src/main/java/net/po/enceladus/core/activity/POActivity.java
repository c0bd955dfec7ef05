package net.po.enceladus.core.activity;

import android.app.Activity;
import android.content.Intent;

import net.po.enceladus.core.EnceladusEngine;

/**
 * Base class for all Enceladus activities.
 * It forwards the activity lifecycle to the engine.
 */
public class POActivity extends Activity {

    /** Application's engine instance */
    protected static EnceladusEngine engine = null;

    /**
     * Activity is resumed, resume the engine.
     */
    @Override
    protected void onResume() {
    	
        super.onResume();
        
        // engine is static and shared by every POActivity subclass; it stays null until a subclass
        // creates it, so each lifecycle hook does nothing before then.
        if (engine != null) {            
            engine.resume();    
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();

        if (engine != null) {
            // Unlike the other static hooks, start is handed this activity.
            EnceladusEngine.start(this);
        }
    }


    /**
     * Application is being destroyed, clean up the engine.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (engine != null) {
            // The static field is not reset here, so a later onCreate in a subclass finds it set
            // and takes the attach path.
            engine.destroy();    
        }        
    }    
    
    @Override
    protected void onRestart() {
        super.onRestart();

        if (engine != null) {
            EnceladusEngine.restart();                
        }
    }


    @Override
    protected void onStop() {
        super.onStop();

        if (engine != null) {
            EnceladusEngine.stop();               
        }        
    }
    
    /**
     * Activity is paused, pause the engine.
     */
    @Override
    protected void onPause() {

        super.onPause();
        
        if (engine != null) {
            engine.pause();
        }
    }

    /**
     * Some activity's result has been returned, route it to the engine.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) { 
        
        if (engine != null) {
            EnceladusEngine.handleActivityResult(requestCode, resultCode, intent);
        }
    }
}
