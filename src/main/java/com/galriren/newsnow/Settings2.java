/*
 * Hosts the app's settings screen, where each button opens a dialog or launches an outside app
 * from a click listener registered in onCreate. Choices are stored in private SharedPreferences
 * files: a news filter under OPTIONS_SET, a notification interval under HOURS_NOTIFICATIONS, and a
 * notification type under NOTIFICATIONS. Saving notification settings also reschedules a repeating
 * AlarmService alarm and moves Firebase topic subscriptions for the country code passed in the
 * "ISO" extra. A static helper converts dp to pixels from the display density.
 */
package com.galriren.newsnow;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

public class Settings2 extends AppCompatActivity {
private static final int RESULT_LOAD_IMAGE = 123;
private static final int TAKE_PICTURE_REQUEST = 486;
private FirebaseDatabase database;
RelativeLayout container;
private ProgressBar progressBar;
private String iso_country;
private String mCurrentPhotoPath;
private Uri photoURI;
private NetworkImageView profile;
int level;
/**
 * Cached notification type ("all", "important" or "off"), loaded in onCreate and overwritten on
 * each notification submit, so reopening the dialog shows the latest choice without rereading
 * preferences.
 */
String snotifications_settings;
TextView see_your_own, name, process;
Button logout, contact, how_to_be_a_good_reporter, visibility, notifications_settings, terms, share;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fadein,
				R.anim.fadeout);
		setContentView(R.layout.activity_settings2);
		// Country code used as the prefix of every messaging topic name, for example "FR" gives
		// topics "FRall" and "FRimportant".
		iso_country = getIntent().getStringExtra("ISO");
		container = findViewById(R.id.container1);
		progressBar = findViewById(R.id.progressBar2);
		process = findViewById(R.id.process);

		share = (Button) findViewById(R.id.share);

		SharedPreferences prefs = this.getSharedPreferences("NOTIFICATIONS",
				Context.MODE_PRIVATE);
		// Defaults to "all" when nothing has been saved yet.
		snotifications_settings = prefs.getString("NOTIFICATIONS_SETTINGS", "all");
		database = FirebaseDatabase.getInstance();
		notifications_settings = (Button) findViewById(R.id.notifications_settings);
		contact = findViewById(R.id.contact);
		terms = findViewById(R.id.terms_of_usage);
		visibility = findViewById(R.id.visibility);
		// Opens a dialog whose radio group chooses which news is shown: All, Reports or Feeds.
		visibility.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final Dialog d = new Dialog(Settings2.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
				d.setContentView(R.layout.visibility_settings);
				d.getWindow().setBackgroundDrawableResource(R.drawable.transparent_drawable);
				final RadioGroup group1 = (RadioGroup) d.findViewById(R.id.radioGroup);
				SharedPreferences prefs = getSharedPreferences("OPTIONS_SET", Context.MODE_PRIVATE);
				String val = prefs.getString("OPTIONS_SET", "All");
				RadioButton all = (RadioButton) d.findViewById(R.id.all_news);
				RadioButton only_reports = (RadioButton) d.findViewById(R.id.only_reports);
				RadioButton only_feeds = (RadioButton) d.findViewById(R.id.only_feeds);

				// A stored value other than the three known strings leaves no button checked.
				if (val.equals("All"))
					all.setChecked(true);
				else if (val.equals("Reports"))
					only_reports.setChecked(true);
				else if (val.equals("Feeds"))
					only_feeds.setChecked(true);
				Button submit = (Button) d.findViewById(R.id.submit);
				submit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// If no button is checked, nothing is written and the dialog simply
						// closes.
						if (group1.getCheckedRadioButtonId() == R.id.all_news) {
							SharedPreferences.Editor editor = getSharedPreferences("OPTIONS_SET", Context.MODE_PRIVATE).edit();
							editor.putString("OPTIONS_SET", "All").apply();
						}
						else if (group1.getCheckedRadioButtonId() == R.id.only_reports) {
							SharedPreferences.Editor editor = getSharedPreferences("OPTIONS_SET", Context.MODE_PRIVATE).edit();
							editor.putString("OPTIONS_SET", "Reports").apply();
						}
						else if (group1.getCheckedRadioButtonId() == R.id.only_feeds) {
							SharedPreferences.Editor editor = getSharedPreferences("OPTIONS_SET", Context.MODE_PRIVATE).edit();
							editor.putString("OPTIONS_SET", "Feeds").apply();
						}
						d.dismiss();
					}
				});
				ImageButton cancel = (ImageButton) d.findViewById(R.id.x);
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view1) {
						d.dismiss();
					}
				});
						d.show();

			}
		});
		TextView app_name = (TextView) findViewById(R.id.app_name);
		app_name.setText(R.string.settings);
		// This close button belongs to the activity layout; the dialogs look up their own views
		// with the same id through their Dialog.
		ImageButton back = (ImageButton) findViewById(R.id.x);
		Button publish = (Button) findViewById(R.id.publish);
		// The publish button in this screen's layout is hidden.
		publish.setVisibility(View.GONE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Settings2.this.finish();
			}
		});
				// Opens the notification dialog, which sets both how often AlarmService runs and
				// which messaging topics the device follows.
				notifications_settings.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						final Dialog d = new Dialog(Settings2.this, R.style.DialogTheme);
						d.getWindow().setBackgroundDrawableResource(R.drawable.transparent_drawable);
						d.setContentView(R.layout.notification_settings);
						Button btn_schedule = (Button) d.findViewById(R.id.schedule);
						// The schedule button from the shared dialog layout is kept invisible but
						// still takes up space.
						btn_schedule.setVisibility(View.INVISIBLE);

						final RadioGroup group1 = (RadioGroup) d.findViewById(R.id.radioGroup);
						SharedPreferences prefs = getSharedPreferences("HOURS_NOTIFICATIONS", MODE_PRIVATE);
						// Defaults to 24 hours; a stored value outside 0, 1, 3, 6, 12 and 24
						// leaves no interval button checked.
						int hoursnotif = prefs.getInt("HOURS_NOTIFICATIONS", 24);
						RadioButton h1 = (RadioButton) d.findViewById(R.id.hour1);
						RadioButton h3 = (RadioButton) d.findViewById(R.id.hours3);
						RadioButton h6 = (RadioButton) d.findViewById(R.id.hours6);
						RadioButton h12 = (RadioButton) d.findViewById(R.id.hours12);
						RadioButton h24 = (RadioButton) d.findViewById(R.id.hours24);
						RadioButton h0 = (RadioButton)d.findViewById(R.id.off1);
						switch (hoursnotif) {
							case 1:
								h1.setChecked(true);
								break;
							case 3:
								h3.setChecked(true);
								break;
							case 6:
								h6.setChecked(true);
								break;
							case 12:
								h12.setChecked(true);
								break;
							case 24:
								h24.setChecked(true);
								break;
							case 0:
								h0.setChecked(true);
								break;
						}


						final RadioButton all = (RadioButton) d.findViewById(R.id.all);
						final RadioButton important = (RadioButton) d.findViewById(R.id.important);
						final RadioButton off = (RadioButton) d.findViewById(R.id.off);


						// Anything other than "all" or "important" is shown as off.
						if (snotifications_settings.equals("all"))
							all.setChecked(true);
						else if (snotifications_settings.equals("important"))
							important.setChecked(true);
						else off.setChecked(true);


						Button submit = (Button) d.findViewById(R.id.submit);
						submit.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								int hours;
								// With no interval button checked the chain falls through to 0,
								// which turns the alarm off.
								if (group1.getCheckedRadioButtonId() == R.id.hour1)
									hours = 1;
								else if (group1.getCheckedRadioButtonId() == R.id.hours3)
									hours = 3;
								else if (group1.getCheckedRadioButtonId() == R.id.hours6)
									hours = 6;
								else if (group1.getCheckedRadioButtonId() == R.id.hours12)
									hours = 12;
								else if (group1.getCheckedRadioButtonId() == R.id.hours24)
									hours = 24;
								else hours = 0;

								// Replace any existing repeating alarm with one at the chosen interval
								Intent intent = new Intent(Settings2.this, AlarmService.class);
								intent.putExtra("SCHEDULEDBYITSELF", true);
								// Request code 0 and the same target component give the same
								// PendingIntent each time, so the cancel below removes any alarm
								// set by an earlier submit; FLAG_UPDATE_CURRENT refreshes the
								// extra.
								PendingIntent service = PendingIntent.getService(Settings2.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
								AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
								// Cancelling first keeps at most one repeating alarm; for 0 hours
								// it is the only step taken.
								alarmManager.cancel(service);
								if (hours != 0) {
									long elapsedRealtime = SystemClock.elapsedRealtime();
									// Int arithmetic in milliseconds: 3 hours gives 3 * 3,600,000
									// = 10,800,000; the largest choice, 24, gives 86,400,000, well
									// within int range.
									long interval = hours * 60 * 60 * 1000;
									// The first run comes one full interval after now, measured on
									// the boot clock so it wakes the device and ignores wall-clock
									// changes.
									alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedRealtime + interval, interval, service);
								}
								//Set hours_notification

							    // If it's equal to 0 then never show
								//notifications until it's set to a scheduled value
								getSharedPreferences("HOURS_NOTIFICATIONS", MODE_PRIVATE).edit()
										.putInt("HOURS_NOTIFICATIONS", hours).apply();
								Toast.makeText(Settings2.this, R.string.notifications_set, Toast.LENGTH_SHORT).show();


								// The type is read from the three type buttons; if none is checked
								// it becomes "off".
								if (all.isChecked())
									snotifications_settings = "all";
								else if (important.isChecked())
									snotifications_settings ="important";
								else snotifications_settings = "off";

								// Saved so the next onCreate restores the same choice.
								SharedPreferences.Editor editor = getSharedPreferences("NOTIFICATIONS", Context.MODE_PRIVATE).edit();
								editor.putString("NOTIFICATIONS_SETTINGS", snotifications_settings).apply();
								d.dismiss();
								Log.v("NOT_SET", snotifications_settings);
								// "important" follows only the important topic and leaves the all
								// topic; "all" follows both; "off" leaves both.
								if (!snotifications_settings.equals("off")) {
									if (snotifications_settings.equals("important")) {
										FirebaseMessaging.getInstance().subscribeToTopic(iso_country + "important");
										FirebaseMessaging.getInstance().unsubscribeFromTopic(iso_country + "all");
									}
									else
									{
										FirebaseMessaging.getInstance().subscribeToTopic(iso_country + "important");
										FirebaseMessaging.getInstance().subscribeToTopic(iso_country + "all");
									}
								}
								else {
									FirebaseMessaging.getInstance().unsubscribeFromTopic(iso_country + "all");
									FirebaseMessaging.getInstance().unsubscribeFromTopic(iso_country + "important");
								}



								Toast.makeText(Settings2.this,R.string.settings_updated,Toast.LENGTH_SHORT).show();

							}
						});
						ImageButton cancel = (ImageButton) d.findViewById(R.id.x);
						cancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								d.dismiss();
							}
						});
						d.show();

					}
				});
		// Shows the terms dialog, whose accept button is relabelled as a close button.
		terms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final Dialog d = new Dialog(Settings2.this, R.style.DialogTheme);
				d.setContentView(R.layout.terms_of_usage);
				TextView textView = (TextView) d.findViewById(R.id.link);
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// ACTION_VIEW hands the document address to whatever app handles it,
						// usually a browser.
						Intent browse = new Intent(Intent.ACTION_VIEW);
						browse.setData(Uri.parse("http://portal.example/app/usage_agreement.docx"));
						startActivity(browse);
					}
				});
				Button b = (Button) d.findViewById(R.id.accept);
				b.setText(R.string.close);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						d.dismiss();
					}
				});
				d.show();
			}
		});

		contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_SENDTO with a mailto URI limits the chooser to email apps, with the
				// support address and subject filled in.
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
						"mailto","support@portal.example", null));
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "App contact");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@portal.example"});
				startActivity(emailIntent);
			}
		});

		// Shares a plain-text message made of a localized invitation followed by the store listing
		// address.
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.download_app_in_the_playstore) +
						"https://play.google.com/store/apps/details?id=com.galriren.newsnow");
				startActivity(sharingIntent);
			}
		});
	}
/**
 * Scales by densityDpi divided by the 160 dpi baseline; on a 480 dpi screen the factor is 3, so 10
 * dp becomes 30 pixels.
 */
static public float convertDpToPixel(float dp, Context context) {
	return dp * (context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
}

}
