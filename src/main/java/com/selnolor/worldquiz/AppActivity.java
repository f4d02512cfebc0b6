/*
 * Callback contract through which a handler pushes data bundles and game-over to an activity.
 */
package com.selnolor.worldquiz;

import android.os.Bundle;

public interface AppActivity {
    public void refresh(Bundle bundle);
    public void onGameOver();
}
