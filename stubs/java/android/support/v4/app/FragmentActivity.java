// Stand-in for the support library's android.support.v4.app.FragmentActivity: only so that
// Glide 3's Glide.with(...) overloads resolve at compile time. The app's activities are androidx.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
