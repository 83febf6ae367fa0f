/*
 * Lets the user take a photo or pick a gallery image of a person, shows a timed progress dialog,
 * then displays the picture with a randomly chosen meter image and verdict text. The scan button
 * and the menu item both call scanPerson, which starts the camera or gallery activity.
 * onActivityResult stores the chosen bitmap in person and calls showDialog. onPrepareDialog starts
 * a ProgressThread that posts a rising count to handler on the main thread. When the count reaches
 * 100, handler closes the dialog and calls annoyingImageDisplay, which reads person.
 */
package com.jalvalor.annoyingmeter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Random;

public class AnnoyingMeterActivity extends Activity {

	/**
	 * Built once by onCreateDialog and reused on later scans; handler and onPrepareDialog both
	 * update it through this field.
	 */
	ProgressDialog progressDialog;
	ProgressThread progressThread;
	/**
	 * Set in onActivityResult before the progress dialog is shown, and read by
	 * annoyingImageDisplay only after the count reaches 100.
	 */
	Bitmap person = null;
	
	ImageView imageViewMeter;
	TextView textViewVerdict;
	
	ImageView imageViewPerson;
	
	Button buttonScanPerson;
	
	/**
	 * Dialog id passed to showDialog and dismissDialog, and matched in onCreateDialog and
	 * onPrepareDialog.
	 */
	static final int PROGRESS_DIALOG = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.annoying_meter);
		imageViewMeter = (ImageView) findViewById(R.id.imageViewMeter);
		imageViewPerson = (ImageView) findViewById(R.id.imageViewPerson);
		buttonScanPerson = (Button) findViewById(R.id.buttonScan);
		textViewVerdict = (TextView) findViewById(R.id.textViewVerdict);
		
		// The button and the itemScan menu entry lead to the same scanPerson flow.
		buttonScanPerson.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scanPerson();
			}

		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.annoying_meter, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch(item.getItemId()) {
		case R.id.itemScan:
			scanPerson();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	/**
	 * The request codes 0 (camera) and 1 (gallery) given to startActivityForResult are the ones
	 * onActivityResult checks, so the two places must be changed together.
	 */
	private void scanPerson() {
		final CharSequence[] items = {"Take Picture", "Pick Image From Gallery"};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Pick an option");
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    @Override
			public void onClick(DialogInterface dialog, int item) {
		        if (item == 0) {
		        	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		        	startActivityForResult(intent, 0);
		        } else if (item == 1) {
		        	Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		        	photoPickerIntent.setType("image/*");
		        	startActivityForResult(photoPickerIntent, 1);
		        }
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick does nothing here: person keeps its old value and no scan
		// starts.
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
			    Bundle extras = data.getExtras();
			    // The camera result is the small bitmap returned in the "data" extra, so it needs
			    // no downscaling through decodeFile.
			    person = (Bitmap) extras.get("data");
			    showDialog(PROGRESS_DIALOG);
			} else if (requestCode == 1) {
				Uri selectedImage = data.getData();
				String path = getPath(selectedImage);
				// No path, or a file that can't be opened or decoded, leaves no picture to scan.
				person = path == null ? null : decodeFile(new File(path));
				if (person == null) {
					Toast.makeText(this, "Could not open the picked image", Toast.LENGTH_SHORT).show();
				} else {
					showDialog(PROGRESS_DIALOG);
				}
			}
		}
	}
	
	/**
	 * Reads the DATA column of the first row of the query for this Uri and returns it as a file
	 * path, or null when the query gives none.
	 */
	public String getPath(Uri uri) {
	    String[] projection = { MediaStore.Images.Media.DATA };
	    // The Uri is queried with only the DATA column requested, and the path comes from the
	    // first row.
	    Cursor cursor = managedQuery(uri, projection, null, null, null);
	    if (cursor == null) {
	    	return null;
	    }
	    int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
	    if (column_index < 0 || !cursor.moveToFirst()) {
	    	return null;
	    }
	    return cursor.getString(column_index);
	}	
	
	private void annoyingImageDisplay() {
		imageViewPerson.setImageBitmap(person);
		
		// nextInt(12) gives a value from 0 to 11, one for each finalmeter drawable and verdict
		// case.
		Random r = new Random(System.currentTimeMillis());
		int i = r.nextInt(12);
		// wording picks one of two wordings for each level, except level 11, which has a single
		// verdict.
		int wording = r.nextInt(2);
		
		switch(i) {
		case 0:
			imageViewMeter.setImageResource(R.drawable.finalmeter0);
			break;
		case 1:
			imageViewMeter.setImageResource(R.drawable.finalmeter1);
			break;
		case 2:
			imageViewMeter.setImageResource(R.drawable.finalmeter2);
			break;
		case 3:
			imageViewMeter.setImageResource(R.drawable.finalmeter3);
			break;
		case 4:
			imageViewMeter.setImageResource(R.drawable.finalmeter4);
			break;
		case 5:
			imageViewMeter.setImageResource(R.drawable.finalmeter5);
			break;
		case 6:
			imageViewMeter.setImageResource(R.drawable.finalmeter6);
			break;
		case 7:
			imageViewMeter.setImageResource(R.drawable.finalmeter7);
			break;
		case 8:
			imageViewMeter.setImageResource(R.drawable.finalmeter8);
			break;
		case 9:
			imageViewMeter.setImageResource(R.drawable.finalmeter9);
			break;
		case 10:
			imageViewMeter.setImageResource(R.drawable.finalmeter10);
			break;
		case 11:
			imageViewMeter.setImageResource(R.drawable.finalmeter11);
			break;
		}
		
		// This switch reuses the same i as the one above, so the verdict text always matches the
		// meter image shown.
		switch(i) {
		case 0:
			if (wording == 0) {
				textViewVerdict.setText("Verdict: Not annoying at all!");
			} else {
				textViewVerdict.setText("Verdict: Never annnyoing!");
			}
			break;
		case 1:
			if (wording == 0) {
				textViewVerdict.setText("Verdict: Only a little annoying!");
			} else {
				textViewVerdict.setText("Verdict: Almost never annoying");
			}
			break;
		case 2:
			if (wording == 0) {
				textViewVerdict.setText("Verdict: Barely ever gets on your nerves!");
			} else {
				textViewVerdict.setText("Verdict: Almost like the perfect little brother!");
			}
			break;
		case 3:
			if (wording == 0) {
				textViewVerdict.setText("Verdict: Sometimes gets annoying, but not very much!");
			} else {
				textViewVerdict.setText("Verdict: Can get annoying sometimes!");
			}
			break;
		case 4:
			if (wording == 0) {
				textViewVerdict.setText("Verdict: Hard to have a converstion without getting annoyed!");
			} else {
				textViewVerdict.setText("Verdict: As annoying as the typical little brother");
			}
			break;
		case 5:
			if (wording == 0) {
				textViewVerdict.setText("Verdict: Don't make eye contact, unless you want to be annoyed!");
			} else {
				textViewVerdict.setText("Verdict: Don't let this person get close to you, unless you like to be annoyed!");
			}
			break;
		case 6:
			if (wording == 0) {
				textViewVerdict.setText("Verdict: Almost impossible to talk to!");
			} else {
				textViewVerdict.setText("Verdict: As annoying as a wood pecker when you are trying to sleep!");
			}
			break;
		case 7:
			if (wording == 0) {
				textViewVerdict.setText("Verdict: People jump off cliffs because of this person");
			} else {
				textViewVerdict.setText("Verdict: Hmmm. Death is near if you get to close to this person!");
			}
			break;
		case 8:
			if (wording == 0) {
				textViewVerdict.setText("Verdict: It is possible for this person to annoy you from far away!");
			} else {
				textViewVerdict.setText("Verdict: If this person was in China and you were in America he could still annoy you!");
			}
			break;
		case 9:
			if (wording == 0) {
				textViewVerdict.setText("Verdict: This person lost his parent's unconditonal love because of how annoying he is!");
			} else {
				textViewVerdict.setText("Verdict: This person is devil's sidekick!");
			}
			break;
			
		case 10:
			if (wording == 0) {
				textViewVerdict.setText("Verdict: How are you scanning this person, and still not dead from how annoying this person is?");
			} else {
				textViewVerdict.setText("Verdict: This person can use his annoyness as a weapon!");
			}
			break;
		case 11:
				textViewVerdict.setText("This person broke the meter!");
			break;
		}
		
		// Opens a store details page through ACTION_VIEW when the dialog's positive button is
		// pressed.
		DialogInterface.OnClickListener pos = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.example.math.alarm"));
				startActivity(intent);
			}
			
		};
		
		// The prompt appears only when nextInt(7) returns 4, so on average on one display in
		// seven.
		Random r2 = new Random(System.currentTimeMillis());
		
		if (r2.nextInt(7) == 4) {
			AlertDialog ad = new AlertDialog.Builder(this)
			.setTitle("Math Alarm Clock")
			.setMessage("Please check out my new app Math Alarm Clock").setPositiveButton("Ok", pos)
			.setNegativeButton("Maybe later", null).create();
			ad.show();
		}
		
	}
	
	/**
	 * Returns the file decoded at a power-of-two reduction that keeps both sides of the result at
	 * least about 70 pixels, or null when the file can't be read.
	 */
	private Bitmap decodeFile(File f) {
	    Bitmap b = null;
	    final int IMAGE_MAX_SIZE = 70;
	    try {
	        //Decode image size
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        o.inJustDecodeBounds = true;

	        FileInputStream fis = new FileInputStream(f);
	        // Because inJustDecodeBounds is set, this pass returns no bitmap and only fills
	        // outWidth and outHeight, so the size is known before any pixels are loaded.
	        BitmapFactory.decodeStream(fis, null, o);
	        fis.close();

	        int scale = 1;
	        // The scale doubles while halving once more would keep both sides at 70 or above. For
	        // 640x480: at scale 1, 320 and 240 pass, so scale becomes 2; at 2, 160 and 120 pass,
	        // so it becomes 4; at 4, 80 passes but 60 fails, so the decode runs at scale 4 and
	        // gives about 160x120.
	        while (o.outWidth / scale / 2 >= IMAGE_MAX_SIZE && 
	           o.outHeight / scale / 2 >= IMAGE_MAX_SIZE) {
	            scale *= 2;
	        }

	        //Decode with inSampleSize
	        BitmapFactory.Options o2 = new BitmapFactory.Options();
	        o2.inSampleSize = scale;
	        fis = new FileInputStream(f);
	        b = BitmapFactory.decodeStream(fis, null, o2);
	        fis.close();
	    } catch (IOException e) {}
	    return b;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id) {
		case PROGRESS_DIALOG:
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("Scanning Person...");
			return progressDialog;
		default:
			return null;
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch(id) {
		case PROGRESS_DIALOG:
			// This runs on every showDialog call, unlike onCreateDialog, so each scan starts again
			// from 0 with a new thread.
			progressDialog.setProgress(0);
			progressThread = new ProgressThread(handler);
			progressThread.start();
		}
	}
	
	/**
	 * A Handler built with no arguments uses the looper of the thread that creates it, here the
	 * thread creating the activity, so the dialog and view updates below run on the UI thread.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int total = msg.arg1;
			progressDialog.setProgress(total);
			if (total == 100) {
				dismissDialog(PROGRESS_DIALOG);
				// The thread checks this state only once per loop, so one or two more messages may
				// still arrive after this. Each has a total above 100 and so leaves the result as it
				// is.
				progressThread.setState(ProgressThread.STATE_DONE);
				annoyingImageDisplay();
			}
		}
	};
	
	/**
	 * Counts upward on a background thread and sends each value to the handler until
	 * setState(STATE_DONE) stops the loop.
	 */
	class ProgressThread extends Thread {

		Handler mHandler;
		static final int STATE_DONE = 0;
		static final int STATE_RUNNING = 1;
		int mState;
		int total;
		
		ProgressThread(Handler h) {
			mHandler = h;
		}
		
		public void run() {
			mState = STATE_RUNNING;   
			total = 0;
			// With a 55 ms sleep per step, total reaches 100 on the 101st message, about 5.5
			// seconds after the thread starts.
			while (mState == STATE_RUNNING) {
				try {

					Thread.sleep(55);
				} catch (InterruptedException e) {
					Log.e("ERROR", "Thread Interrupted");
				}
				// The message carries the count in arg1, which handleMessage reads as the progress
				// value.
				Message msg = mHandler.obtainMessage();
				msg.arg1 = total;
				mHandler.sendMessage(msg);
				total++;
			}
		}
		
		public void setState(int state) {
			mState = state;
		}
	}
}
