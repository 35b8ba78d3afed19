// Stand-in for AppLovin SDK's AppLovinFullscreenActivity: the activity AppLovin shows its full-screen ads in. The
// tree names it only by its class name; an example or test creates it where the SDK would start it.
package com.applovin.adview;

import android.app.Activity;

public class AppLovinFullscreenActivity extends Activity {
}
