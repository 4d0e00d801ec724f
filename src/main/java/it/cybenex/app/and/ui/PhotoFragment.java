/*
 * Base for device pages that show a background photo stored per action and let the user take, pick
 * or delete it. showPhotoDialog checks permissions and offers the choices; capture and pick go
 * through the host activity, which must be MainActivity. showPhotoFile and showPhotoUri store a
 * chosen image at the action's path and then call loadPhoto. loadPhoto decodes the stored file off
 * the UI thread or falls back to the default background. Subclasses supply the action and state
 * through the abstract methods.
 */
package it.cybenex.app.and.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import it.cybenex.app.and.helper.PermissionsHelper;
import it.cybenex.app.and.helper.PhotoUtils;
import it.cybenex.app.and.helper.StringPair;
import it.cybenex.app.and.helper.TakePictureDialogHelper;
import it.cybenex.app.and.location.LocationFetcher;
import it.cybenex.app.and.location.LocationPreferences;
import it.cybenex.app.and.location.UpdateDevicePositionService;
import it.cybenex.app.and.model.ControlAction;
import it.cybenex.app.valtebex.and.R;
import app.ui.dialog.UiThreads;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class PhotoFragment extends Fragment {
    protected void showPhotoDialog() {
        List<StringPair> pairs = new ArrayList<>();
        pairs.add(new StringPair(Manifest.permission.CAMERA, getString(R.string.main_permission_camera)));
        // Up to API 28 (P) the storage entry is WRITE_EXTERNAL_STORAGE; on later versions
        // ACCESS_MEDIA_LOCATION is requested instead, under the same label.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            pairs.add(new StringPair(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.main_permission_storage)));
        } else {
            pairs.add(new StringPair(Manifest.permission.ACCESS_MEDIA_LOCATION, getString(R.string.main_permission_storage)));
        }

        // If any listed permission is missing, all are requested with code 101 and no dialog is
        // shown on this call.
        if (!PermissionsHelper.hasAllPermissions(getActivity(), pairs)) {
            PermissionsHelper.requestPermissions(getActivity(), pairs, 101);
            return;
        }

        TakePictureDialogHelper selectionDialog = new TakePictureDialogHelper();

        selectionDialog.setListener(new TakePictureDialogHelper.SelectionListener() {
            @Override
            public void onSelected(TakePictureDialogHelper.Selection selection) {
                // The casts need the host to be MainActivity; any choice other than SCATTA or
                // GALLERIA deletes the file at the action's path and reloads, which then shows the
                // default background.
                if (selection == TakePictureDialogHelper.Selection.SCATTA) {
                    ((MainActivity) getActivity()).captureImage(getAction());
                } else if (selection == TakePictureDialogHelper.Selection.GALLERIA) {
                    ((MainActivity) getActivity()).pickImage(getAction());
                } else {
                    //elimina foto
                    String destFileName = PhotoUtils.getImagePath(getActivity(), getAction());
                    new File(destFileName).delete();
                    loadPhoto();
                }
            }
        });
        selectionDialog.show(getActivity().getSupportFragmentManager(), "dialog");
    }

    /**
     * The hash of serial and action number in the high half and this object's hash code in the low
     * half, so any serial gives an id that stays the same for this page.
     */
    public long buildPhotoId() {
        String str = getAction().getSerial() + Integer.toString(getAction().getNumber());
        // The mask stops sign extension: with a hashCode() of -1 the unmasked int would widen to
        // all ones and overwrite the high half, while the masked value is only 0xFFFFFFFF in the
        // low half.
        return ((long) str.hashCode() << 32) | (hashCode() & 0xFFFFFFFFL);
    }

    public void showPhotoFile(File chosenFile) {
        ImageView pictureImageView = (ImageView) getView().findViewById(R.id.bg_imageview);
        // The target size is the view's current size, which is zero before layout.
        int targetW = pictureImageView.getWidth();
        int targetH = pictureImageView.getHeight();

        // On any processing failure the default background replaces the shown image.
        try {
            PhotoUtils.processImageFile(getContext(), getAction(), chosenFile, targetW, targetH);
            loadPhoto();
        } catch (Exception ex) {
            ex.printStackTrace();
            UiThreads.runOnUiThreadSafely(getActivity(), new Runnable() {
                @Override
                public void run() {
                    ImageView pictureImageView = (ImageView) getView().findViewById(R.id.bg_imageview);
                    pictureImageView.setImageResource(R.drawable.bg);
                }
            });
        }
    }

    public void showPhotoUri(Uri uri) {
        ImageView pictureImageView = (ImageView) getView().findViewById(R.id.bg_imageview);
        int targetW = pictureImageView.getWidth();
        int targetH = pictureImageView.getHeight();

        try {
            // Saves through the application context but reads the Uri with the activity's content
            // resolver; on failure the default background is shown.
            PhotoUtils.loadAndSaveBitmap(getActivity().getApplicationContext(), getActivity().getContentResolver(), uri, getAction(), targetW, targetH);
            loadPhoto();
        } catch (Exception ex) {
            ex.printStackTrace();
            UiThreads.runOnUiThreadSafely(getActivity(), new Runnable() {
                @Override
                public void run() {
                    ImageView pictureImageView = (ImageView) getView().findViewById(R.id.bg_imageview);
                    pictureImageView.setImageResource(R.drawable.bg);
                }
            });
        }
    }

    protected void loadPhoto()
    {
        // The outer catch handles failures on the calling thread by posting the default
        // background.
        try {
            final ImageView view = (ImageView) getView().findViewById(R.id.bg_imageview);
            final String path = PhotoUtils.getImagePath(getActivity(), getAction());
            final Runnable showDefault = new Runnable() {
                @Override
                public void run() {
                    view.setImageResource(R.drawable.bg);
                }
            };
            File imgFile = new File(path);
            // An existing file is decoded on a new thread and the drawable is posted to the UI
            // thread; with no file the default is posted right away.
            if (imgFile.exists()) {
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final Drawable image = new BitmapDrawable(getResources(), PhotoUtils.decodeBitmapFile(path));
                            UiThreads.runOnUiThreadSafely(getActivity(), new Runnable() {
                                @Override
                                public void run() {
                                    view.setImageDrawable(image);
                                }
                            });
                        } catch (Exception ex) {
                            // Also on this thread a failure, or a page no longer attached, gives
                            // the default background.
                            UiThreads.runOnUiThreadSafely(getActivity(), showDefault);
                        }
                    }
                })).start();
            } else {
                UiThreads.runOnUiThreadSafely(getActivity(), showDefault);
            }
        } catch (Exception ex) {
            UiThreads.runOnUiThreadSafely(getActivity(), new Runnable() {
                @Override
                public void run() {
                    ImageView view = (ImageView) getView().findViewById(R.id.bg_imageview);
                    view.setImageResource(R.drawable.bg);
                }
            });
        }
    }

    protected void startPositionUpdates()
    {
        boolean locationEnabled = LocationFetcher.isLocationEnabled(getContext());
        LocationPreferences prefs = LocationPreferences.getInstance(getContext());

        // The service starts only when device location is on and the notification preference is
        // enabled, and it receives the address of the current action.
        if (locationEnabled && prefs.areNotificationsEnabled()) {
            Intent i = new Intent(getContext(), UpdateDevicePositionService.class);
            i.putExtra("extra_device_address", getAction().getAddress());
            getActivity().startService(i);
        }
    }

    /**
     * The action returned by getAction decides the photo path, the photo id and the address sent
     * to the position service.
     */
    public abstract boolean isCurrentAction(ControlAction action);

    public abstract ControlAction getAction();

    public abstract void setAction(ControlAction action);

    public abstract boolean isOpen();

    public abstract boolean isOperating();

    public abstract void setOpenState(boolean open, String message);
}
