/*
 * Lets a user list the phone numbers authorised on their account and, as owner, add or remove
 * them. Requests are started intents to InternetIntentService: action 118 fetches, and 119 with
 * event type 10 or 11 adds or removes the phone first stored in RemotoOptions. Results return as
 * local broadcasts, caught only between onResume and onPause. A fetch reloads PhonesListAdapter
 * from RemotoOptions' accounts info; a put rolls back the last add on failure, or records the
 * count and may sign out on success, then schedules another fetch. The chosen country sets the
 * input's prefix, hint and mask.
 */
package com.prisator.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSpinner;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.prisator.R;
import com.prisator.activity.AuthNumbersActivity;
import com.prisator.activity.PhoneNumberActivity;
import com.prisator.adapters.PhonesListAdapter;
import com.prisator.api.RemotoPreferences;
import com.prisator.entity.AccountPhone;
import com.prisator.entity.AccountsInfo;
import com.prisator.entity.OnDataChangedListener;
import com.prisator.entity.RemotoOptions;
import com.prisator.model.CountriesList;
import com.prisator.model.Country;
import com.prisator.model.base.Updatable;
import com.prisator.server.Response;
import com.prisator.service.InternetIntentService;
import com.prisator.ui.PrefixedEditText;
import com.prisator.util.PhoneNumberTextWatcher;

import java.util.ArrayList;

public class AuthNumbersFragment extends BaseFragment implements View.OnClickListener, OnDataChangedListener
{
	/**
	 * Set in onCreateView from the user profile; it shows or hides the add-phone controls and is
	 * handed to the adapter in onActivityCreated, which runs after onCreateView.
	 */
	boolean isOwner;
	private ProgressDialog progressDialog;
	private RemotoOptions mRemotoOptions;
	private Context mContext;
	private Resources mResources;

	AppCompatSpinner countrySpinner;
	PrefixedEditText phoneView;
	AppCompatButton nextStep;
	private ListView phonesView;
	SharedPreferences prefs;

	private PhoneNumberTextWatcher textWatcher;
	ArrayAdapter<String> countiesAdapter;
	
	/**
	 * Dialling code remembered in preferences under current_country_zip_code; "none" means nothing
	 * is stored yet and triggers the SIM-based lookup.
	 */
	String currentCountryZipCode = "none";
	private Country selectedCountry;
	private CountriesList countriesList;


	/**
	 * lastAddedPhone is removed from the adapter again if the add fails; lastRemovedPhone is
	 * compared with the signed-in phone to detect self-removal.
	 */
	private String lastAddedPhone;
	private String lastRemovedPhone;
	private PhonesListAdapter phoneViewsAdapter;

