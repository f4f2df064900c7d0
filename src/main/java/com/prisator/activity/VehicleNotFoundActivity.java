/*
 * Screen shown when a vehicle cannot be identified, offering to call support, try a demo account,
 * or go back. The optional NON_HARDWARE_SUPPORTS_VIN extra switches to a second variant. In that
 * variant it fills in the VIN text, hides the done button, shows the support button and makes the
 * close menu item visible. callSupport dials the support phone stored in RemotoSettings. When none
 * is stored, it fetches one by the stored country prefix, saves it and dials it. tryDemo and the
 * close item both start a new, cleared task.
 */
package com.prisator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.prisator.R;
import com.prisator.RemotoApplication;
import com.prisator.RemotoSettings;
import com.prisator.api.RemotoPreferences;
import com.prisator.controllers.DataController;
import com.prisator.controllers.LoginController;
import com.prisator.entity.RemotoOptions;
import com.prisator.entity.UserProfile;
import com.prisator.entity.UserVehicleInfo;
import com.prisator.server.RemotoConnector;
import com.prisator.service.MixPanelService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;

import retrofit2.HttpException;

public class VehicleNotFoundActivity extends BaseActivity {

	/**
	 * Intent extra key holding the VIN; its presence, not its value, selects the support variant
	 * of the screen.
	 */
	public static final String NON_HARDWARE_SUPPORTS_VIN = "NonHardwareSupportsVin";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicle_not_found);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarView);
		if (toolbar != null) {
			toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.dark_text_color));
			toolbar.setTitle(getResources().getString(R.string.login_vehicleidentifier));
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// The intent must carry an extras bundle, because getExtras is used directly here and
		// again in isMenuCloseVisible.
		if (getIntent().getExtras().containsKey(NON_HARDWARE_SUPPORTS_VIN)) {
			TextView vin = (TextView)findViewById(R.id.vin);
			vin.setText(getIntent().getExtras().getString(NON_HARDWARE_SUPPORTS_VIN, ""));
			findViewById(R.id.btnDone).setVisibility(View.GONE);
			findViewById(R.id.supportButton).setVisibility(View.VISIBLE);
		}

		DataController.updateSupportPhone(this);
	}

	public void callSupport(View view) {
		String phone = RemotoSettings.getInstance().getSupportPhone();
		// A stored phone is dialed directly; only an empty one leads to a network request.
		if (TextUtils.isEmpty(phone)) {
			String country = RemotoSettings.getInstance().getCountryPrefix();
			// With neither a stored phone nor a stored country prefix, the tap does nothing.
			if (!TextUtils.isEmpty(country)){
				dialogs.showProgress();
				Disposable disposable = RemotoConnector.getInstance().api()
						.remoto()
						.phoneSupport(country)
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(p -> {
							dialogs.dismiss();
							if (!TextUtils.isEmpty(p)) {
								// The fetched number is stored, so the next tap dials it without a
								// request.
								RemotoSettings.getInstance().setSupportPhone(p);
								call(p);
							} else {
								MixPanelService.INSTANCE.ShouldTrack(true);
								MixPanelService.INSTANCE.trackSupportPhoneEmpty();
							}
						}, error -> {
							dialogs.dismiss();
							appearErrorPopUpMessage(getString(R.string.error_support_phone_obtain));
							// As in the country-selection flow, every error shows the pop-up and
							// only HTTP 404 is also tracked.
							if (error instanceof HttpException && ((HttpException)error).code() == HttpURLConnection.HTTP_NOT_FOUND){
								MixPanelService.INSTANCE.ShouldTrack(true);
								MixPanelService.INSTANCE.trackSupportPhoneNotFound();
							}
						});

				register(disposable);
			}
		} else {
			call(phone);
		}
	}

	public void tryDemo(View view) {
		// Demo sign-in marks the user as signed in, stores the fixed demo credentials and starts
		// the profile and vehicle updates. It then hands off to LoginController.demo and clears
		// the first-start flag before moving on.
		RemotoOptions.getInstance(this).setSignedIn(true);
		RemotoPreferences.getInstance().setUserCredentials("demo", "1111");
		UserProfile.startUpdate();
		UserVehicleInfo.startUpdate();
		LoginController.demo(this);
		RemotoApplication.setFirstStart(false);
		Intent intent = new Intent(this, StartActivity.class);
		// NEW_TASK with CLEAR_TASK removes every activity already in the task, so Back from
		// StartActivity cannot return here.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	public void tryWriteVin(View view) {
		// Finishing returns to whichever activity started this one.
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.vihicle_not_found, menu);
		MenuItem menuClose = menu.findItem(R.id.action_close);
		if (menuClose != null) {
			// The close item is visible only in the VIN variant of the screen and is always shown
			// as an action when visible.
			menuClose.setVisible(isMenuCloseVisible());
			menuClose.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
			case android.R.id.home: {
				finish();
				break;
			}
			case R.id.action_close: {
				// Close starts PhoneNumberActivity in a fresh, cleared task with the about extra
				// set to false, finishing this screen first.
				Intent intent = new Intent(this, PhoneNumberActivity.class);
				intent.putExtra("INTENT_EXTRA_SHOW_ABOUT", false);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				finish();
				startActivity(intent);
				break;
			}

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	private boolean isMenuCloseVisible() {
		return getIntent().getExtras().containsKey(NON_HARDWARE_SUPPORTS_VIN);
	}
}
