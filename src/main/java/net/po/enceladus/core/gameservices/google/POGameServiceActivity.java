/*
 * Manages the Google Play game service connection for an activity and turns failures into engine
 * error messages. Three static clients are shared by every instance: results for request codes
 * 9001 to 9003 either call a() on the matching client or end in giveUp2, which maps a status code
 * through describeError and shows the text through the engine. onStop releases tracked clients and
 * calls c() on each client before the base class stops the engine.
 */
package net.po.enceladus.core.gameservices.google;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.a.a.a.b.b;
import com.a.a.a.c.a.a.c;
import com.a.a.a.c.a.a.d;
import com.a.a.a.c.a.a.e;
import com.a.a.a.c.a_2;
import com.a.a.a.e.a;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import net.po.enceladus.core.EnceladusEngine;
import net.po.enceladus.core.activity.POActivity;

/**
 * POGameServiceActivity
 * 
 * Activity that manages the Google Play game services clients and reports
 * connection problems to the engine.
 */
public class POGameServiceActivity extends POActivity implements b, d, e { 
   
    /** Client used to interact with google play games */
    private static a_2 gamesClient = null;    
    /** Client used to interact with Google APP State API */
    private static a appStateClient = null;
    /** Handles requests from the real time multiplayer API */
    private static com.a.a.a.a.a realTimeClient = null;    
   
   
    /** Scopes requested by your application. */
    private String[] scopes = null;    
        
    /** User's account name */
    private String accountName;        
  
    /*
     * CALLBACKS
     */

    /**
     * Called when we are disconnected from the Google Play game services.
     */
    @Override
    public final void a() {

        // Overrides a() from the implemented interfaces: forgets the account name and, when an
        // engine exists, shows a fixed disconnect message.
        log("onDisconnected.");
        accountName = null;

        if (engine != null) {
            EnceladusEngine.showError("Client disconnected"); 
        }
    }    
    
    private boolean connectionFailed = false;    
    
    /**
     * Any code not listed falls to default, so describeError(-1) gives "Unknown error: -1" and 3
     * gives "Unknown error: 3".
     */
    private static String describeError(int error) {
        switch (error) {
	         case 0:
	             return "Success";
	         case 4:
	             return "Could not authenticate account.";
	        case 2:
	             return "Your Google Play is outdated, please update.";
	         case 11:
	             return "Could not authenticate game.";
	        case 5:
	             return "Invalid account.";
	         case 7:
	             return "Network error. Please check your internet.";
	         case 8:
	             return "Internal error. Try again later.";
	         case 10:
	             return "Unknow error. Try restarting the app.";
	         default:
	             return "Unknown error: " + error;
        }
    }
    
    private boolean userInitiated = false;  
    
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Only the three service request codes are examined; any other code leaves shouldConnect
        // false and goes straight to the base class.
        boolean shouldConnect = false;

        switch (requestCode) {
	        case RC_GAME:
	        case RC_APPSTATE:
	        case RC_REALTIME:
	        	log("onActivityResult, req " + requestCode + " response " + responseCode);	         

	         if (responseCode == Activity.RESULT_OK) {
	             log("responseCode == RESULT_OK. So connecting.");	             
	             shouldConnect = true;
	         }
	         else {
	             log("responseCode != RESULT_OK, so not reconnecting.");	             
	             // A non-OK result passes null, so the user sees the default text for -1 rather
	             // than a specific reason.
	             giveUp2(null);
	         }
	     }
	     
	     // Each client is matched to its own request code and skipped if null; for example 9002
	     // with RESULT_OK calls a() on realTimeClient only.
	     if (shouldConnect) {
	         if (requestCode == RC_GAME && gamesClient != null) {	        	 
	             gamesClient.a();
	         }
	         if (requestCode == RC_REALTIME && realTimeClient != null) {	        	 
	             realTimeClient.a();
	         }
	         if (requestCode == RC_APPSTATE && appStateClient != null) {	        	 
	             appStateClient.a();
	         }
	     }
     
        // Runs for every request, so the engine still gets handleActivityResult after a give-up or
        // a reconnect.
        super.onActivityResult(requestCode, responseCode, intent);
    }
    
    
    
    private void giveUp2(com.a.a.a.b.a_2 connectionResult) {
        
    	log("giveUp: giving up on connection. " +
    			(connectionResult == null ? "(no connection result)" : 
    				"Status code: " + connectionResult.a()));
        
    	// The default text guarantees a message when the result is null; a non-null result
    	// replaces it with the text for its a() code.
    	String err = describeError(-1);
    	
    	if (connectionResult != null) {
    		err = describeError(connectionResult.a());
    	}
    	else {
    		// log error
            Log.e("GameHelper", "giveUp() called with no mConnectionResult");    
    	}    	
    	
        if (engine != null) {
            EnceladusEngine.showError(err);

        }            
    }        
    
    private boolean autoStartSignIn = false;
    
    private static final int RC_GAME = 9001;
    private static final int RC_APPSTATE = 9003;
    private static final int RC_REALTIME = 9002; 
    
    private boolean reconnectPending = false;
   
    private boolean explicitSignOut = false;

    /** Set to true to enable debug output. */
    private boolean debugLogging = true;
    
    // Tag for game logging
    private String logTag = "POGameServiceActivity";

    private boolean signInClicked = false;

    private boolean sessionActive = false;
    
    private int connectAttempts = 0;
    
    private final HashSet clients = new HashSet();
	
    /*
     * Standard methods from Activity class
     */
    
    @Override
    public void onStart() {

    	// Leaves scopes as a non-null empty array before the base start runs; later starts skip
    	// this.
    	if (scopes == null) {
    		if (scopes == null && scopes == null) {
    			scopes = new String[0];
    			scopes = new ArrayList<String>().toArray(scopes);
    		}    		
    	}
    	
        super.onStart();
        
    }

    @Override
    public void onStop() {
        // Entries are released only while gamesClient.b() holds; removal goes through the iterator
        // so the set can shrink during the loop, and any entry that is not a c makes the cast
        // throw.
        if (gamesClient != null && gamesClient.b()) {
            // Release every registered client from the games client
            for (Iterator iterator = clients.iterator(); iterator.hasNext();) {
                c client = (c) iterator.next();
                gamesClient.a(this, client.a());
                iterator.remove();
            }
        }
        log("onStop: disconnecting clients.");        
        // Each client gets c() only if it is non-null and its own b() returns true, so one skipped
        // client does not affect the others.
        if (gamesClient != null && gamesClient.b()) {
        	gamesClient.c();
        }
        if (appStateClient != null && appStateClient.b()) {
        	appStateClient.c();
        }
        if (realTimeClient != null && realTimeClient.b()) {
        	realTimeClient.c();
        }
        super.onStop();
    }

   
    
    /**
     * Writes at debug level only while debugLogging is true, which it is from construction.
     */
    private void log(String message) {
        if (debugLogging) {
            Log.d(logTag, message);
        }
    }

    
}
