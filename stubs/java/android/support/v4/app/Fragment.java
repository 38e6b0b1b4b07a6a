// Stand-in for the support library's android.support.v4.app.Fragment: only so that Glide 3's
// Glide.with(...) overloads resolve at compile time. The app uses androidx; no code makes one.
package android.support.v4.app;

public class Fragment {
}
