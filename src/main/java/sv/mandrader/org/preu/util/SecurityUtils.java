/*
 * Reports whether the app currently holds a given runtime permission, using the support library's
 * ContextCompat check.
 */
package sv.mandrader.org.preu.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class SecurityUtils {

    public static boolean hasPermission(Context context, String permission){
        return (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }
}
