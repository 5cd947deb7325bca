// Stand-in for the Cocos2d-x engine's Cocos2dxActivity: a plain Activity with no renderer.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
