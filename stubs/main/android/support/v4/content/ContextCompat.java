/*
 * Stand-in for the support library's android.support.v4.content.ContextCompat, which is served only
 * as an AAR that Maven leaves off the class path. It holds the one method that this library calls.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    /**
     * @return the colour that the context's resources give for id
     */
    public static int getColor(Context context, int id) {
        // Unlike the support library, no pre-API-23 fallback.
        return context.getResources().getColor(id, context.getTheme());
    }
}
