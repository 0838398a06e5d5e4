package com.free.oasis.flash_fxp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app in its host, Robolectric, as the launcher does. It starts each activity
 * that the manifest marks MAIN/LAUNCHER and prints its label and the texts of its visible views.
 * Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager packageManager = context.getPackageManager();
        for (ResolveInfo entry : launcherEntries(context)) {
            ActivityInfo info = entry.activityInfo;
            Class<? extends Activity> launcher = Class.forName(info.name).asSubclass(Activity.class);
            System.out.println("== " + info.loadLabel(packageManager));
            Activity activity = Robolectric.buildActivity(launcher, launchIntent(info)).setup().get();
            print(activity.getWindow().getDecorView());
        }
    }

    /** The activities that the manifest marks MAIN/LAUNCHER in the app's package. */
    static java.util.List<ResolveInfo> launcherEntries(Context context) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        return context.getPackageManager().queryIntentActivities(main, 0);
    }

    /** The intent that the launcher sends to open the entry. */
    static Intent launchIntent(ActivityInfo info) {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(info.packageName, info.name);
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
