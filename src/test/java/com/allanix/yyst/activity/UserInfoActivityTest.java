/*
 * Robolectric tests of the own-profile screen, run against a local test backend with user 5 logged
 * in. The setup puts two photo addresses into that user's record and resets the static
 * picture-selection state. It then waits until both the profile text and the upload token have
 * arrived, because the upload tests need the token. Each test clicks views, builds any screen the
 * profile started from its intent or answers it with receiveResult, and waits with idleUntil for a
 * toast or text before checking the backend's user record. Tests that leave the profile pause and
 * stop it first and restart and resume it later, and the photo tests expect the upload after that
 * return.
 */
package com.allanix.yyst.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;
import com.allanix.yyst.photocommon.AlbumActivity;
import com.allanix.yyst.photocommon.Bimp;
import com.allanix.yyst.photocommon.FileUtils;
import com.allanix.yyst.photocommon.GalleryActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

// 我的主页：资料、背景、照片、签名、兴趣爱好
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
	/**
	 * Local server behind the screen's requests; its db is used to seed and check user data, and
	 * its port is used by stored().
	 */
	private BackendServer backend;
	private JSONObject user;
	private ActivityController<UserInfoActivity> controller;
	private UserInfoActivity profile;

	@Before
	public void openOwnProfile() throws Exception {
		backend = TestBackend.start();
		TestBackend.login("5");
		// Later assertions read this record to see what the screen saved, such as background and
		// imgs.
		user = backend.db.get("users", "5");
		// Two photos, so the grid starts with two items and the delete test can leave exactly the
		// second one.
		user.put("imgs", new JSONArray().put("http://images.example/a.jpg").put("http://images.example/b.jpg"));
		// Bimp's selection list and counter are static, so they are reset here to keep one test's
		// picks out of the next.
		Bimp.tempSelectBitmap.clear();
		Bimp.loadedCount = 0;
		// setup() takes the screen through create, start and resume; the controller is kept so
		// tests can pause, stop, restart and resume it later.
		controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
		profile = controller.get();
		// 资料和七牛上传凭证都到了
		TestBackend.idleUntil(() -> text(R.id.text_usernickname).equals("小明")
				&& !ReflectionHelpers.getField(profile, "token").equals(""));
	}

	private String text(int id) {
		return ((TextView) profile.findViewById(id)).getText().toString();
	}

	/** Size of an uploaded picture as the backend replacement serves it back. */
	private int stored(String url) throws Exception {
		// Strips the image host prefix to get the storage key, e.g. a.jpg for the first seeded
		// photo, then fetches that key from the local backend and counts its bytes; a positive
		// count shows the upload really landed.
		String key = url.substring("http://images.example/".length());
		return new URL("http://127.0.0.1:" + backend.port() + "/" + key).openStream().readAllBytes().length;
	}

	@Test
	public void showsTheOwnProfile() {
		assertEquals("北京大学", text(R.id.text_userschool));
		assertEquals("张明", text(R.id.text_truename));
		assertEquals("1995-05-01", text(R.id.text_birthday_user));
		assertEquals("爱数学也爱跑步", text(R.id.text_sign));
		// Visible at the start; the interests test expects it hidden once interests have been
		// chosen.
		assertEquals(View.VISIBLE, profile.findViewById(R.id.textmyhobbyuser).getVisibility());
		assertEquals(2, ((GridView) profile.findViewById(R.id.gridview_images)).getAdapter().getCount());
	}

	@Test
	public void backgroundFromTheGalleryGoesUpAndIsStored() throws Exception {
		profile.findViewById(R.id.lin_poto).performClick();
		// Item 0 of the chooser dialog is taken as the gallery, which the next assertion confirms
		// through ACTION_GET_CONTENT.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// -1 is Activity.RESULT_OK; the picked URI must come back as the data of the crop intent
		// the screen starts next.
		shadowOf(profile).receiveResult(pick, -1, new Intent().setData(picture));
		Intent crop = shadowOf(profile).getNextStartedActivity();
		assertEquals(picture, crop.getData());
		Bitmap cropped = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		// The crop result carries the bitmap in the data extra; the wait ends on the success
		// toast, after which the record must hold a background address on the image host.
		shadowOf(profile).receiveResult(crop, -1, new Intent().putExtra("data", cropped));
		TestBackend.idleUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		String background = user.getString("background");
		assertTrue(background.startsWith("http://images.example/"));
		assertTrue(stored(background) > 0);
	}

	@Test
	public void emptySignatureIsRefusedThenTheNewOneShows() throws Exception {
		profile.findViewById(R.id.lin_sign).performClick();
		Intent intent = shadowOf(profile).getNextStartedActivity();
		UserInfoModifyActivity modify = Robolectric.buildActivity(UserInfoModifyActivity.class, intent).setup().get();
		EditText edit = (EditText) modify.findViewById(R.id.edit_userinfo);
		assertEquals("爱数学也爱跑步", edit.getText().toString());
		// An empty text is refused inside the modify screen with a toast, so no result is handed
		// back at this point.
		edit.setText("");
		modify.findViewById(R.id.button_save).performClick();
		assertEquals("请填写修改信息", ShadowToast.getTextOfLatestToast());
		edit.setText("周末去爬山");
		modify.findViewById(R.id.button_save).performClick();
		// The modify screen's result code and intent are passed back by hand, because Robolectric
		// does not route results between separately built activities.
		shadowOf(profile).receiveResult(intent, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
		TestBackend.idleUntil(() -> text(R.id.text_sign).equals("周末去爬山"));
		assertEquals("修改个性签名成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPhotoOpensFullSizeOrIsDeleted() throws Exception {
		GridView photos = (GridView) profile.findViewById(R.id.gridview_images);
		// getView builds a fresh row for position 0, and clicking its image shows the photo menu
		// dialog.
		View first = photos.getAdapter().getView(0, null, photos).findViewById(R.id.item_grida_image);
		first.performClick();
		// Menu item 0 opens the full-size viewer with both photo addresses; item 1, used further
		// down, asks to delete.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent viewer = shadowOf(profile).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(2, viewer.getStringArrayListExtra("image_urls").size());
		first.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Confirming the delete removes the first photo from the backend record and from the grid,
		// leaving only the second.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestBackend.idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, user.getJSONArray("imgs").length());
		assertEquals("http://images.example/b.jpg", user.getJSONArray("imgs").getString(0));
		assertEquals(1, photos.getAdapter().getCount());
	}

	@Test
	public void photosPickedInTheAlbumGoUpWhenTheProfileComesBack() throws Exception {
		GridView picked = (GridView) profile.findViewById(R.id.gridview_userphoto);
		// Clicking position 0 shows a popup window whose album item starts the album screen.
		picked.performItemClick(null, 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent intent = shadowOf(profile).getNextStartedActivity();
		// The profile is paused and stopped while the album is in front; its restart and resume
		// further down are when the upload is expected.
		controller.pause().stop();
		ActivityController<AlbumActivity> albumController = Robolectric.buildActivity(AlbumActivity.class, intent);
		AlbumActivity album = albumController.get();
		// Pictures are inserted before setup() so the album finds them when it is created.
		phoneHasPictures(album.getContentResolver(), 2);
		albumController.setup();
		GridView grid = (GridView) album.findViewById(R.id.myGrid);
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		// Two pictures picked, so the button reads 2/9.
		assertEquals("完成(2/9)", ((TextView) album.findViewById(R.id.ok_button)).getText().toString());
		// 预览里删掉一张
		album.findViewById(R.id.preview).performClick();
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, shadowOf(album).getNextStartedActivity()).setup().get();
		// Deleting in the preview removes one picture from the shared Bimp list, which the album
		// reads and the profile later uploads from.
		gallery.findViewById(R.id.gallery_del).performClick();
		assertEquals(1, Bimp.tempSelectBitmap.size());
		album.findViewById(R.id.ok_button).performClick();
		assertTrue(album.isFinishing());

		// Returning to the profile uploads the one remaining picture: the record grows from two to
		// three addresses and the static selection is emptied afterwards.
		controller.restart().resume();
		TestBackend.idleUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONArray imgs = user.getJSONArray("imgs");
		assertEquals(3, imgs.length());
		assertTrue(stored(imgs.getString(2)) > 0);
		assertEquals(0, Bimp.tempSelectBitmap.size());
	}

	@Test
	public void aPhotoFromTheCameraIsKeptOnTheCardAndGoesUp() throws Exception {
		((GridView) profile.findViewById(R.id.gridview_userphoto)).performItemClick(null, 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		Intent camera = shadowOf(profile).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		controller.pause().stop();
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
		// The camera bitmap is written as a file under FileUtils.SDPATH as soon as the result
		// arrives, while the profile is still stopped; exactly one file is expected there.
		assertEquals(1, new File(FileUtils.SDPATH).list().length);
		controller.restart().resume();
		TestBackend.idleUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, user.getJSONArray("imgs").length());
	}

	@Test
	public void interestsTickedInTheChooserShowOnReturn() throws Exception {
		profile.findViewById(R.id.lin_hobby).performClick();
		Intent intent = shadowOf(profile).getNextStartedActivity();
		controller.pause().stop();
		ChooseInterestActivity choose = Robolectric.buildActivity(ChooseInterestActivity.class, intent).setup().get();
		// Opened from the profile, the chooser hides its skip button.
		assertEquals(View.INVISIBLE, choose.findViewById(R.id.btn_skip).getVisibility());
		ListView list = (ListView) choose.findViewById(R.id.listview_chooseinterest);
		TestBackend.idleUntil(() -> list.getAdapter() != null);
		choose.findViewById(R.id.btn_submitinterest).performClick();
		// Submitting with nothing ticked is refused with a toast and the chooser stays open.
		assertEquals("请选择兴趣爱好", ShadowToast.getTextOfLatestToast());
		// populateItems lays out the list rows so getChildAt can reach their checkboxes; rows 0
		// and 2 are then ticked.
		shadowOf(list).populateItems();
		list.getChildAt(0).findViewById(R.id.checkbox).performClick();
		list.getChildAt(2).findViewById(R.id.checkbox).performClick();
		choose.findViewById(R.id.btn_submitinterest).performClick();
		TestBackend.idleUntil(choose::isFinishing);

		controller.restart().resume();
		GridView hobbies = (GridView) profile.findViewById(R.id.grid_hobby);
		// The hobby grid is filled again after the resume; item 1 is expected to hold the interest
		// ticked in row 2.
		TestBackend.idleUntil(() -> hobbies.getAdapter().getCount() == 2);
		assertEquals(View.GONE, profile.findViewById(R.id.textmyhobbyuser).getVisibility());
		assertEquals("摄影", ((Map<?, ?>) hobbies.getAdapter().getItem(1)).get("interest"));
	}

	/** Puts PNG pictures into the phone's media store, as the camera or a download would. */
	private void phoneHasPictures(ContentResolver resolver, int count) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// One 60x40 PNG is encoded once and its bytes are served for every inserted URI.
		Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		for (int i = 0; i < count; i++) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			// Each call of the supplier returns a new stream, so a picture can be opened more than
			// once.
			shadowOf(resolver).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
		}
	}
}
