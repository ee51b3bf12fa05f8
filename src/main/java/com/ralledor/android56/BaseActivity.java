package com.ralledor.android56;

import android.app.Activity;

/** The screens' base; each screen requests its own title features. */
public class BaseActivity extends Activity {
}
