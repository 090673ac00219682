/*
 * Exercises the photo screens on a simulated device: ViewPhotosDialog paging through and saving
 * remote images, GetPhotoActivity taking a photo from the camera or gallery, and the album picker
 * returning a selection. Each test runs with external storage mounted and MediaRows answering the
 * media store. photo() fills both the disk and that store, so gallery screens and picker results
 * have real files behind them. The test plays the outside camera, cropper and gallery apps by
 * writing the JPEG each would leave and sending back its result.
 */
package com.renvitro.app.core.campus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.activity.gallery.AlbumPageActivity;
import com.renvitro.app.core.activity.gallery.AlbumSetActivity;
import com.renvitro.app.core.activity.gallery.LocalRequest;
import com.renvitro.app.core.activity.mateGroups.multiplePics.AlbumHelper;
import com.renvitro.app.core.activity.mateGroups.multiplePics.Bimp;
import com.renvitro.app.core.activity.other.GetPhotoActivity;
import com.renvitro.app.core.activity.other.ViewPhotosDialog;
import com.renvitro.app.core.activity.other.ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.utils.setting.DefaultBitmap;
import com.renvitro.app.core.volley.mediacache.MediaCacheUtil;
import com.renvitro.app.testing.ImuTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(ImuTestRunner.class)
public class PhotosTest {
    @Before
    public void device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers MediaRows under the media authority, so media store inserts and queries from
        // the app and from photo() reach its in-memory rows. It is set up again before each test.
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
    }

    /** A JPEG the camera, gallery or cropper leaves at path. */
    private static File jpeg(File f) throws Exception {
        f.getParentFile().mkdirs();
        // Writes a 120 by 80 black image with the desktop ImageIO, after creating any missing
        // parent directories.
        ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    private static Uri photo(String bucket, String name) throws Exception {
        File f = jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/" + bucket + "/" + name));
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, f.getPath());
        // The bucket id is the name's hashCode, so photos in one bucket share an id. DATE_ADDED is
        // in seconds, as the media store keeps it.
        row.put(MediaStore.Images.Media.BUCKET_ID, bucket.hashCode());
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
        row.put(MediaStore.Images.Media.DATE_ADDED, f.lastModified() / 1000);
        // The returned URI ends in the row's _id, which MediaRows resolves back to this row on
        // query.
        return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    @Test
    public void viewerSwipesAndSavesARemotePhoto() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPhotosDialog d = new ViewPhotosDialog(host, Arrays.asList(Config.IMG_DOMAIN + "/webapp/images/article/a1.jpg",
                Config.IMG_DOMAIN + "/webapp/images/article/a2.jpg"), 0, LocalRequest.getInstance(), MediaCacheUtil.Cache.getInstance(), false);
        d.show();
        TextView no = (TextView) d.findViewById(R.id.view_photos_indicator);
        // The indicator reads position over count, counting from 1.
        assertEquals("1/2", no.getText().toString());
        GalleryViewPager pager = (GalleryViewPager) d.findViewById(R.id.view_photos_viewpager);
        pager.setCurrentItem(1);
        // Waits until the newly shown page's image has been set as a bitmap.
        Campus.await(() -> pager.mCurrentView != null && pager.mCurrentView.getDrawable() instanceof BitmapDrawable);
        assertEquals("2/2", no.getText().toString());
        ImageView save = (ImageView) d.findViewById(R.id.save);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        Campus.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast is a fixed prefix followed by the saved path; stripping the prefix leaves a
        // path that must point at a non-empty file.
        String saved = ShadowToast.getTextOfLatestToast().replace("照片保存成功，位置:", "");
        assertTrue(saved, new File(saved).length() > 0);
    }

    @Test
    public void viewerShowsThePlaceholderForAMissingPhotoAndSavesNothing() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPhotosDialog d = new ViewPhotosDialog(host, Arrays.asList(Config.IMG_DOMAIN + "/webapp/images/article/a1.jpg",
                Config.IMG_DOMAIN + "/webapp/images/article/gone.jpg"), 1, LocalRequest.getInstance(), MediaCacheUtil.Cache.getInstance(), false);
        d.show();
        GalleryViewPager pager = (GalleryViewPager) d.findViewById(R.id.view_photos_viewpager);
        Campus.await(() -> pager.mCurrentView != null && pager.mCurrentView.getDrawable() instanceof BitmapDrawable);
        // Compared by identity: the page must show the shared error bitmap itself, not a copy.
        assertTrue(((BitmapDrawable) pager.mCurrentView.getDrawable()).getBitmap() == DefaultBitmap.getBitmap(DefaultBitmap.MESSAGE_ERROR));
        assertEquals(View.GONE, ((ViewGroup) pager.mCurrentView.getParent()).getChildAt(1).getVisibility());
        File saves = new File(Environment.getExternalStorageDirectory(), "scnu/imuphoto");
        d.findViewById(R.id.save).performClick();
        // Runs the queued main-thread work, so any save the click started would have shown its
        // toast before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertTrue(!saves.exists() || saves.list().length == 0);
        // The same dialog still saves once the user moves to the photo that did load.
        pager.setCurrentItem(0);
        Campus.await(() -> pager.mCurrentView.getDrawable() instanceof BitmapDrawable);
        d.findViewById(R.id.save).performClick();
        Campus.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(new File(ShadowToast.getTextOfLatestToast().replace("照片保存成功，位置:", "")).length() > 0);
    }

    @Test
    public void cameraPhotoIsCroppedAndReturned() throws Exception {
        GetPhotoActivity g = Robolectric.buildActivity(GetPhotoActivity.class).setup().get();
        g.findViewById(R.id.btn1).performClick();
        Intent camera = shadowOf(g).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes the capture where EXTRA_OUTPUT points, as a camera app would, before answering
        // RESULT_OK with no data.
        jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(g).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(g).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop request names its target in an "output" extra. The file written there is what
        // the activity is expected to return in its "path" extra.
        jpeg(new File(((Uri) crop.getParcelableExtra("output")).getPath()));
        shadowOf(g).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
        assertTrue(new File(shadowOf(g).getResultIntent().getStringExtra("path")).length() > 0);
    }

    @Test
    public void galleryPhotoWithoutCropIsReturned() throws Exception {
        Uri picked = photo("Camera", "a.jpg");
        GetPhotoActivity g = Robolectric.buildActivity(GetPhotoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GetPhotoActivity.class).putExtra("cropFlag", false)).setup().get();
        g.findViewById(R.id.btn2).performClick();
        Intent gallery = shadowOf(g).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The result carries the content URI that photo() got from MediaRows, not a file path.
        shadowOf(g).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
        assertTrue(new File(shadowOf(g).getResultIntent().getStringExtra("path")).length() > 0);
    }

    /** A gallery that answers OK without a picked photo leaves the picker open. */
    @Test
    public void galleryAnsweringWithoutAPhotoKeepsThePickerOpen() {
        GetPhotoActivity g = Robolectric.buildActivity(GetPhotoActivity.class).setup().get();
        g.findViewById(R.id.btn2).performClick();
        Intent gallery = shadowOf(g).getNextStartedActivityForResult().intent;
        shadowOf(g).receiveResult(gallery, Activity.RESULT_OK, null);
        assertFalse(g.isFinishing());
    }

    @Test
    public void albumPickerReturnsTwoPhotos() throws Exception {
        photo("Camera", "1.jpg");
        photo("Camera", "2.jpg");
        photo("Camera", "3.jpg");
        // Bimp keeps the selection in static state, so it is emptied first to keep earlier tests
        // from leaking into drr.
        Bimp.clear();
        AlbumHelper.getHelper().init(RuntimeEnvironment.getApplication());
        AlbumHelper.getHelper().getImagesBucketList(true);
        AlbumSetActivity set = Robolectric.buildActivity(AlbumSetActivity.class).setup().get();
        GridView buckets = (GridView) set.findViewById(R.id.gallery);
        // Campus.row joins visible texts with "|", so this expects the bucket cell to show a
        // single visible text carrying the bucket name and its photo count.
        assertEquals("Camera 3", Campus.row(buckets, 0));
        Campus.click(buckets, 0);
        // Tapping the bucket starts the album page for a result; the test opens that intent
        // itself.
        Intent open = shadowOf(set).getNextStartedActivityForResult().intent;
        AlbumPageActivity page = Robolectric.buildActivity(AlbumPageActivity.class, open).setup().get();
        GridView photos = (GridView) page.findViewById(R.id.gallery);
        assertEquals(3, photos.getAdapter().getCount());
        // Each select control is clicked on a freshly made cell view; the selection must still
        // reach the page's done button and Bimp.
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.select).performClick();
        photos.getAdapter().getView(1, null, photos).findViewById(R.id.select).performClick();
        Button done = (Button) page.getWindow().getDecorView().findViewById(R.id.bt);
        // The done button's text starts with the number of photos selected.
        assertEquals("2/9完成", done.getText().toString());
        done.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(2, Bimp.drr.size());
        assertTrue(Bimp.drr.get(0).endsWith(".jpg") && !Bimp.drr.get(0).equals(Bimp.drr.get(1)));
        // Returning the page's OK result to the bucket screen must finish that screen too.
        shadowOf(set).receiveResult(open, Activity.RESULT_OK, null);
        assertTrue(set.isFinishing());
    }
}
