/*
 * Builds an AlertDialog from the argument string, using fixed text for each missing field; only
 * the Update button does anything beyond dismissing.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Tells of a newer version. The "strVersionApp" argument holds fields split by ';': the version
 * flag (MainActivity shows this dialog only when it is non-zero), then the title and the message.
 * "Update" opens the app's store page.
 */
public class UpdateDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = requireActivity();
        // requireArguments throws when no arguments were set. "2;Float Viewer 2;Fixes" gives three
        // fields, while "1;;" gives one, since split drops trailing empty strings, so both
        // defaults are used.
        String[] fields = requireArguments().getString("strVersionApp").split(";");
        return new AlertDialog.Builder(activity)
                .setTitle(fields.length > 1 ? fields[1] : "Update available")
                .setMessage(fields.length > 2 ? fields[2] : "A new version of the app is available.")
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The store link is built from this app's own package name.
                        DeviceUtils.openUrl(activity,
                                "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                    }
                })
                .setNegativeButton("Later", null)
                .create();
    }
}
