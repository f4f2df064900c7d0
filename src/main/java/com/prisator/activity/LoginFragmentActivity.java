package com.prisator.activity;

/**
 * Base of the signed-in screens (BaseLoginActivity, StartActivity): the PIN gate, the service
 * status check, the progress dialog, the dialer and the Rx subscriptions all come from
 * VeryBaseActivity.
 */
public abstract class LoginFragmentActivity extends VeryBaseActivity {
}
