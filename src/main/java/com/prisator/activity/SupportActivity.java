/*
 * Shows a list of countries fetched from the server and, when the user taps one, looks up that
 * country's support phone and opens the dialer with it. onCreate sets up the toolbar, the reload
 * view and the list, then calls update to load the countries. On success, draw gives the list an
 * adapter whose click callback leads to selectCountry. Both requests run on the io scheduler and
 * deliver on the main thread. Each shows the progress dialog until it finishes and is registered,
 * so the base class clears it in onDestroy.
 */
package com.prisator.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.prisator.R;
import com.prisator.RemotoBuildConfiguration;
import com.prisator.adapters.SupportPhonesAdapter;
import com.prisator.api.model.Country;
import com.prisator.api.server.Remoto;
import com.prisator.service.MixPanelService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Locale;

import retrofit2.HttpException;

public class SupportActivity extends BaseActivity {

	private RecyclerView list;
	private View reload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_support);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarView);
		toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.dark_text_color));
		toolbar.setTitle(getResources().getString(R.string.login_phone_select_country));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		reload = findViewById(R.id.reload);
		// Retrying goes through the same update path, so a failed load can be repeated without
		// recreating the screen.
		reload.setOnClickListener(view -> update());
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
		list = (RecyclerView) findViewById(R.id.list);
		list.setLayoutManager(mLayoutManager);
		list.setItemAnimator(new DefaultItemAnimator());
		// The first load starts only after list and reload are assigned, because both callbacks of
		// update touch them.
		update();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
			// Up navigation closes this screen and leaves result false; every other item is passed
			// to the superclass.
			case android.R.id.home: {
				finish();
				break;
			}

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	private void update() {
		dialogs.showProgress();
		// A new client is built for each request with the current default locale string, so a
		// locale change between loads is picked up.
		Disposable disposable = new Remoto.Builder(Locale.getDefault().toString(),
				"YOUR_API_KEY", false).apiRemoto(RemotoBuildConfiguration.serverUrl("https://api.service.example/")).build()
				.remoto()
				.countries()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(countries -> {
					reload.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);
					dialogs.dismiss();
					draw(countries);
				}, throwable -> {
					dialogs.dismiss();
					reload.setVisibility(View.VISIBLE);
					list.setVisibility(View.GONE);
					appearErrorPopUpMessage(getString(R.string.error_countries_obtain));
				});
		register(disposable);
	}

	private void draw(List<Country> data) {
		// Each successful load creates a new adapter that replaces any earlier one, so a reload
		// shows only the latest list.
		SupportPhonesAdapter adapter = new SupportPhonesAdapter(data, (country) -> {
			selectCountry(country);
		});

		list.setAdapter(adapter);
	}

	final void selectCountry(Country country) {
		// A null country or one without a code is ignored before any progress is shown, so no
		// request goes out with an empty code.
		if (country == null || TextUtils.isEmpty(country.getCountryCode())) {
			return;
		}
		dialogs.showProgress();

		Disposable disposable = new Remoto.Builder(Locale.getDefault().toString(),
				"YOUR_API_KEY", false).apiRemoto(RemotoBuildConfiguration.serverUrl("https://api.service.example/")).build()
				.remoto()
				.phoneSupport(country.getCountryCode())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(phone -> {
					dialogs.dismiss();
					// An empty phone is not dialed; it is only reported to analytics, with
					// tracking switched on first.
					if (!TextUtils.isEmpty(phone)) {
						call(phone);
					} else {
						MixPanelService.INSTANCE.ShouldTrack(true);
						MixPanelService.INSTANCE.trackSupportPhoneEmpty();
					}
				}, error -> {
					dialogs.dismiss();
					appearErrorPopUpMessage(getString(R.string.error_support_phone_obtain));
					// The error pop-up appears for every failure, but only an HTTP 404 is also
					// tracked as a missing support phone.
					if (error instanceof HttpException && ((HttpException)error).code() == HttpURLConnection.HTTP_NOT_FOUND){
						MixPanelService.INSTANCE.ShouldTrack(true);
						MixPanelService.INSTANCE.trackSupportPhoneNotFound();
					}
				});

		register(disposable);
	}

}
