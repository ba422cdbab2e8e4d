// Stand-in for androidx.viewbinding (view-binding runtime, not served in a usable form): what generated bindings implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
