/*
 * Starts the ad manager once the activity exists, passes it every permission result and tells it
 * the app is exiting before the activity is torn down.
 */
package com.dalnorio.game;

import android.app.Activity;
import android.os.Bundle;

import com.sylelin.testMobgiads.MobaiadsManager;

/**
 * The game's launcher activity. The Unity engine that fills the screen in the exported game is a
 * host that is not rebuilt here; this activity only joins the ad manager to the activity's life.
 */
public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the manager gets an activity that is already set up.
        MobaiadsManager.initManager(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded unchanged after the activity's own handling.
        MobaiadsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, so the manager shuts down while the activity is still
        // alive.
        MobaiadsManager.onAppExit();
        super.onDestroy();
    }
}
