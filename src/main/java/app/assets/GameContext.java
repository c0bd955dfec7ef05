package app.assets;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.HashMap;

/**
 * Base of the game manager: holds the scenes, the scene switch request and the exit request.
 */
public abstract class GameContext implements SensorEventListener {
	public Scene[] scenes;
	/** Scene by the name given to addScene. */
	public final HashMap<String, Scene> screens = new HashMap<String, Scene>();
	/** The scene that is entered, null before the first. */
	public Scene current;
	/** Name of the scene to switch to; the engine consumes it once per frame. */
	public String nextScreen;
	/** Set to finish the Activity. */
	public boolean exitRequested;
	public EngineRenderer renderer;

	/** Loads the settings and registers the scenes. */
	public abstract void create();

	public final void addScene(int index, String name, Scene scene) {
		this.scenes[index] = scene;
		this.screens.put(name, scene);
	}

	/** Turns the accelerometer (tilt) control on or off. */
	public final void setControlMode(boolean sensor) {
		SensorManager sm = (SensorManager) Screen.context.getSystemService(Context.SENSOR_SERVICE);
		sm.unregisterListener(this);
		if (sensor) {
			Sensor accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (accelerometer != null) {
				sm.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
			}
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		Scene scene = this.current;
		if (scene != null) {
			scene.onSensorEvent(event);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
