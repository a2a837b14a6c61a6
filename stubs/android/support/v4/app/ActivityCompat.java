package android.support.v4.app;

import android.app.Activity;
import android.os.Build;

// Stand-in for the support library's ActivityCompat: the served jar (r7) predates requestPermissions.
public class ActivityCompat {

    /**
     * Below API 23 this does nothing, while the support library reports the result to the
     * activity's callback.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
