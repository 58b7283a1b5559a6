/*
 * Supplies the StartupActivity base class with an empty page list and MainActivity as its main
 * activity class; onCreate only defers to the superclass, and onStartupFinished does nothing.
 */
package belbenor.cutout.photoeditor.activity;

import android.os.Bundle;

import belbenor.cutout.photoeditor.MainActivity;

import java.util.ArrayList;

import pd.StartupActivity;

public class LaunchActivity extends StartupActivity {

    @Override
    public final ArrayList getPages() {
        // A new empty list is built on every call, so no page list is shared between callers.
        return new ArrayList<>();
    }

    @Override
    public final Class getMainActivityClass() {
        return MainActivity.class;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onStartupFinished() {

    }
}
