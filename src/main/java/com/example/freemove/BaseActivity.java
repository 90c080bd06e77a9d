/*
 * Empty base activity that extends the platform Activity without adding behaviour.
 */
package com.example.freemove;

import android.app.Activity;

public class BaseActivity extends Activity {
	
}
