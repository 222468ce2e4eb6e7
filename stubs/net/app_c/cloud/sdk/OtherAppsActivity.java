/*
 * Stand-in for the App-C Cloud SDK's other-apps screen (an ad service that can't be had here):
 * with no ad server, it only says so.
 */
package net.app_c.cloud.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OtherAppsActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TextView text = new TextView(this);
    text.setText("Other apps: no ad server in this build.");
    setContentView(text);
  }
}
