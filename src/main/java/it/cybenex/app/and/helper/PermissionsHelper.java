/*
 * Checks and requests runtime permissions given as StringPair entries, each pairing a permission
 * name (first) with an optional rationale message (second). requestPermissions collects the
 * permissions not yet granted and the rationales the system says should be shown. It then either
 * shows one alert listing those rationales and requests from its button, or requests at once.
 * hasAllPermissions checks state before a request, and areAllGranted checks the results after it.
 */
package it.cybenex.app.and.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import it.cybenex.app.valtebex.and.R;

import java.util.ArrayList;
import java.util.List;

import app.ui.dialog.DialogUtils;

public class PermissionsHelper {

    /**
     * Adds perm only when it is not granted. Its rationale is added only when a message exists and
     * the system asks for one, which it does not before the permission has ever been denied, so a
     * first request shows no dialog.
     */
    private static void collectPermission(Activity activity, List<String> toRequest, String perm, List<String> toExplain, String msg) {
        if (!hasPermission(activity, perm)) {
            toRequest.add(perm);
            if (msg != null && shouldShowRationale(activity, perm)) {
                toExplain.add(msg);
            }
        }
    }

    private static boolean hasPermission(Activity activity, String perm) {
        return ContextCompat.checkSelfPermission(activity, perm) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only permission names are checked and rationale messages are ignored; an empty list returns
     * true.
     */
    public static boolean hasAllPermissions(Activity activity, List<StringPair> permissionsToCheck) {
        for (StringPair permissionPair : permissionsToCheck) {
            if (!hasPermission(activity, permissionPair.getFirst())) {
                return false;
            }
        }
        return true;
    }

    /**
     * The rationale dialog, if any, is shown first and permissions are requested when it is
     * closed, with the caller's request code.
     */
    public static void requestPermissions(final Activity activity, List<StringPair> permissionsToCheck, final int requestCode) {
        final List<String> toRequest = new ArrayList<>();
        List<String> toExplain = new ArrayList<>();
        for (StringPair permissionPair : permissionsToCheck) {
            collectPermission(activity, toRequest, permissionPair.getFirst(), toExplain, permissionPair.getSecond());
        }
        if (!toExplain.isEmpty()) {
            // Open a dialog here to explain
            DialogUtils.showAlert(activity, buildPermissionMessage(activity, toExplain), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The request waits for the dialog button so the user reads the rationale
                    // first; results arrive in the activity's onRequestPermissionsResult with
                    // requestCode.
                    ActivityCompat.requestPermissions(activity, toRequest.toArray(new String[toRequest.size()]), requestCode);
                }
            });
        } else {
            ActivityCompat.requestPermissions(activity, toRequest.toArray(new String[toRequest.size()]), requestCode);
        }
    }

    private static String buildPermissionMessage(Activity activity, List<String> toExplain) {
        StringBuilder strBuilder = new StringBuilder();
        // For example, two rationales give three lines: the heading, then one "- " line for each
        // message.
        strBuilder.append(activity.getString(R.string.permissions_needs_list) + "\n");
        for (String rationaleMsg : toExplain) {
            if (rationaleMsg == null) {
                continue;
            }
            strBuilder.append("- " + rationaleMsg);
            strBuilder.append("\n");
        }
        return strBuilder.toString();
    }

    private static boolean shouldShowRationale(Activity activity, String perm) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
    }

    /**
     * Only PERMISSION_DENIED entries fail the check, so an empty array returns true.
     */
    public static boolean areAllGranted(int[] grantResults) {
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
}
