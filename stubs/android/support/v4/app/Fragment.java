// Stands in for the support library's android.support.v4.app.Fragment (support-v4).
// Empty: Glide 3.7.0's with(...) overloads name the class; this app never passes one.
package android.support.v4.app;

public class Fragment {
}
