/*
 * Base for the app's activities; it handles PIN redirection, the service-status checks and the
 * lifetime of Rx subscriptions. onStart sends a signed-in user to PinConfirmationActivity when the
 * application reports that a log-in is needed. It does not redirect when the screen already is
 * that activity or the intent disables the check. onResume and onPause start and stop the
 * ServiceStatusUpdate checks. Subscriptions passed to register are held in one
 * CompositeDisposable, which onDestroy clears.
 */
package com.prisator.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.prisator.RemotoApplication;
import com.prisator.constants.AppConstants;
import com.prisator.controllers.DialogController;
import com.prisator.entity.RemotoOptions;
import com.prisator.helpers.DisposableRegistrator;
import com.prisator.service.ServiceStatusUpdate;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class VeryBaseActivity extends AppCompatActivity implements DisposableRegistrator {

	/**
	 * Set when onStart redirects to the PIN screen, so the following onPause skips
	 * RemotoApplication.setBG for the closing screen.
	 */
	private boolean noSaveExitTime;
	private CompositeDisposable compositeDisposable = new CompositeDisposable();

	public final static String EXTRA_PIN_CONFIRMATION_DISABLED = "extra.pin_confirmation_disabled";

	protected DialogController dialogs;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The dialogs field is created here, so subclasses may use dialogs only after calling
		// super.onCreate.
		dialogs = new DialogController(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		boolean shouldDisablePin = getIntent().getBooleanExtra(EXTRA_PIN_CONFIRMATION_DISABLED, false);
		if (RemotoOptions.getInstance(this).isSignedIn()
				&& !(this instanceof PinConfirmationActivity)
				&& RemotoApplication.isNeedLogIn()
				&& !shouldDisablePin) {

			// The PIN screen is started with the force flag, and this screen then finishes so it
			// is not left beneath it.
			Intent intent = new Intent(this, PinConfirmationActivity.class);
			intent.putExtra("EXTRA_FORCE_PIN_CONFIRMATION", true);
			startActivity(intent);
			noSaveExitTime = true;
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Status checks run only while a screen is in the foreground: started on every resume and
		// stopped on every pause.
		setEnableServiceStatus(true);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The PIN screen itself and a screen that just redirected to it do not record the
		// background time.
		if (!(this instanceof PinConfirmationActivity) && !noSaveExitTime) {
			RemotoApplication.setBG();
		}
		setEnableServiceStatus(false);
	}

	@Override
	protected void onDestroy() {
		// Clearing disposes every registered subscription, so none of their callbacks run after
		// the activity is destroyed.
		compositeDisposable.clear();

		super.onDestroy();
	}

	private void setEnableServiceStatus(boolean value) {
		// Each call sends either the start or the stop action to ServiceStatusUpdate through
		// startService.
		Intent intent = new Intent(this, ServiceStatusUpdate.class);
		if (value) {
			intent.setAction(AppConstants.Action_startCheckServiceStatus);
		} else {
			intent.setAction(AppConstants.Action_stopCheckServiceStatus);
		}
		startService(intent);
	}

	/**
	 * The pop-ups every screen shows; fragments that more than one kind of screen hosts (the
	 * settings sections) reach them through this class.
	 */
	public abstract void appearSuccessPopUpMessage(int status);

	public abstract void appearErrorPopUpMessage(int status, String message);

	protected void call(String phoneNumber) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		// ACTION_DIAL only fills the dialer with the tel: URI; the user still places the call.
		intent.setData(Uri.parse("tel:" + phoneNumber));
		startActivity(intent);
	}

	@Override
	public void register(Disposable disposable) {
		compositeDisposable.add(disposable);
	}

	@Override
	public void unregister(Disposable disposable) {
		compositeDisposable.remove(disposable);
	}

	@Override
	public void dispose() {
		// clear disposes all subscriptions but keeps the container usable, so register still works
		// afterwards, unlike dispose on the container.
		compositeDisposable.clear();
	}
}
