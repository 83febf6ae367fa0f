/*
 * Drives AnnoyingMeterActivity under Robolectric through its whole scan flow. Pressing Scan or
 * choosing the menu item opens a pick dialog, and picking an item starts a camera or gallery
 * activity for a result. Feeding a result back shows a progress dialog, which a background thread
 * advances through the activity's handler. Each test gets a fresh activity from launch, uses pick
 * to reach the started intent, answers it with receiveResult, then lets finishScan run the thread
 * out before checking the picture, meter and verdict.
 */
package com.jalvalor.annoyingmeter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standins.MediaProvider;

@RunWith(RobolectricTestRunner.class)
public class AnnoyingMeterActivityTest {

	/**
	 * The drawables are listed in level order, so the indexOf call in assertMeterAndVerdictAgree
	 * turns the meter's resource id into a level from 0 to 11, and -1 means the meter shows none
	 * of them.
	 */
	private static final List<Integer> METERS = Arrays.asList(R.drawable.finalmeter0,
			R.drawable.finalmeter1, R.drawable.finalmeter2, R.drawable.finalmeter3,
			R.drawable.finalmeter4, R.drawable.finalmeter5, R.drawable.finalmeter6,
			R.drawable.finalmeter7, R.drawable.finalmeter8, R.drawable.finalmeter9,
			R.drawable.finalmeter10, R.drawable.finalmeter11);

	private AnnoyingMeterActivity activity;

	@Before
	public void launch() {
		activity = Robolectric.setupActivity(AnnoyingMeterActivity.class);
	}

	@Test
	public void launchShowsTheMeterScreenUnderAnActionBar() {
		assertNotNull(activity.findViewById(R.id.imageViewMeter));
		assertNotNull(activity.findViewById(R.id.textViewVerdict));
		assertNotNull(activity.findViewById(R.id.buttonScan));
		assertNotNull(activity.findViewById(R.id.imageViewPerson));
		assertTrue(activity.getActionBar().isShowing());
		// The action bar's menu items are laid out through queued main-looper work, so the looper
		// must idle before the scan item can be found in the decor view.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getWindow().getDecorView().findViewById(R.id.itemScan).isShown());
	}

	@Test
	public void scanButtonAndMenuItemOpenThePickDialog() {
		activity.findViewById(R.id.buttonScan).performClick();
		assertPickDialog();
		// Dismissing first means the next isShowing check can only pass if the menu item shows the
		// dialog again.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.itemScan));
		assertPickDialog();
	}

	@Test
	public void cameraScanShowsThePictureMeterAndVerdict() throws Exception {
		IntentForResult request = pick(0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		assertEquals(0, request.requestCode);
		Bitmap thumbnail = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// The camera result carries its thumbnail in the "data" extra. The later assertSame
		// expects this very object on screen, not a copy or a scaled version.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", thumbnail));
		assertTrue(activity.progressDialog.isShowing());
		assertEquals("Scanning Person...", shadowOf(activity.progressDialog).getMessage());
		finishScan();
		assertSame(thumbnail, personPicture());
		assertMeterAndVerdictAgree();
	}

	@Test
	public void galleryScanLoadsThePickedFileScaledDown() throws Exception {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		File file = new File(activity.getCacheDir(), "person.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A 1000×800 image, which the test later expects shown at 125×100, smaller by a factor
			// of 8 on each side.
			Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888)
					.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getPath());
		Uri picked = activity.getContentResolver()
				.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// This row has no DATA value, so the provider's query returns null for that column and the
		// activity has no file path to open.
		Uri noPath = activity.getContentResolver()
				.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());

		shadowOf(activity).receiveResult(pick(1).intent, Activity.RESULT_OK,
				new Intent().setData(noPath));
		// progressDialog is still null here, which shows that the failed pick never started a
		// scan.
		assertNull(activity.progressDialog);
		assertEquals("Could not open the picked image", ShadowToast.getTextOfLatestToast());

