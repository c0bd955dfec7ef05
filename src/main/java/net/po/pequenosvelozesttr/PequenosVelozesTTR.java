/*
 * Sets up a fullscreen landscape window and, on the first creation in a process, configures and
 * launches the engine with a GameManager. The engine lives in POActivity's static field, so a
 * later creation only attaches the new activity to the existing engine instead of rebuilding it.
 * Failures are printed, not rethrown; one thrown before the engine is constructed leaves the field
 * null, so the next creation retries the whole setup.
 */
package net.po.pequenosvelozesttr;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import java.util.HashSet;
import java.util.Set;

import net.po.enceladus.core.EnceladusEngine;
import net.po.enceladus.core.EngineConfig;
import net.po.enceladus.core.activity.POActivity;
import net.po.enceladus.core.shaders.ShaderManager;
import net.po.enceladus.core.shaders.programs.DefaultShaderProvider;
import net.po.enceladus.core.text.TextConfig;
import net.po.enceladus.exception.EnceladusException;
import net.po.pequenosvelozesttrdemo.R;
import game.GameManager;

public class PequenosVelozesTTR extends POActivity {

    // Bytes passed to the engine together with the license key.
    private static final byte[] licenseKey = {0, 0, 0, 0,
            0, 0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0};

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // Window features must be requested before any content is set, so this stays ahead of
        // other view setup.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (engine == null) {

            TextConfig.defaultSize = 15.0f;
            EngineConfig.colorBits = 16;

            try {
                ShaderManager.setShaderProvider(new DefaultShaderProvider());

                Set<String> highLodModels = new HashSet<String>();
                highLodModels.add("GT-I9100");
                highLodModels.add("GT-I9300");
                highLodModels.add("SHIELD");

                // A null model or device becomes "UNDEFINED"; upper-casing lets a reported
                // "shield" match the "SHIELD" entry.
                EngineConfig.deviceModel = android.os.Build.MODEL != null ? android.os.Build.MODEL.toUpperCase() : "UNDEFINED";
                EngineConfig.deviceName = android.os.Build.DEVICE != null ? android.os.Build.DEVICE.toUpperCase() : "UNDEFINED";

                EngineConfig.depthBits = 16;

                // High quality is turned on for listed models, or for a "NEXUS 7" whose device is
                // "FLO"; any other device keeps the highQuality value EngineConfig already holds.
                if (highLodModels.contains(EngineConfig.deviceModel)) {
                    EngineConfig.highQuality = true;
                }
                else if ("NEXUS 7".equals(EngineConfig.deviceModel) && "FLO".equals(EngineConfig.deviceName)) {
                    EngineConfig.highQuality = true;
                }

                engine = new EnceladusEngine(this, "Time to Rock Racing", "YOUR_BASE64_PUBLIC_KEY", licenseKey);

                engine.loadFont(R.raw.font1);

                EnceladusEngine.setLoggingEnabled(false);
                EnceladusEngine.setKeepScreenOn(true);
                engine.setSoundEnabled(true);

                EngineConfig.setFrameRate(30);

                GameManager mgr = new GameManager();

                // Only EnceladusException is caught here; anything else reaches the outer catch,
                // and in both cases the engine already assigned stays in the static field.
                try {
                    
                    engine.setManager(mgr);
                    engine.launch(); 
                }
                catch (EnceladusException enceladus_ex) {
                    enceladus_ex.printStackTrace();
                    System.out.println("Error " + enceladus_ex);
                }
            }
            catch (Throwable th) {
                th.printStackTrace();
                System.out.println("Error " + th);
            }
        }
        else {
            engine.attachActivity(this);
        }
    }
}
