/*
 * Shows a dialog fragment with three rows inflated from dialog_take_picture. The take-picture,
 * select-picture and default-picture rows report SCATTA, GALLERIA and RESET_DEFAULT to the
 * listener set by setListener, then dismiss. onCreateDialog keeps the built dialog so the click
 * handlers and onStart can reach it. onStart widens the window to six sevenths of the screen
 * width.
 */
package it.cybenex.app.and.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import it.cybenex.app.valtebex.and.R;

public class TakePictureDialogHelper extends DialogFragment {

    public enum Selection {
        SCATTA,
        GALLERIA,
        RESET_DEFAULT,
    }

    public interface SelectionListener {
        void onSelected(TakePictureDialogHelper.Selection selection);
    }
    /**
     * Not kept in the fragment's saved state, so after the fragment is recreated it is null until
     * set again. While it is null, taps neither report nor dismiss.
     */
    private SelectionListener listener;
    private Dialog dialog;

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.dialog_photo_title));
        View body = getActivity().getLayoutInflater().inflate(R.layout.dialog_take_picture, null);

        LinearLayout scatta = (LinearLayout) body.findViewById(R.id.dialog_take_picture_row);
        scatta.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSelected(Selection.SCATTA);
                    dialog.dismiss();
                }
            }
        });

        LinearLayout seleziona = (LinearLayout) body.findViewById(R.id.dialog_select_picture_row);
        seleziona.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSelected(Selection.GALLERIA);
                    dialog.dismiss();
                }
            }
        });

        LinearLayout defaultImage = (LinearLayout) body.findViewById(R.id.dialog_default_picture_row);
        defaultImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSelected(Selection.RESET_DEFAULT);
                    dialog.dismiss();
                }
            }
        });

        builder.setView(body);
        // Kept in a field for the click handlers and onStart; it is assigned before any click can
        // happen.
        dialog = builder.create();
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The window is sized in onStart, once the dialog is being shown; any failure leaves the
        // default size.
        try {
            DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            // For example, a 1080-pixel-wide screen gives 6*1080/7 = 925 pixels; multiplying
            // before dividing loses less to integer division.
            int width = 6 * screenWidth / 7;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        } catch(Exception ex) {
        }
    }

}
