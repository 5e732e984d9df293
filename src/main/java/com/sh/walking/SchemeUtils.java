/*
 * Opens a URI under the app's scheme prefix with a view intent, passing the title as an extra
 * under titleKey.
 */
package com.sh.walking;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SchemeUtils {

    public static String titleKey = "title";
    public static String schemePrefix = "walking_scheme:\\";
    public static String schemeNoTitlePrefix = "walking_scheme_no_title:\\";

    public static void openScheme(Context context, String title, String uri) {
        Uri scheme = Uri.parse(SchemeUtils.schemePrefix + uri);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra(SchemeUtils.titleKey, title);
        intent.setData(scheme);
        // Throws ActivityNotFoundException when no activity handles the resulting URI.
        context.startActivity(intent);
    }

}