	IntentFilter mGetUserAccountInfoIntentFilter = new IntentFilter("com.prisator.service.InternetIntentService.ACTION_getAccountsInfo");
	IntentFilter mPutUserAccountInfoIntentFilter = new IntentFilter("com.prisator.service.InternetIntentService.ACTION_putAccountsInfo");
	/**
	 * Both actions arrive on this one receiver, so it branches on the action string; it is
	 * registered twice in onResume, once per filter.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive (Context context, android.content.Intent intent) {

			if (intent.getAction().equals("com.prisator.service.InternetIntentService.ACTION_getAccountsInfo")){
				hideProgressDialog();
				AccountsInfo info = mRemotoOptions.getAccountsInfo();
				phoneViewsAdapter.CleanPhones();
				phoneViewsAdapter.addPhones(info.getAccountsInfo());
			}
			else
			if (intent.getAction().equals("com.prisator.service.InternetIntentService.ACTION_putAccountsInfo")){
				hideProgressDialog();
				Response serverResponseStatus = intent.getParcelableExtra("EXTRA_RESPONSE");
				int messageType = serverResponseStatus.getStatusCode();
				// event_type is -1 when the extra is absent, which matches neither 10 nor 11.
				int event_type = intent.getIntExtra("extra_event_type",-1);
                // On a non-200 status the adapter drops lastAddedPhone, undoing the add that
                // addPhone made to the list before the server replied.
                if (messageType != 200){
					phoneViewsAdapter.RemovePhone(lastAddedPhone);
				} else {
					// the signed-in user's own phone was removed: sign out
					if(event_type == 11
							&& lastRemovedPhone.equals(RemotoPreferences.getInstance().getPhone())){
						Intent i = new Intent(mContext, PhoneNumberActivity.class);
						// NEW_TASK with CLEAR_TASK discards the current task, so the user cannot
						// navigate back into the signed-out screens.
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						i.putExtra("INTENT_EXTRA_SHOW_ABOUT", false);
						startActivity(i);
						mRemotoOptions.setSignedIn(false);
						RemotoPreferences.getInstance().setUserCredentials(null,null);
					}
					// Stores how many phones the adapter now holds, once the server has accepted
					// the change.
					mRemotoOptions.setRegisteredAuthPhones(phoneViewsAdapter.getCount());
				}
				// Any put result triggers a fresh fetch one second later, while the fragment is
				// visible and still attached. Event 10 is the add sent by sendBroadCastPut.
				if (!isHidden()){
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// The isAdded check stops the delayed fetch from calling getActivity
							// after the fragment has been detached.
							if (isAdded()) sendBroadCastGet();
						}
					}, 1000);
					if(event_type == 10){
						((AuthNumbersActivity)getActivity()).appearPopUpMessage(serverResponseStatus,mResources.getString(R.string.profile_user_added_successfully));
					}
				}

			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		mContext = getActivity();
		this.mRemotoOptions = RemotoOptions.getInstance(mContext);
		this.mResources = mContext.getResources();

	}

	/**
	 * Creates a new dialog only when none is showing, so overlapping requests share one dialog;
	 * any broadcast result hides it.
	 */
	public void showProgressDialog()
	{
		if (progressDialog == null || !progressDialog.isShowing())
		{
			progressDialog = ProgressDialog.show(getActivity(), "", mResources.getString(R.string.charts_load_));
			progressDialog.setCancelable(true);
		}
	}

	public void hideProgressDialog()
	{
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_telephones, container, false);
		countrySpinner = (AppCompatSpinner) v.findViewById(R.id.countrySpinner);
		phoneView = (PrefixedEditText) v.findViewById(R.id.phoneView);
		nextStep = (AppCompatButton) v.findViewById(R.id.nextStep);
		phonesView = (ListView)v.findViewById(R.id.phones_view);
		// The watcher starts with the default mask; updateInterface swaps its pattern once a
		// country is selected.
		textWatcher = new PhoneNumberTextWatcher(phoneView, getDefaultPhoneMask());
		phoneView.addTextChangedListener(textWatcher);

		// Each step null-checks the profile chain, so a missing profile or user is treated as not
		// owner.
		if (mRemotoOptions.getUserProfile() != null
				&& mRemotoOptions.getUserProfile().getUser() != null
				&& mRemotoOptions.getUserProfile().getUser().isOwner()) {

			v.findViewById(R.id.addPhoneLayout).setVisibility(View.VISIBLE);
 			v.findViewById(R.id.phoneNumbersTitle).setVisibility(View.VISIBLE);
			((AuthNumbersActivity)mContext).changeTitle(true);
			isOwner = true;
		}
		else
		{
			v.findViewById(R.id.addPhoneLayout).setVisibility(View.GONE);
			v.findViewById(R.id.phoneNumbersTitle).setVisibility(View.GONE);
			((AuthNumbersActivity)mContext).changeTitle(false);
			isOwner = false;
		}
		countriesList = CountriesList.getDefault();
		countriesList.getUpdateObserver().addWeakListener(countriesUpdateListener);
		
