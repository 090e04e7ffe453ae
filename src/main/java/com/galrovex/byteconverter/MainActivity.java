/*
 * Starts the app by placing one ConverterFragment into the activity's root content view, but only
 * when the activity is first created.
 */
package com.galrovex.byteconverter;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The launcher activity: shows the converter screen.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a recreate the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // Using android.R.id.content lets the fragment fill the window without a layout file.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ConverterFragment())
                    .commit();
        }
    }
}
