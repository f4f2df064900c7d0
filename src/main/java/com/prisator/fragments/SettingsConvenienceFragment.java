/*
 * Settings screen for two switches, travel mode and valet mode, kept in step with a server through
 * InternetIntentService. Loading starts the service and waits for a local broadcast; the receiver
 * stores the returned UserSettings, redraws the switches with their listeners detached, and only
 * then lets user toggles post changes. Each change sends two JSON fragments, the new values and
 * the old ones: a successful reply merges the first into the RemotoOptions settings, and a failed
 * one merges the second back and redraws. Turning travel mode on goes through a weekday and time
 * dialog. Turning valet mode on checks permission and location services, then reads the last known
 * location through a GoogleApiClient before posting.
 */
package com.prisator.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.prisator.R;
import com.prisator.activity.SettingsActivity;
import com.prisator.constants.AppConstants;
import com.prisator.entity.ModesSettings;
import com.prisator.entity.RemotoOptions;
import com.prisator.entity.TravelModeParams;
import com.prisator.entity.UserSettings;
import com.prisator.server.Response;
import com.prisator.service.InternetIntentService;
import com.prisator.service.MixPanelService;
import com.prisator.util.DateUtil;
import com.prisator.util.GoogleAnaliticsUtil;
import com.prisator.util.LocationUtil;
import com.prisator.util.Log;
import com.prisator.util.SwipeRefreshLayoutManager;

import java.text.DateFormatSymbols;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the GoogleApiClient callback target, so connection success and failure both finish
 * the valet-mode flow started in showMyLocationDialog.
 */
