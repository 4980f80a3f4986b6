/*
 * Abstract subclass of BaseActivity that adds no members of its own.
 */
package com.ralsania.lib.base;

import com.ralsania.lib.activities.BaseActivity;

public abstract class BaseLogoutActivity extends BaseActivity {

}
