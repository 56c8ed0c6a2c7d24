// Stand-in for the takisoft preference fix (com.takisoft.fix:preference-v7, not served by any registry), on top
// of the served support preference-v7: subclasses build their screen in onCreatePreferencesFix. As with the
// real fix, the app theme names the preferenceTheme.
package com.takisoft.fix.support.v7.preference;

import android.os.Bundle;

public abstract class PreferenceFragmentCompat extends android.support.v7.preference.PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // It only forwards; the real fix also supplies its own preference dialogs.
        onCreatePreferencesFix(savedInstanceState, rootKey);
    }

    public abstract void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey);
}