		selectDefaultCountry();
		((Button)v.findViewById(R.id.nextStep)).setText(mResources.getString(R.string.profile_save_phone));
		phoneView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Enables the button once the formatted text is at least as long as the country
				// mask; for a mask like "(###)###-##-##" that is 14 characters. Without a selected
				// country the button stays off.
				if (selectedCountry != null
						&& phoneView.getText().length() >= selectedCountry.getPhoneMask().length()){
					setNextStepEnable(true);
				} else {
					setNextStepEnable(false);
				}
			}
		});
		phoneView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// The keyboard's Done action adds the phone only when the button is enabled,
				// mirroring the click path.
				if (actionId == EditorInfo.IME_ACTION_DONE
						&& nextStep.isEnabled()) {
					addPhone();
					handled = true;
				}
				return handled;
			}
		});
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		currentCountryZipCode = prefs.getString("current_country_zip_code", "none");
		// The SIM lookup runs only when no code was stored; a lookup stores a value even when
		// nothing matched (an empty string), so later visits skip it.
		if (currentCountryZipCode.equals("none"))
			getCountryZipCode();
		initCountriesSpinner();
		setNextStepEnable(false);
		nextStep.setOnClickListener(this);
		// Repeated now that the spinner has its adapter, so setSelection in updateInterface
		// applies to the populated list.
		selectDefaultCountry();
		return v;
	}

	private void initCountriesSpinner() {
		// Rebuilt whenever the country list finishes updating; adapter positions line up with
		// countriesList.getItems(), which onItemSelected relies on.
		countiesAdapter = new ArrayAdapter<>(getContext(),R.layout.spinner_25_item, countriesList.getNames());
		countiesAdapter.setDropDownViewResource(R.layout.spinner_25_item_drop);
		countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				Country item = countriesList.getItems().get(i);
				selectedCountry = item;
				// Selecting a country persists its lowercased code and refreshes prefix, hint and
				// mask.
				prefs.edit().putString("current_country_zip_code", item.getCountryCode().toLowerCase()).apply();
				currentCountryZipCode = item.getCountryCode().toLowerCase();
				updateInterface();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
		countrySpinner.setAdapter(countiesAdapter);

	}

	private void sendBroadCastGet() {
		// The fetch is skipped unless both a stored phone and PIN exist; its result arrives as
		// ACTION_getAccountsInfo.
		if(RemotoPreferences.getInstance().getPhone()!=null
				&& RemotoPreferences.getInstance().getPin()!=null){
			showProgressDialog();
			Intent intentService = new Intent(mContext, InternetIntentService.class);
			intentService.putExtra("extra_name_action", 118);
			getActivity().startService(intentService);
		}
	}


	private void sendBroadCastPut (String phone) {
		Intent intentService = new Intent(mContext, InternetIntentService.class);
		intentService.putExtra("extra_name_action", 119);
		intentService.putExtra("extra_event_type", 10);
		// The phone travels through RemotoOptions.setAccountPhone, not as an intent extra, and is
		// set before the service starts; event 10 marks the request as an add.
		mRemotoOptions.setAccountPhone(new AccountPhone(phone));
		getActivity().startService(intentService);
	}

	private void sendBroadCastRemove (String phone) {
		Intent intentService = new Intent(mContext, InternetIntentService.class);
		intentService.putExtra("extra_name_action", 119);
		// Same request as an add but with event type 11, which the receiver checks for
		// self-removal.
		intentService.putExtra("extra_event_type", 11);
		mRemotoOptions.setAccountPhone(new AccountPhone(phone));
		getActivity().startService(intentService);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ArrayList<String> phones= new ArrayList<>() ;

		// The adapter gets the signed-in phone, this fragment as its OnDataChangedListener, the
		// owner flag and demo status, and stays empty until the first fetch returns.
		phoneViewsAdapter = new PhonesListAdapter(getActivity(), RemotoPreferences.getInstance().getPhone(), AuthNumbersFragment.this, isOwner,mRemotoOptions.isDemoUser());
		phoneViewsAdapter.addPhones(phones);
		phonesView.setAdapter(phoneViewsAdapter);
		sendBroadCastGet();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.nextStep)
		{
			addPhone();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so replies that arrive while paused are not
		// handled by this fragment.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, mGetUserAccountInfoIntentFilter);
		LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, mPutUserAccountInfoIntentFilter);
	}
	@Override
	public void onPause() {
		super.onPause();
		// One unregisterReceiver call drops the receiver from both filters.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void Added(Object data) {
		showProgressDialog();
		sendBroadCastPut((String) data);
		lastAddedPhone = (String) data;
	}

	@Override
	public void Removed(Object data) {
		// Recorded before sending so the receiver can tell whether the signed-in number itself was
		// removed.
		lastRemovedPhone = (String) data;
		showProgressDialog();
		sendBroadCastRemove((String) data);
	}

	private Updatable.OnUpdateListener countriesUpdateListener = new Updatable.OnUpdateListener()
	{
		

	    @Override
	    public void onUpdateStarted(Updatable updatable)
	    {
	    }

	    @Override
	    public void onUpdateFailed(Updatable updatable, int updateResult)
	    {
	    }

	    @Override
	    public void onUpdateComplete(Updatable updatable)
	    {
	    	// Acts only while no country is chosen yet, rebuilding the spinner with the refreshed
	    	// names and applying the default selection.
	    	if(selectedCountry==null){
	    		if (currentCountryZipCode.equals("none")) {
					getCountryZipCode();
				}
				initCountriesSpinner();
	    		selectDefaultCountry();
	    	}
	    }

	};
	
    private void selectDefaultCountry()
    {
        for (Country country : countriesList.getItems())
        {


            // Compares the fixed default code "+971" with each country code, as is or lowercased;
            // the first match is selected and refreshed via update(). If none matches,
            // selectedCountry keeps its previous value.
            if (getDefaultCountry().equals(country.getCountryCode())
					|| "+971".equals(country.getCountryCode().toLowerCase()))
            {
            	selectedCountry = country;
            	selectedCountry.update();
                break;
            }
        }
        updateInterface();
    }
    
    private void updateInterface()
    {
        if (selectedCountry != null)
        {
			countrySpinner.setSelection(countriesList.getPosition(selectedCountry.getId()));
            phoneView.setPrefix(selectedCountry.getCountryCode());
            phoneView.setHint(selectedCountry.getPhoneMask());
            textWatcher.setPattern(selectedCountry.getPhoneMask());
         }
        else
        {
            // With no country the prefix is cleared and the default mask is used for both hint and
            // formatting.
            phoneView.setPrefix("");
            phoneView.setHint(getDefaultPhoneMask());
            textWatcher.setPattern(getDefaultPhoneMask());
        }
    }

	private String getDefaultCountry()
	{
		return "+971";
	}
	
	private String getDefaultPhoneMask()
	{
		return "(###)###-##-##";
	}

	private void setNextStepEnable(boolean isEnable)
	{
		nextStep.setEnabled(isEnable);
		// The background is wrapped so it can be tinted with the enabled or disabled color, then
		// unwrapped and set back on the button.
		Drawable wrapDrawable = DrawableCompat.wrap(nextStep.getBackground());
		if(isEnable)
		{
			DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(mContext,R.color.button_enable));
		}
		else
		{
			DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(mContext,R.color.button_disable));
		}
		nextStep.setBackgroundDrawable(DrawableCompat.unwrap(wrapDrawable));
	}


	private void addPhone() {
		// Demo users get an explanatory dialog instead of an add.
		if (!mRemotoOptions.isDemoUser())
		{
		String mobilePhone;
		if (selectedCountry != null) {
			// The adapter receives the undecorated number when a country is known, the raw text
			// otherwise.
			mobilePhone = selectedCountry.undecoratePhoneNumber(phoneView.getText().toString());
		} else {
			mobilePhone = phoneView.getText().toString();
		}

		// Validity is judged on the formatted text length; on success the phone is added to the
		// list before the server confirms, and the field is cleared.
		if (RemotoOptions.isValidPhone(selectedCountry, phoneView.getText().toString().length())) {
			phoneViewsAdapter.addPhone(mobilePhone);
			phoneView.setText("");
			selectedCountry.update();
		}
		}
		else
		{
			AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(mContext);
			builder.setMessage(R.string.changepswdemo);
			builder.setPositiveButton(R.string.roadassistance_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			builder.show();
		}
	}

	public String getCountryZipCode(){
		String CountryID;
		String CountryZipCode="";

		// Maps the SIM's country ISO to a dialling code via the CountryCodes array, whose entries
		// are split on a comma into code then ISO. A match yields "+" plus the code, otherwise an
		// empty string, and either result is stored in preferences.
		TelephonyManager manager = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		CountryID= manager.getSimCountryIso().toUpperCase();
		String[] rl=this.getResources().getStringArray(R.array.CountryCodes);
		for(String entry:rl){
			String[] code = entry.split(",");
			if(code[1].trim().equals(CountryID.trim())){
				CountryZipCode="+"+code[0];
				break;
			}
		}
		currentCountryZipCode = CountryZipCode;
		prefs.edit().putString("current_country_zip_code", CountryZipCode).apply();
		return CountryZipCode;
	}
}
