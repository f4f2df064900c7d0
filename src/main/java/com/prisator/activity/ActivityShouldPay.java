/*
 * Shows a pay-or-leave screen and opens a payment page in a WebView. Either the pay button or a
 * launch whose "from" extra is "profile" starts a GetPayInfo task, which posts the stored phone
 * and pin with an MD5 signature to the server. When the result reports success, the task swaps the
 * payment panel for the web panel and loads a payment URL built from the returned user id and
 * amount. When the screen is launched with no extras, onResume starts a Timer whose ticks go
 * through UserUpdateHandler to InternetIntentService. The local broadcast receiver then closes the
 * screen once the cached profile no longer needs payment. onPause stops the timer and the task and
 * unregisters the receiver, so each resume re-registers and builds a fresh Timer.
 */
package com.prisator.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisator.R;
import com.prisator.RemotoBuildConfiguration;
import com.prisator.api.RemotoPreferences;
import com.prisator.dialogs.FeedbackDialog;
import com.prisator.entity.PayInfo;
import com.prisator.entity.RemotoOptions;
import com.prisator.entity.UserProfile;
import com.prisator.server.Method;
import com.prisator.server.RemotoConnector;
import com.prisator.server.Request;
import com.prisator.server.RequestMethod;
import com.prisator.server.Response;
import com.prisator.server.Server;
import com.prisator.service.InternetIntentService;
import com.prisator.service.MixPanelService;
import com.prisator.service.Robocassa;
import com.prisator.util.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ActivityShouldPay extends BaseActivity {
  private WebView webView;

  
  /**
   * These two panels are always switched as a pair, one set VISIBLE and the other GONE, so exactly
   * one of them shows at a time.
   */
  private LinearLayout pnPayment, pnWeb;

  
  private RemotoOptions remotoOptions;
  private Button pay;

  private Handler mUserHandler;
  /**
   * Both values are milliseconds for Timer.schedule: the first profile refresh comes 15 s after
   * resume, then one every 15 s.
   */
  public static final int PERIOD_UPDATE_INFO = 15000;
  public static final int DELAY_UPDATE_INFO = 15000;
  /**
   * Stays null unless onResume ran without extras; a cancelled Timer cannot be rescheduled, so
   * onResume creates a new one each time.
   */
  private Timer mTimer = null;
  private TextView tvAfterPayment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_shouldpay);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarView);
    toolbar.setTitle(getResources().getString(R.string.app_name));
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);

      // Created on the main thread here, so messages that DeviceUpdateTask sends from the Timer
      // thread are handled on the UI thread.
      mUserHandler = new UserUpdateHandler();

      remotoOptions = RemotoOptions.getInstance(this);

      pay = (Button) findViewById(R.id.btnPay);

      TextView questions = (TextView) findViewById(R.id.questions);

      webView = (WebView) findViewById(R.id.webViewPayment);

      // OR-ing the underline bit into the current flags keeps any paint flags the layout already
      // set.
      questions.setPaintFlags(questions.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

      tvAfterPayment = (TextView) findViewById(R.id.tvAfterPayment);

      tvAfterPayment.setVisibility(View.GONE);

      pnPayment = (LinearLayout) findViewById(R.id.payment_panel);
      pnWeb = (LinearLayout) findViewById(R.id.web_panel);


      pnWeb.setVisibility(View.GONE);
      pnPayment.setVisibility(View.VISIBLE);
      questions.setOnClickListener((view) -> {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@mail.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(getResources().getString(R.string.nomoney_payment_question_subject), RemotoPreferences.getInstance().getPhone()));
        startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.app_name)));
      });


      // The "no" default keeps equals() safe when the "from" key is absent; only "profile" skips
      // straight to fetching pay info, and any other extras, or none, hide the Up arrow.
      if (getIntent().getExtras() != null)
        if (getIntent().getExtras().getString("from", "no").equals(
          "profile")) {
          //hide the top panel - automatically go to payment
          pnWeb.setVisibility(View.VISIBLE);
          pnPayment.setVisibility(View.GONE);
          getPayInfo = new GetPayInfo();
          getPayInfo.execute();
        } else
          getSupportActionBar().setDisplayHomeAsUpEnabled(false);
      else
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);


      // A new GetPayInfo is built on every click because an AsyncTask instance can execute only
      // once.
      pay.setOnClickListener((view) -> {
        getPayInfo = new GetPayInfo();
        getPayInfo.execute();
      });


      anim_appear = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.activity_start_pop_up_from_top_edge);
      anim_appear.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
          // Set at the start of the appear animation and cleared only at the end of the disappear
          // animation, so the pop-up methods ignore new requests for a whole show-and-hide cycle.
          isAnimating = true;
        }

        @Override public void onAnimationEnd(Animation animation) {

        }

        @Override public void onAnimationRepeat(Animation animation) {

        }
      });

      anim_disappear = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.activity_start_pop_up_under_top_edge);
      anim_disappear.setAnimationListener(new Animation.AnimationListener() {
        @Override public void onAnimationStart(Animation animation) {

        }

        @Override public void onAnimationRepeat(Animation animation) {

        }

        @Override public void onAnimationEnd(Animation animation) {
          isAnimating = false;
        }
      });

    }
  }


  @Override
  public void onResume() {
    super.onResume();

    IntentFilter myFilters = new IntentFilter();
    // This action string must match the case handled in broadcastReceiver, or profile updates are
    // never acted on.
    myFilters.addAction("com.prisator.service.InternetIntentService.ACTION_getUserProfile");
    LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, myFilters);
    // Polling runs only for launches without extras; a launch from the profile never starts the
    // timer.
    if (getIntent().getExtras() == null) {
      mTimer = new Timer();
      mTimer.schedule(new DeviceUpdateTask(), DELAY_UPDATE_INFO, PERIOD_UPDATE_INFO);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (mTimer != null)
      mTimer.cancel();

    // cancel(true) may interrupt the worker, but doInBackground checks isCancelled() only before
    // it builds the request.
    if (getPayInfo != null) {
      getPayInfo.cancel(true);
    }

    LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
  }

  private void request_getUserProfile() {
    // Without both a stored phone and pin nothing is sent, so the periodic ticks do nothing.
    if (RemotoPreferences.getInstance().getPhone() != null &&
      RemotoPreferences.getInstance().getPin() != null) {
      Intent intentService = new Intent(this, InternetIntentService.class);
      intentService.putExtra("extra_name_action", 104);
      startService(intentService);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.should_pay, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_feedback:
        // The profile is fetched on the io scheduler and the dialog is shown on the main thread;
        // an error is ignored and no dialog appears.
        Disposable disposable = RemotoConnector.getInstance().api().remoto().me()
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(userProfile -> new FeedbackDialog(this, userProfile).show(), error -> {

          });
        register(disposable);
        break;
      case android.R.id.home:
        // Up and the profile-launch back path both set resume check true and resume type 0 before
        // closing.
        remotoOptions.setResumeCheck(true);
        remotoOptions.setResumeType(0);
        finish();
        break;
      default:
        return super.onOptionsItemSelected(item);
    }
    return true;
  }

  @Override
  public void appearSuccessPopUpMessage(final int statusCode) {
    // The pop-up is shown, then after 2500 ms the disappear animation starts and the layout is set
    // to GONE at once.
    if (!isAnimating) {
      LinearLayout llPopUpLayout = (LinearLayout)findViewById(R.id.llPopUpLayout);
      ImageView popUpImage = (ImageView)findViewById(R.id.ivPopUpMessage);
      TextView popUpMessageType = (TextView)findViewById(R.id.tvPopUpMessageType);
      TextView popUpMessageDetail = (TextView)findViewById(R.id.tvPopUpMessageDetail);

      llPopUpLayout.setVisibility(View.VISIBLE);
      llPopUpLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.pop_up_color_success));
      popUpImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.activity_start_pop_up_success));

      // Only status 2010 sets the texts; any other code shows whatever text the views last held.
      if (statusCode == 2010) {
        popUpMessageType.setText(getResources().getString(R.string.alert_thanks));
        popUpMessageDetail.setText(getResources().getString(R.string.alert_feedback_ok));
      }

      llPopUpLayout.startAnimation(anim_appear);
      new Handler().postDelayed(() -> {
        llPopUpLayout.startAnimation(anim_disappear);
        llPopUpLayout.setVisibility(View.GONE);
      }, 2500);
    }
  }

  @Override
  public void appearErrorPopUpMessage(final int statusCode) {
    if (!isAnimating) {
      LinearLayout llPopUpLayout = (LinearLayout)findViewById(R.id.llPopUpLayout);
      ImageView popUpImage = (ImageView)findViewById(R.id.ivPopUpMessage);
      TextView popUpMessageType = (TextView)findViewById(R.id.tvPopUpMessageType);
      TextView PopUpMessageDetail = (TextView)findViewById(R.id.tvPopUpMessageDetail);

      llPopUpLayout.setVisibility(View.VISIBLE);
      llPopUpLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.pop_up_color_error));
      popUpImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.activity_start_pop_up_error));

      // As with the success pop-up, only 2422 fills in the texts.
      if (statusCode == 2422) {
        popUpMessageType.setText(getResources().getString(R.string.alert_feedback_no));
        PopUpMessageDetail.setText(getResources().getString(R.string.alert_feedback_email_duplicate));
      }

      llPopUpLayout.startAnimation(anim_appear);
      new Handler().postDelayed(() -> {
        llPopUpLayout.startAnimation(anim_disappear);
        llPopUpLayout.setVisibility(View.GONE);
      }, 2500);
    }
  }

  @Override
  public void onBackPressed() {

    // From the profile, back closes the screen normally. With extras that are not "profile", back
    // does nothing. With no extras, back first returns from the web panel to the payment panel,
    // and a second press sends the user to the home screen without finishing this activity.
    if (getIntent().getExtras() != null) {
      if (getIntent().getExtras().getString("from", "no").equals(
        "profile")) {
        remotoOptions.setResumeCheck(true);
        remotoOptions.setResumeType(0);
        super.onBackPressed();
      }
    } else {
      if (pnWeb.getVisibility()==View.VISIBLE){
        pnWeb.setVisibility(View.GONE);
        pnPayment.setVisibility(View.VISIBLE);
      }
      else
      {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
      }
    }
  }

  Animation anim_appear;
  Animation anim_disappear;
  boolean isAnimating;


  private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      final String id = intent.getAction();
      Response status = intent.getParcelableExtra("EXTRA_RESPONSE");
      switch (id) {
        case "com.prisator.service.InternetIntentService.ACTION_getUserProfile": {
          UserProfile up = remotoOptions.getUserProfile();
          // A 402 status never closes the screen; otherwise the screen closes only when the cached
          // profile exists and ShouldPay() is false. That profile is read from remotoOptions, not
          // from the broadcast.
          if (status.getStatusCode() != 402) {
            if (up != null && !up.ShouldPay()) {
              finish();
            }
          }
          break;
        }
      }
    }
  };

  /**
   * The latest task is kept so onPause can cancel it.
   */
  GetPayInfo getPayInfo;

  private class GetPayInfo extends AsyncTask<Void, Void, PayInfo> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected void onPostExecute(PayInfo postPayInfo) {
      // Boolean.valueOf turns the success value into a flag, so a missing or non-true value falls
      // through to the error pop-up.
      if (postPayInfo != null && Boolean.valueOf(postPayInfo.getSucces()))
      {
        Log.logLongText("postPayInfo= " + postPayInfo.getUserModel().getCountToPay());
        Log.logLongText("postPayInfo= " + postPayInfo.getUserModel().getId());

        MixPanelService.INSTANCE.trackPaymentOpened();
        pnWeb.setVisibility(View.VISIBLE);
        pnPayment.setVisibility(View.GONE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(false);
        // The client returns false for every URL, so the WebView keeps loading pages itself; the
        // check only updates the panels.
        webView.setWebViewClient(new WebViewClient() {
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A success redirect from the shop means the payment went through
            if (url.contains("REMOTO_SHOP") && (url.contains("SuccessURL"))) {
              // The pay button is hidden after success, so this screen cannot start a second
              // payment.
              pnWeb.setVisibility(View.GONE);
              pnPayment.setVisibility(View.VISIBLE);
              pay.setVisibility(View.GONE);
              tvAfterPayment.setVisibility(View.VISIBLE);

            }
            return false;
          }
        });
        // PrepareUrl builds the payment path from the user id and the amount due, and serverUrl
        // turns it into the full address.
        String url = RemotoBuildConfiguration.serverUrl(new Robocassa(postPayInfo.getUserModel().getId(), postPayInfo.getUserModel().getCountToPay()).PrepareUrl());
        Log.logLongText("postPayInfo url = " + url);
        webView.loadUrl(url);

      }
        else{
        appearErrorPopUpMessage("");
        }
    }


    @Override
    protected PayInfo doInBackground(Void... voids) {
      PayInfo payInfo;
      // A task cancelled before it starts returns null without touching the network.
      if (isCancelled())
        payInfo = null;
      else
        try {
          JSONObject jsonObject = new JSONObject();
          jsonObject.put("DeviceId", RemotoPreferences.getInstance().getPin());
          jsonObject.put("Phone", RemotoPreferences.getInstance().getPhone());
          // The signature is the MD5 of phone, pin and a fixed third part joined with colons in
          // that order; reordering them changes the hash.
          jsonObject.put("Signature", Robocassa.getMd5Hash(String.format("%s:%s:%s", RemotoPreferences.getInstance().getPhone(), RemotoPreferences.getInstance().getPin(), "YOUR_PAY_INFO_SECRET")));
          final Request request = new Request(RequestMethod.POST, Method.PAY_INFO, jsonObject.toString(), true);
          Response response = Server.sendRequest(request);
          // Any failure here (JSON, network or parsing) gives null, which onPostExecute treats
          // like an unsuccessful reply.
          payInfo = response.getResponseObjectOfType(PayInfo.class);
        } catch (Exception e) {

          e.printStackTrace();
          payInfo = null;
        }
return payInfo;
    }
  }

  /**
   * Every message, whatever its content, triggers one profile request.
   */
  class UserUpdateHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      request_getUserProfile();
    }
  }

  class DeviceUpdateTask extends TimerTask {

    @Override
    public void run() {
      // Runs on the Timer thread and only posts a message, so the service is started from the main
      // thread.
      mUserHandler.sendEmptyMessage(0);
    }
  }
}
