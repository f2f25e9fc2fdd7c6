/*
 * Stand-in for the uni-app host's entry activity, which runs the app's JS pages and is not served:
 * an empty screen that the foreground notifications open.
 */
package io.dcloud;

import android.app.Activity;

public class PandoraEntry extends Activity {
}
