// Stands in for the support library's android.support.v4.app.FragmentActivity (support-v4).
// Empty: Glide 3.7.0's with(...) overloads and its instanceof test name the class; this app
// passes plain Activities and Contexts, which Glide serves through the platform's own Fragments.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
