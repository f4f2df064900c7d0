/*
 * Hosts AuthNumbersFragment below a toolbar that shows a back arrow. Leaving by Up or by back sets
 * resume check true and resume type 0 on RemotoOptions before the screen closes. The fragment can
 * call changeTitle to switch the toolbar title between adding a first number and the list of
 * authorization numbers.
 */
package com.prisator.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.prisator.R;
import com.prisator.entity.RemotoOptions;
import com.prisator.fragments.AuthNumbersFragment;
import com.prisator.ui.DrawerArrowDrawable;

public class AuthNumbersActivity extends BaseActivity {
  Toolbar toolbar;
  RemotoOptions remotoOptions;
  Resources mResources;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_auth_numbers);

    remotoOptions = RemotoOptions.getInstance(this);
    mResources = getResources();

    toolbar = (Toolbar) findViewById(R.id.toolbarView);
    toolbar.setTitle(mResources.getString(R.string.profile_add_phone_number));
    toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.dark_text_color));

    DrawerArrowDrawable arrowDrawable = new DrawerArrowDrawable(this);
    arrowDrawable.setColor(R.color.dark_text_color);
    arrowDrawable.setProgress(1);
    toolbar.setNavigationIcon(arrowDrawable);

    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // replace() ensures contentView holds only this one fragment.
    getSupportFragmentManager().beginTransaction()
      .replace(R.id.contentView, new AuthNumbersFragment())
      .commit();

  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {
      // Up uses the same resume flags as onBackPressed, so both exits leave RemotoOptions in the
      // same state.
      case android.R.id.home: {
        remotoOptions.setResumeCheck(true);
        remotoOptions.setResumeType(0);
        finish();
      }
      break;
      default:
        return super.onOptionsItemSelected(item);
    }
    return true;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.auth_number, menu);
    return true;
  }

  @Override
  public void onBackPressed() {

    remotoOptions.setResumeCheck(true);
    remotoOptions.setResumeType(0);
    super.onBackPressed();
  }

  /**
   * true shows the "add phone number" title, which is also the initial title set in onCreate;
   * false shows the title for the list of authorization numbers.
   */
  public void changeTitle(boolean isFirstNumberAdding){
    if (isFirstNumberAdding) {
      toolbar.setTitle(mResources.getString(R.string.profile_add_phone_number));
    }
    else {
      toolbar.setTitle(mResources.getString(R.string.profile_telephone_numbers_for_authorization));
    }
  }

}
