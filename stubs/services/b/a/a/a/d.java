// Stand-in for the crash reporting framework: no reports are sent anywhere.
package b.a.a.a;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * A kit's context. It wraps the given context unchanged; the kit's identifier and path are not used.
 */
public class d extends ContextWrapper {
    /**
     * The kit's file, cache and database paths stay the base context's own instead of going into a
     * folder kept apart for the kit.
     */
    public d(Context base, String identifier, String path) {
        super(base);
    }
}
