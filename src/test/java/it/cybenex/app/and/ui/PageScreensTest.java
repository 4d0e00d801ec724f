/*
 * UI tests for MainActivity's pages, run with native graphics. The pages helper reaches the
 * fragment adapter behind the main ViewPager2, and the tests drive real clicks. They cover the
 * page photo flow from permission request to stored file and reset, the link between the tab strip
 * and the pages in both directions, the custom toast layout, and the icon lookup by number.
 */
package it.cybenex.app.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import app.toast.ToastViewIds;
import app.toast.Toasts;
import it.cybenex.app.and.AppTest;
import it.cybenex.app.and.helper.IconResolver;
import it.cybenex.app.and.helper.PhotoUtils;
import it.cybenex.app.and.ui.widget.ControlActionFragmentAdapter;
import it.cybenex.app.and.ui.widget.ControlActionsPager;
import it.cybenex.app.valtebex.and.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics let Bitmap.compress write a real JPEG and let the toast background load as a
 * NinePatchDrawable.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageScreensTest extends AppTest {

    /**
     * The cast fails with ClassCastException if the pager holds any other adapter type.
     */
    private static ControlActionFragmentAdapter pages(MainActivity main) {
        return (ControlActionFragmentAdapter) ((ViewPager2) main.findViewById(R.id.viewpager)).getAdapter();
    }

    @Test
    public void aPagePhotoIsAskedForPickedStoredAndReset() throws Exception {
        MainActivity main = syncedMain("GATE0001");
        waitFor(() -> pages(main).getItemCount() == 1 && pages(main).getFragment(0).getView() != null);
        PhotoFragment page = pages(main).getFragment(0);

        page.getView().findViewById(R.id.take_photo_imagebutton).performClick();
        // With no permissions granted, the first tap on the camera button asks for a permission
        // with request code 101. The answer is fed back with the same code.
        assertEquals(101, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(101, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // A refused camera must not be followed by a location prompt, so no dialog message may be
        // showing.
        assertNull("a camera refusal does not ask for location", latestDialogMessage());

        // With both permissions granted, the same button opens the photo dialog instead of asking
        // again, which photoDialog relies on.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_MEDIA_LOCATION);
        File picture = new File(app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 40×30 JPEG is written so the pick has a file that decodes.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        photoDialog(main, page).findViewById(R.id.dialog_select_picture_row).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        File stored = new File(PhotoUtils.getImagePath(app, page.getAction()));
        // The stored copy is named from the serial, and its existence proves the picked image was
        // written out.
        assertEquals(SERIAL + "_0.jpg", stored.getName());
        assertTrue(stored.exists());

        // The size is kept so the next pick can be shown to leave the stored file untouched.
        long storedSize = stored.length();
        File broken = new File(app.getCacheDir(), "broken.jpg");
        // The file's bytes are plain text, so decoding it as an image fails.
        java.nio.file.Files.write(broken.toPath(), "no picture".getBytes());
        photoDialog(main, page).findViewById(R.id.dialog_select_picture_row).performClick();
        chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(broken)));
        assertEquals("a picture that does not decode keeps the stored one", storedSize, stored.length());

        // Choosing the default picture deletes the stored file.
        photoDialog(main, page).findViewById(R.id.dialog_default_picture_row).performClick();
        assertFalse(stored.exists());
    }

    /**
     * Opens the photo dialog and returns it. Idling the main looper lets the dialog fragment's
     * transaction finish before the lookup by the "dialog" tag. If the permissions are not
     * granted, no such fragment exists and the lookup returns null.
     */
    private static Dialog photoDialog(MainActivity main, PhotoFragment page) {
        page.getView().findViewById(R.id.take_photo_imagebutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    @Test
    public void theTabStripFollowsThePagesBothWays() {
        signIn(EMAIL, PASSWORD);
        activate("GARAGE01");
        MainActivity main = syncedMain("GATE0001");
        // Two activated devices give two pages, so a click can move the pager away from page 0.
        waitFor(() -> pages(main).getItemCount() == 2);
        ControlActionsPager tabs = main.findViewById(R.id.devices_pager);
        ViewPager strip = tabs.findViewById(R.id.actions_view_pager);
        // Tabs are found by their action view tag, so the wait passes only once the strip has
        // built the tab for page 1.
        waitFor(() -> strip.findViewWithTag(pages(main).getFragment(1).getAction().getActionViewTag()) != null);

        // A tab click must move the ViewPager2, and setting the ViewPager2 must move the tab
        // selection back.
        strip.findViewWithTag(pages(main).getFragment(1).getAction().getActionViewTag()).performClick();
        assertEquals(1, ((ViewPager2) main.findViewById(R.id.viewpager)).getCurrentItem());

        ((ViewPager2) main.findViewById(R.id.viewpager)).setCurrentItem(0);
        waitFor(() -> pages(main).getFragment(0).getAction().equals(tabs.getSelectedAction()));

        // A separate strip with no attributes is given a fixed 400×100 size so it is laid out. Its
        // 20 actions get serials "90" to "919".
        ControlActionsPager longTabs = new ControlActionsPager(main, null);
        main.addContentView(longTabs, new android.view.ViewGroup.LayoutParams(400, 100));
        for (int i = 0; i < 20; i++) {
            longTabs.addAction(new it.cybenex.app.and.model.ActionValtebex(0, "", "9" + i));
        }
        longTabs.setupPages(main);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager longStrip = longTabs.findViewById(R.id.actions_view_pager);
        longStrip.setCurrentItem(4);
        longStrip.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Moving to index 4 and back to 0 leaves 5 items, one for each of indexes 0 to 4, so pages
        // already visited are not removed.
        assertEquals("pages the strip leaves stay", 5, longStrip.getAdapter().getCount());
    }

    @Test
    public void toastsUseTheirLayoutNinePatchAndIcon() {
        // The error toast uses a nine-patch background and shows its text in the view found
        // through ToastViewIds. The makeToast call with a null third argument and zero values is
        // rejected with IllegalArgumentException.
        Toast toast = Toasts.error(app, "No", Toast.LENGTH_LONG, true);
        assertTrue(toast.getView().getBackground() instanceof NinePatchDrawable);
        assertEquals("No", ((android.widget.TextView) toast.getView().findViewById(ToastViewIds.textViewId)).getText().toString());
        assertThrows(IllegalArgumentException.class, () -> Toasts.makeToast(app, "No", null, 0, 0, Toast.LENGTH_SHORT, true, true));
    }

    @Test
    public void iconNumbersOutsideTwoToTwelveFallBackToTheFirst() {
        assertEquals(R.drawable.icon_12_white, IconResolver.getIconResource(12));
        assertEquals(R.drawable.icon_1_white, IconResolver.getIconResource(0));
        assertEquals(R.drawable.icon_1_white, IconResolver.getIconResource(13));
    }
}
