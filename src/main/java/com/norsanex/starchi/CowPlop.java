/*
 * Activity that only runs the base creation step and sets no content.
 */
package com.norsanex.starchi;

import android.app.Activity;
import android.os.Bundle;

public class CowPlop extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
}