		IntentForResult request = pick(1);
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		assertEquals("image/*", request.intent.getType());
		assertEquals(1, request.requestCode);
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().setData(picked));
		finishScan();
		assertEquals(125, personPicture().getWidth());
		assertEquals(100, personPicture().getHeight());
		assertMeterAndVerdictAgree();
	}

	@Test
	public void cancelledPicksChangeNothing() {
		Object before = activity.imageViewPerson.getDrawable();
		// Item 0 is the camera and item 1 is the gallery; both are cancelled with no result
		// intent.
		for (int item = 0; item < 2; item++) {
			IntentForResult request = pick(item);
			shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		}
		assertNull(activity.progressDialog);
		assertSame(before, activity.imageViewPerson.getDrawable());
		assertEquals("", activity.textViewVerdict.getText().toString());
	}

	@Test
	public void secondScanInTheSameActivityAlsoFinishes() throws Exception {
		for (int scan = 0; scan < 2; scan++) {
			IntentForResult request = pick(0);
			// The same activity is reused across both rounds, so the second round checks that a
			// new progress dialog and thread can still run to completion.
			Bitmap thumbnail = Bitmap.createBitmap(40 + scan, 30, Bitmap.Config.ARGB_8888);
			shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
					new Intent().putExtra("data", thumbnail));
			finishScan();
			assertSame(thumbnail, personPicture());
		}
	}

	@Test
	public void promotionOpensTheMarketOrCloses() throws Exception {
		IntentForResult request = pick(0);
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)));
		finishScan();
		// This drops any launches recorded so far, so getNextStartedActivity below can only see
		// what the promotion buttons start.
		shadowOf(activity).clearNextStartedActivities();

		AlertDialog promotion = nextPromotion();
		assertEquals("Please check out my new app Math Alarm Clock",
				shadowOf(promotion).getMessage());
		// The negative button must close the dialog without starting any activity.
		promotion.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(promotion.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		nextPromotion().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=com.example.math.alarm"), market.getData());
	}

	private void assertPickDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Pick an option", shadowOf(dialog).getTitle());
		// The order of the items matters, because pick(0) must reach the camera and pick(1) the
		// gallery.
		assertArrayEquals(new CharSequence[] {"Take Picture", "Pick Image From Gallery"},
				shadowOf(dialog).getItems());
	}

	/** Presses Scan, picks the option and returns the activity that it asked for. */
	private IntentForResult pick(int item) {
		activity.findViewById(R.id.buttonScan).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/**
	 * Lets the real progress thread count to 100 (about 5.5 s), for 15 s at the most, then lets
	 * its last messages arrive, as they would on a device.
	 */
	private void finishScan() throws InterruptedException {
		// 300 rounds of 50 ms give the 15 s cap. Each idle delivers the thread's queued progress
		// messages, one of which dismisses the dialog.
		for (int i = 0; i < 300 && activity.progressDialog.isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(activity.progressDialog.isShowing());
		// The join lets the thread end, and the idle that follows then delivers any message it
		// posted after the dismissal, so nothing arrives late during the test's own checks.
		activity.progressThread.join(1000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Bitmap personPicture() {
		return ((BitmapDrawable) activity.imageViewPerson.getDrawable()).getBitmap();
	}

	private void assertMeterAndVerdictAgree() {
		// getCreatedFromResId gives the drawable resource that the meter image was loaded from.
		int level = METERS.indexOf(
				shadowOf(activity.imageViewMeter.getDrawable()).getCreatedFromResId());
		String verdict = activity.textViewVerdict.getText().toString();
		assertTrue(level >= 0);
		// Level 11 must go with the broke-the-meter text and with no other verdict, and every
		// lower level must give text that starts with "Verdict: ".
		assertEquals(level == 11, verdict.equals("This person broke the meter!"));
		assertTrue(level == 11 || verdict.startsWith("Verdict: "));
	}

	/** Ends the scan again, a moment later each time, until the promotion shows. */
	private AlertDialog nextPromotion() {
		// Each round moves the main-looper clock on by 1 ms, so every attempt ends a scan at a
		// different time. It gives up after 200 rounds.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
			Message done = activity.handler.obtainMessage();
			// 100 is the count the progress thread reaches at the end of a scan, so the handler
			// treats this message as a finished scan.
			done.arg1 = 100;
			activity.handler.sendMessage(done);
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Matching the title keeps the pick dialog, or one that was dismissed earlier, from
			// being taken for the promotion.
			if (dialog.isShowing() && "Math Alarm Clock".equals(shadowOf(dialog).getTitle())) {
				return dialog;
			}
		}
		throw new AssertionError("no promotion in 200 results");
	}
}
