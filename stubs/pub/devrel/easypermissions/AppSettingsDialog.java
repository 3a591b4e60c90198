/* Stand-in for EasyPermissions (pub.devrel:easypermissions, support-library era), which is not
 * served here (only an AndroidX release is): a dialog that sends the user to this app's system
 * settings screen. The activity learns the outcome in onActivityResult with request code 16061,
 * both after the settings screen and after the dialog is cancelled. */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

public class AppSettingsDialog {

    public static final int DEFAULT_SETTINGS_REQ_CODE = 16061;

    private final Activity activity;
    private final String title;
    private final String rationale;

    /**
     * A title or rationale that is never set stays null here, so the dialog shows no title or
     * message. EasyPermissions itself falls back to its own default title and rationale strings.
     */
    private AppSettingsDialog(Activity activity, String title, String rationale) {
        this.activity = activity;
        this.title = title;
        this.rationale = rationale;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, DEFAULT_SETTINGS_REQ_CODE);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reported to the activity like a return from the settings screen.
                        try {
                            int flags = PendingIntent.FLAG_ONE_SHOT
                                    | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
                            PendingIntent result = activity.createPendingResult(DEFAULT_SETTINGS_REQ_CODE, new Intent(), flags);
                            result.send(Activity.RESULT_CANCELED);
                        } catch (Exception e) {
                            Log.w("AppSettingsDialog", "cancel result not delivered", e);
                        }
                    }
                })
                .show();
    }

    public static class Builder {

        private final Activity activity;
        private String title;
        private String rationale;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setRationale(String rationale) {
            this.rationale = rationale;
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(activity, title, rationale);
        }
    }
}