public class SettingsConvenienceFragment extends BaseFragment implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Both mode layouts start INVISIBLE in onCreateView and are revealed by the first UpdateUI
	 * call, so nothing shows before settings load.
	 */
	LinearLayout convenienceValetModeLayout;
	SwitchCompat convenienceValetModeSwh;

	LinearLayout convenienceTravelModeLayout;
	SwitchCompat convenienceTravelModeSwh;

	/**
	 * Holds travelDayWeek and travelTime, and is visible only while travel mode is enabled in the
	 * RemotoOptions settings.
	 */
	RelativeLayout travelDayWeekLayout;

	TextView travelTime;

	TextView travelDayWeek;

	/**
	 * The same singleton that onCheckedChanged and the receiver fetch through
	 * RemotoOptions.getInstance; it is set in onActivityCreated, so methods using it must not run
	 * earlier.
	 */
	private RemotoOptions mRemotoOptions;

	private SwipeRefreshLayout mSwipeRefreshLayout;

	private ProgressDialog progressDialog;

	/**
	 * Built once in onActivityCreated with the location API; connected only by the valet-mode flow
	 * and disconnected once a location is posted or the attempt ends.
	 */
	GoogleApiClient mGoogleApiClient;


	/**
	 * Gates the PUT sent when a switch is turned off. It stays false until the first settings
	 * broadcast with non-null settings has been applied, and it is held false while UpdateUI runs
	 * in that receiver.
	 */
	private boolean shouldUpdateServer = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}


	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings_convenience, container, false);
		convenienceTravelModeSwh = (SwitchCompat) view.findViewById(R.id.convenienceTravelModeSwh);
		convenienceValetModeSwh = (SwitchCompat) view.findViewById(R.id.convenienceValetModeSwh);
		convenienceTravelModeLayout = (LinearLayout) view.findViewById(R.id.convenienceTravelModeLayout);
		convenienceValetModeLayout = (LinearLayout) view.findViewById(R.id.convenienceValetModeLayout);

		travelDayWeekLayout = (RelativeLayout) view.findViewById(R.id.travelDayWeekLayout);

		travelDayWeek = (TextView) travelDayWeekLayout.findViewById(R.id.travelDayWeek);
		travelTime = (TextView) travelDayWeekLayout.findViewById(R.id.travelTime);

		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

		SwipeRefreshLayoutManager.initSwipeRefreshLayout(mSwipeRefreshLayout, view.getContext());

		// Pull-to-refresh marks the settings stale and fetches again; the receiver's settings
		// branch clears both the flag and the spinner.
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				needToUpdateAllSettings = true;
				sendBroadCastGet();
			}
		});

		((TextView)view.findViewById(R.id.valetModeDescription)).setText("");

		// Listeners go on before any load; onCheckedChanged ignores toggles while the
		// RemotoOptions singleton has no settings.
		convenienceTravelModeSwh.setOnCheckedChangeListener(onCheckedChangeListener);
		convenienceValetModeSwh.setOnCheckedChangeListener(onCheckedChangeListener);
		convenienceTravelModeLayout.setVisibility(View.INVISIBLE);
		convenienceValetModeLayout.setVisibility(View.INVISIBLE);
		return view;
	}


	/**
	 * Shared by both switches. Turning a switch on never posts from here; it hands over to a
	 * dialog or the location flow, which post later. Turning one off posts false, with true as the
	 * value to restore if the server rejects it. Example: unchecking valet mode posts valet
	 * enabled false with rollback true, provided shouldUpdateServer is set.
	 */
	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(RemotoOptions.getInstance(mContext).getUserSettings() != null) {
				String postJSON = "";
				String currentJSON = "";
				switch (buttonView.getId()) {
					case R.id.convenienceTravelModeSwh:
						if (convenienceTravelModeSwh.isChecked()) {
							// The early return skips the PUT below, because the dialog's Done
							// button sends its own PUT.
							showDayWeekDialog();
							return;
						} else {
							travelDayWeekLayout.setVisibility(View.GONE);

							currentJSON = makePostJSON(
								new Pair<>(AppConstants.SETTING_IS_TRAVEL_MODE_ENABLED, true));

							postJSON = makePostJSON(
									new Pair<>(AppConstants.SETTING_IS_TRAVEL_MODE_ENABLED, false));
						}
						break;

					case R.id.convenienceValetModeSwh:
						if (convenienceValetModeSwh.isChecked()) {
							showMyLocationDialog();
							return;
						} else {
							currentJSON = makePostJSON(
								new Pair<>(AppConstants.SETTING_IS_VALET_MODE_ENABLED, true));

							postJSON = makePostJSON(
								new Pair<>(AppConstants.SETTING_IS_VALET_MODE_ENABLED, false));
						}
						break;
				}
				// Turning a switch off before the first settings load has been applied changes
				// only the switch, and the server keeps its value.
				if(shouldUpdateServer)
					sendBroadCastPut(postJSON, currentJSON);
			}
		}
	};

	/**
	 * Snapshot of the settings last loaded or merged. UpdateUI draws from a copy of it, while
	 * showTravelModeTime reads the singleton instead.
	 */
	private UserSettings mUserSettings_LOCAL;

	private Context mContext;

	private Resources mResources;

	/**
	 * One receiver is registered for all three actions in onResume; the receiver compares these
	 * same strings with equals to pick a branch, so they must stay identical.
	 */
	IntentFilter mGetUserAccountInfoIntentFilter = new IntentFilter("com.prisator.service.InternetIntentService.ACTION_getAccountsInfo"),
			mGetUserSettingsIntentFilter = new IntentFilter("com.prisator.service.InternetIntentService.ACTION_getUserSettings"),
			mPutSpecifiedSettingsIntentFilter = new IntentFilter("com.prisator.service.InternetIntentService.ACTION_postSpecifiedSettings");

	/**
	 * True until a settings result arrives, and set again by pull-to-refresh. onHiddenChanged
	 * fetches again only while it is true, so a fragment shown before its first load retries.
	 */
	private boolean needToUpdateAllSettings = true;

	/**
	 * Receives only between onResume and onPause; broadcasts sent while the fragment is paused are
	 * not seen.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.prisator.service.InternetIntentService.ACTION_getAccountsInfo")) {
				hideProgressDialog();
			}else if (intent.getAction().equals("com.prisator.service.InternetIntentService.ACTION_getUserSettings")) {
				// Settings are taken from the RemotoOptions singleton, not from the intent. The
				// response only decides whether an error popup appears, and a null response counts
				// as no error.
				Response serverResponseStatus = intent.getParcelableExtra("EXTRA_RESPONSE");
				mSwipeRefreshLayout.setRefreshing(false);
				needToUpdateAllSettings = false;

				UserSettings us = RemotoOptions.getInstance(mContext).getUserSettings();

				if (us != null) {

					if(serverResponseStatus!=null && !serverResponseStatus.isSuccessful()){
						((SettingsActivity) getActivity()).appearErrorPopUpMessage(serverResponseStatus.getStatusCode(), serverResponseStatus.getErrorMessage());

					}

					mUserSettings_LOCAL = us;

					// Replaces the singleton's modes settings with those of a UserSettings built
					// from the local snapshot.
					mRemotoOptions.getUserSettings().setModesSettings(new UserSettings(mUserSettings_LOCAL).getModesSettings());

					// The flag is false during the redraw and true afterwards, which is what first
					// enables the off-toggle PUT.
					shouldUpdateServer = false;
					UpdateUI();
					shouldUpdateServer = true;
				}
			}
			else if(intent.getAction().equals("com.prisator.service.InternetIntentService.ACTION_postSpecifiedSettings")) {
				Response serverResponseStatus = intent.getParcelableExtra("EXTRA_RESPONSE");
				MixPanelService.INSTANCE.trackSetSettings();
				// Results that arrive while the fragment is hidden, or without a response, are
				// tracked but not applied to the settings.
				if (!isHidden() && serverResponseStatus != null) {
					if (serverResponseStatus.isSuccessful()) {
						((SettingsActivity) getActivity()).appearSuccessPopUpMessage(0);
						// The posted JSON comes back in the result, and merging it confirms the
						// change. No redraw is needed because the switch already shows the new
						// state.
						setSpecifiedSetting(intent.getStringExtra("extra_event_data"), false);
					}else{
						((SettingsActivity) getActivity()).appearErrorPopUpMessage(serverResponseStatus.getStatusCode(), serverResponseStatus.getErrorMessage());
						// The second fragment holds the values from before the change, so merging
						// it rolls the settings back and UpdateUI flips the switch to match.
						setSpecifiedSetting(intent.getStringExtra("extra_event_data_2"), true);
						UpdateUI();
					}
				}
			}
		}

	};

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		mRemotoOptions = RemotoOptions.getInstance(mContext);
		mResources = getActivity().getResources();

		// The guard keeps a single client if onActivityCreated runs again on the same instance.
		if (mGoogleApiClient == null) {
			mGoogleApiClient = new GoogleApiClient.Builder(mContext)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(LocationServices.API)
					.build();
		}

		// The spinner stays on until the receiver's settings branch or onPause stops it.
		sendBroadCastGet();
		mSwipeRefreshLayout.setRefreshing(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, mGetUserAccountInfoIntentFilter);
		LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, mGetUserSettingsIntentFilter);
		LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, mPutSpecifiedSettingsIntentFilter);
	}

	private void sendBroadCastGet(){
		Intent intentService = new Intent(mContext, InternetIntentService.class);
		// Pull-to-refresh, onActivityCreated and onHiddenChanged all reuse this request, and the
		// receiver handles the reply.
		intentService.putExtra("extra_name_action", 103);
		getActivity().startService(intentService);
	}

	private void sendBroadCastPut(String post, String current){
		Intent intentService = new Intent(mContext, InternetIntentService.class);
		// Both JSON strings travel under the same extra keys that the receiver reads back from the
		// result: the first is applied on success and the second on failure.
		intentService.putExtra("extra_name_action", 212);

		intentService.putExtra("extra_event_data", post);
		intentService.putExtra("extra_event_data_2", current);

		getActivity().startService(intentService);
	}

	@Override
	public void onPause() {
		super.onPause();
		mSwipeRefreshLayout.setRefreshing(false);
		// A single unregister removes the receiver from all three filters registered in onResume.
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Serializes the current singleton settings with Gson, merges the given JSON with them through
	 * deepMerge, and parses the result into a new UserSettings. That object replaces the
	 * singleton's settings and refreshes the local snapshot. needUpdate redraws the switches and
	 * is true only on the rollback path.
	 */
	private void setSpecifiedSetting(String json, boolean needUpdate) {
		UserSettings userSettings = RemotoOptions.getInstance(mContext).getUserSettings();

		String settingsJSON = new Gson().toJson(userSettings);

		try {
			JSONObject newSettings = deepMerge(new JSONObject(json), new JSONObject(settingsJSON));
			mRemotoOptions.setUserSettings(new Gson().fromJson(newSettings.toString(), UserSettings.class));
			mUserSettings_LOCAL = new UserSettings(mRemotoOptions.getUserSettings());
			if(needUpdate)
				UpdateUI();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


	public void showProgressDialog(){
		// A new dialog is created only when none is showing, so repeated calls do not open a
		// second one.
		if(progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = ProgressDialog.show(getActivity(),"", mResources.getString(R.string.charts_load_));
			progressDialog.setCancelable(true);
		}
	}

	public void hideProgressDialog(){
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}

	/**
	 * Draws from a copy of the local snapshot, so it must not run before a settings result or
	 * merge has set mUserSettings_LOCAL.
	 */
	private void UpdateUI() {
		UserSettings mCorrectedUserSettings = new UserSettings(mUserSettings_LOCAL);
		ModesSettings modesSettings = mCorrectedUserSettings.getModesSettings();



		if (mCorrectedUserSettings != null) {

			// Listeners are detached so that setChecked below does not re-enter onCheckedChanged
			// and post the loaded values back.
			convenienceTravelModeSwh.setOnCheckedChangeListener(null);
			convenienceValetModeSwh.setOnCheckedChangeListener(null);

			showTravelModeTime();

			// When service mode is on, every control in both layouts is disabled and the labels
			// are shown; the switch states are then left as they are.
			disableEnableControls(!modesSettings.isServiceModeEnabled(), convenienceTravelModeLayout);
			disableEnableControls(modesSettings.isServiceModeEnabled()? false:true, convenienceValetModeLayout);


			TextView travelModeLabel = (TextView) convenienceTravelModeLayout.findViewById(R.id.travelModeLabel);
			TextView valetModeLabel = (TextView) convenienceValetModeLayout.findViewById(R.id.valetModeLabel);


			if (modesSettings.isServiceModeEnabled()) {

				travelModeLabel.setVisibility(View.VISIBLE);
				valetModeLabel.setVisibility(View.VISIBLE);
			}else {

				travelModeLabel.setVisibility(View.GONE);
				valetModeLabel.setVisibility(View.GONE);

				convenienceTravelModeSwh.setChecked(mCorrectedUserSettings.getModesSettings().isTravelModeEnabled());
				convenienceValetModeSwh.setChecked(mCorrectedUserSettings.getModesSettings().isValetModeEnabled());
			}

			convenienceTravelModeSwh.setOnCheckedChangeListener(onCheckedChangeListener);
			convenienceValetModeSwh.setOnCheckedChangeListener(onCheckedChangeListener);

			// The valet layout's visibility serves as the marker for both layouts, since the two
			// are always revealed together.
			if(convenienceValetModeLayout.getVisibility() != View.VISIBLE) {

				convenienceTravelModeLayout.setVisibility(View.VISIBLE);
				convenienceValetModeLayout.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Recurses depth-first so nested groups get the same state; only the descendants change, not
	 * the group passed in.
	 */
	private void disableEnableControls(boolean enable, ViewGroup vg){
		for (int i = 0; i < vg.getChildCount(); i++){
			View child = vg.getChildAt(i);
			child.setEnabled(enable);
			if (child instanceof ViewGroup){
				disableEnableControls(enable, (ViewGroup)child);
			}
		}
	}

	/**
	 * Reads the singleton rather than the local snapshot, so it reflects unconfirmed changes made
	 * by the travel dialog.
	 */
	private void showTravelModeTime(){
		UserSettings mCorrectedUserSettings = mRemotoOptions.getUserSettings();
		ModesSettings modesSettings = mCorrectedUserSettings.getModesSettings();
		if(modesSettings.isTravelModeEnabled()){
			// The stored weekday runs from 0 for Sunday to 6 for Saturday, matching the spinner
			// order. getWeekdays has an empty slot at index 0 with Sunday at index 1, hence the
			// +1; any value outside 0 to 6 makes the lookup below throw.
			int week = modesSettings.getTravelModeParams().getTravelModeDayWeek();

			// The first letter is upper-cased for locales that write weekday names in lower case,
			// so "lundi" becomes "Lundi".
			travelDayWeek.setText(String.format("%s%s", Character.toString(new DateFormatSymbols().getWeekdays()[week + 1].charAt(0)).toUpperCase(),
			new DateFormatSymbols().getWeekdays()[week + 1].substring(1)));

			travelTime.setText(formatTime(modesSettings.getTravelModeParams().getTravelModeHour(),
					modesSettings.getTravelModeParams().getTravelModeMinute()));


			travelDayWeekLayout.setVisibility(View.VISIBLE);

		}else{
			travelDayWeekLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Opened when the travel switch is turned on, and the dialog cannot be dismissed without a
	 * button. Done stores the choice in the singleton and posts it. The other button turns travel
	 * mode off locally and flips the switch back without posting.
	 */
	private void showDayWeekDialog() {

		final MaterialDialog builder = new MaterialDialog.Builder(mContext)
				.title("Time")
				.titleColorRes(R.color.white)
				.customView(R.layout.dialog_time_as, true)
				.positiveText(R.string.registration_done_)
				.negativeText(R.string.settings_off_full)
				.positiveColorRes(R.color.accent)
				.cancelable(false)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						View view = dialog.getCustomView();

						if (view != null) {
							Spinner spinner = (Spinner)view.findViewById(R.id.spinner);

							TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);

							// The spinner position is the stored weekday number: position 0 is
							// Sunday, as built by getSpinnerList.
							final int weekday = spinner.getSelectedItemPosition();
							final int hour;
							final int minute;

							// TimePicker's getHour and getMinute exist from API 23; older versions
							// go through DateUtil.
							if (android.os.Build.VERSION.SDK_INT >= 23 ){
								hour = timePicker.getHour();
								minute = timePicker.getMinute();
							}
							else{
								hour = DateUtil.pickHour(timePicker);
								minute = DateUtil.pickMinute(timePicker);
							}

							// The singleton is updated before the server answers so that
							// showTravelModeTime can show the new day and time; a failed reply
							// merges enabled false back.
							mRemotoOptions.getUserSettings().getModesSettings().setIsTravelModeEnabled(true);
							mRemotoOptions.getUserSettings().getModesSettings().setTravelModeParams(new TravelModeParams(weekday, hour,minute));

							showTravelModeTime();

							// The rollback fragment carries only the enabled flag, not the day or
							// time.
							String currentJSON = makePostJSON(
									new Pair<>(AppConstants.SETTING_IS_TRAVEL_MODE_ENABLED, false));

							String postJSON = makePostJSON(
									new Pair<>(AppConstants.SETTING_IS_TRAVEL_MODE_ENABLED, true),
									new Pair<>(AppConstants.SETTING_TRAVEL_MODE_DAY_WEEK, weekday),
									new Pair<>(AppConstants.SETTING_TRAVEL_MODE_HOUR, hour),
									new Pair<>(AppConstants.SETTING_TRAVEL_MODE_MINUTE, minute));

							// This PUT is sent whatever the value of shouldUpdateServer.
							sendBroadCastPut(postJSON, currentJSON);

						}

					}
				})
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

						View view = dialog.getCustomView();
						if(view!= null){
							final UserSettings mCorrectedUserSettings = mRemotoOptions.getUserSettings();
							mCorrectedUserSettings.getModesSettings().setIsTravelModeEnabled(false);

							showTravelModeTime();

							// Toggling with the listener detached turns the switch back off
							// without onCheckedChanged posting enabled false.
							convenienceTravelModeSwh.setOnCheckedChangeListener(null);
							convenienceTravelModeSwh.toggle();
							convenienceTravelModeSwh.setOnCheckedChangeListener(onCheckedChangeListener);
						}

					}
				})
				.build();

		View view = builder.getCustomView();
		if (view != null) {
			Spinner spinner = (Spinner)view.findViewById(R.id.spinner);
			ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext,
					android.R.layout.simple_spinner_item, getSpinnerList());
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			// The dialog always opens at Sunday 00:00, not at the stored travel time.
			spinner.setSelection(0);

			TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);
			setColorTimePicker(timePicker);

			// Follows the system's 24-hour setting.
			timePicker.setIs24HourView(android.text.format.DateFormat.is24HourFormat(mContext));
			if (android.os.Build.VERSION.SDK_INT >= 23 ){
				timePicker.setHour(0);
				timePicker.setMinute(0);
			}
			else{
				DateUtil.setHour(timePicker, 0);
				DateUtil.setMinute(timePicker, 0);
			}


			timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
				@Override
				public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
					// The title mirrors the picked time in formatTime's format.
					builder.setTitle(formatTime(hourOfDay, minute));
				}
			});

			LinearLayout titleFrame = (LinearLayout) builder.getView().findViewById(R.id.titleFrame);
			titleFrame.setBackgroundColor(ContextCompat.getColor(mContext, R.color.accent));
			titleFrame.setPadding((int) getResources().getDimension(R.dimen.md_dialog_frame_margin),
				(int) getResources().getDimension(R.dimen.md_dialog_frame_margin),
				(int) getResources().getDimension(R.dimen.md_dialog_frame_margin),
				(int) getResources().getDimension(R.dimen.md_dialog_frame_margin));
			// Sets the initial title, since the time-changed listener fires only on later changes.
			builder.setTitle(formatTime(0,0));
			builder.show();
		}

	}

	/**
	 * Walks the TimePicker's internal views. The first child, and on API 17+ that child's first
	 * child, must be a LinearLayout whose children include the NumberPickers, and each one found
	 * gets the red selection divider. Any other structure makes the LinearLayout casts throw
	 * ClassCastException.
	 */
	public void setColorTimePicker(TimePicker tpView) {

		LinearLayout llFirst = (LinearLayout) tpView.getChildAt(0);

		if (android.os.Build.VERSION.SDK_INT >= 17) {
			llFirst = (LinearLayout) llFirst.getChildAt(0);
		}

		for (int i = 0; i < llFirst.getChildCount(); i++) {

			Log.i("", "" + llFirst.getChildAt(i).getClass().getName());

			// Matched by exact class name, so NumberPicker subclasses are skipped.
			if ("android.widget.NumberPicker".equals(llFirst.getChildAt(
					i).getClass().getName())) {

				NumberPicker picker = (NumberPicker) llFirst.getChildAt(i);

				// the selection divider is private, so it is replaced via reflection
				java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();

				for (java.lang.reflect.Field pf : pickerFields) {

					if (pf.getName().equals("mSelectionDivider")) {

						pf.setAccessible(true);

						try {
							pf.set(picker, ContextCompat.getDrawable(mContext, R.drawable.np_numberpicker_selection_divider_red));

						} catch (IllegalArgumentException | Resources.NotFoundException | IllegalAccessException e) {
							e.printStackTrace();
						}

						break;
					}

				}
			}
		}

	}

	/**
	 * Only hour and minute are set; every other calendar field keeps what DateUtil.getCalendar
	 * returned, and the text depends on DateUtil.formatTime.
	 */
	private String formatTime(int hour, int minute) {

		Calendar calendar = DateUtil.getCalendar();

		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);

		return DateUtil.formatTime(mContext, calendar.getTime());

	}

	/**
	 * Position i holds getWeekdays()[i + 1], so 0 is Sunday and 6 is Saturday, capitalized the
	 * same way as in showTravelModeTime so the names match.
	 */
	private String[] getSpinnerList() {

		String[] list = new String[7];
		for(int i = 0; i < 7; i++) {
			list[i] = Character.toString(new DateFormatSymbols().getWeekdays()[i + 1].charAt(0)).toUpperCase()
					+ new DateFormatSymbols().getWeekdays()[i + 1].substring(1);
		}
		return list;

	}


	/**
	 * Runs when the valet switch is turned on. For demo users nothing happens: the switch stays on
	 * and nothing posts. Otherwise the switch is flipped back silently when permission is missing
	 * or location services are off. Only when both checks pass does the client connect, and
	 * onConnected or onConnectionFailed finish the flow.
	 */
	private void showMyLocationDialog(){

		if(!mRemotoOptions.isDemoUser()) {

			if (Build.VERSION.SDK_INT >= 23) {
				// permissionGranted later toggles the switch on again, which reruns this method.
				if(!((SettingsActivity)mContext).checkPermission(104)) {
					convenienceValetModeSwh.setOnCheckedChangeListener(null);
					convenienceValetModeSwh.toggle();
					convenienceValetModeSwh.setOnCheckedChangeListener(onCheckedChangeListener);
					return;
				}
			}

			if(!LocationUtil.isLocationServiceEnabled(mContext)){
				convenienceValetModeSwh.setOnCheckedChangeListener(null);
				convenienceValetModeSwh.toggle();
				convenienceValetModeSwh.setOnCheckedChangeListener(onCheckedChangeListener);

				final MaterialDialog builder = new MaterialDialog.Builder(mContext)
						.title(R.string.settings_location)
						.content(R.string.settings_turn_on_location)
						.positiveText(R.string.permission_allow)
						.negativeText(R.string.map_cancel)
						.positiveColorRes(R.color.settings_care)
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								// Opens the system location settings. The switch is already off,
								// so the user must toggle it again after enabling location.
								Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								mContext.startActivity(myIntent);
							}
						})
						.onNegative(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {


							}
						}).show();
			}
			else{
				connectGoogleApiClient();
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Only demo users send the settings screen view to analytics.
			if(mRemotoOptions.isDemoUser()){
				GoogleAnaliticsUtil.sendView(GoogleAnaliticsUtil.settingsScreenName());
			}
			// A fetch is repeated only if no settings result has arrived since the last request.
			if(needToUpdateAllSettings){
				Log.e("sending broadcast get(hidden change)!!!!!!!!!!!!!!");
				sendBroadCastGet();
			}
		}
	}


	/**
	 * Called from onConnected with the last known location. It disconnects first, then posts
	 * enabled true with the coordinates, and enabled false as the rollback. It is not gated by
	 * shouldUpdateServer.
	 */
	public void updateMyLocation(double lat, double lon){

		disconnectGoogleApiClient();

		String currentJSON = makePostJSON(
				new Pair<>(AppConstants.SETTING_IS_VALET_MODE_ENABLED, false));

		String postJSON = makePostJSON(new Pair<>(AppConstants.SETTING_IS_VALET_MODE_ENABLED, true),
				new Pair<>(AppConstants.SETTING_VALET_MODE_LAT, lat),
				new Pair<>(AppConstants.SETTING_VALET_MODE_LON, lon));

		sendBroadCastPut(postJSON, currentJSON);
	}

	public void updateMyLocation(ConnectionResult connectionResult){
		// The result often carries no message (e.g. no Play services on the phone), and a toast
		// without text throws, so the error code's name is shown then.
		Toast.makeText(mContext, connectionResult.getErrorMessage() != null ? connectionResult.getErrorMessage()
				: GoogleApiAvailability.getInstance().getErrorString(connectionResult.getErrorCode()), Toast.LENGTH_SHORT).show();
		// Ends the attempt; the next valet toggle connects again.
		disconnectGoogleApiClient();
	}

	/**
	 * Toggling with the listener attached re-enters onCheckedChanged, so from the off state this
	 * turns the switch on and reruns showMyLocationDialog.
	 */
	public void permissionGranted() {
		convenienceValetModeSwh.toggle();
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Either fine or coarse permission is enough; with neither granted, the code below resets
		// the switch just as for a missing location.
		if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

			// A null last location posts nothing; the switch is turned back off and the client disconnected.
			Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

			if (mLastLocation != null) {
				double latitude = mLastLocation.getLatitude();
				double longitude = mLastLocation.getLongitude();
				updateMyLocation(latitude, longitude);
				return;
			}
		}
		disconnectGoogleApiClient();
		// The listener is detached so that forcing the switch off posts nothing.
		convenienceValetModeSwh.setOnCheckedChangeListener(null);
		convenienceValetModeSwh.setChecked(false);
		convenienceValetModeSwh.setOnCheckedChangeListener(onCheckedChangeListener);
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		// Failure goes to the ConnectionResult overload, which shows the error and disconnects.
		updateMyLocation(connectionResult);
	}

	public void connectGoogleApiClient(){
		// connect returns at once, and the result arrives through the callbacks registered in
		// onActivityCreated.
		mGoogleApiClient.connect();
	}

	public void disconnectGoogleApiClient(){
		mGoogleApiClient.disconnect();
	}

}
