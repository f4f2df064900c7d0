package com.prisator.fragments;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.prisator.R;
import com.prisator.helpers.DisposableRegistrator;
import com.prisator.util.Log;
import com.prisator.util.TextViewPlus;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for the app's fragments: keeps the fragment's Rx subscriptions and adds shared toolbar, RTL
 * text, JSON body and loading dialog helpers.
 */
public abstract class BaseFragment extends Fragment implements DisposableRegistrator {
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    ProgressDialog progressDialog;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear() disposes every registered subscription but leaves the container usable, so a
        // later register() still works.
        compositeDisposable.clear();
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
        // Uses clear(), not CompositeDisposable.dispose(), so the fragment can keep registering
        // after this call.
        compositeDisposable.clear();
    }

    /**
     *
     * *********************** WARNING *****************************
     * Могут возникнуть проблемы с RTL локалями.
     * Можно использовать когда не хватает нативного функционала.
     * LayoutDirection, textDirection
     * Unicode:
     * LRM  	U+200E	8206
     * RLM	    U+200F	8207
     * LRE	    U+202A	8234
     * RLE	    U+202B	8235
     * LRO	    U+202D	8237
     * RLO  	U+202E	8238
     * PDF  	U+202C	8236
     * LRI	    U+2066	8294
     * RLI	    U+2067	8295
     * FSI	    U+2068	8296
     * PDI	    U+2069	8297
     *
     * @param text The text to make LTR.
     * @return The RTL text enclosed in LTR indicators.
     */
    public static String makeLtr(String text) {
        if(checkRtl(text)) {
            // Adds the LRM and RLM marks listed above, but only when checkRtl sees a Hebrew or
            // Arabic first character. Null or empty text comes back unchanged.
            return "\u200e" + "\u200f" + text + "\u200e";
        }
        return text;
    }

    public void initToolbar(Toolbar toolbar, boolean isText, String title) {
        initToolbar(toolbar, isText, title, 0);
    }

    public void initToolbar(Toolbar toolbar, boolean isText, String title, int titleIconResId) {
        // The toolbar must contain a TextViewPlus with id Title, or this cast or the calls below
        // fail.
        TextViewPlus toolbarText = (TextViewPlus) toolbar.findViewById(R.id.Title);
        if (isText) {
            toolbarText.setText(title);
            toolbarText.setVisibility(View.VISIBLE);
        } else {
            toolbarText.setVisibility(View.GONE);
        }
    }

    public static boolean checkRtl(String text) {
        if(!TextUtils.isEmpty(text)) {
            char firstChar = text.charAt(0);
            // Only the first char is tested. 0x0590–0x06FF spans the Hebrew and Arabic blocks, so
            // text starting with a digit, space or Latin letter counts as non-RTL.
            return firstChar >= 0x0590 && firstChar <= 0x06FF;
        }
        return false;
    }

    /**
     * Builds a nested JSON string from pairs of slash-separated paths and values.
     */
    public String makePostJSON(Pair... keysValues) {
        String postJSON = "";
        try {

            JSONObject resultJson = new JSONObject();

            for (int i = 0; i < keysValues.length; i++) {
                Pair pair = keysValues[i];
                JSONObject childJSON = new JSONObject();
                Object lastValue = childJSON;
                String key = (String) pair.first;
                String value = String.valueOf(pair.second);
                String[] path = key.split("/");
                // Builds from leaf to root: "a/b" gives {"b":v}, then {"a":{"b":v}}.
                for (int j = path.length - 1; j >= 0; j--) {
                    childJSON = new JSONObject();
                    String pathKey = path[j];
                    childJSON.put(pathKey, j == path.length - 1 ? value : lastValue);
                    lastValue = childJSON;
                }
                // Later pairs are merged in as source, so a path given twice keeps the later
                // value.
                if (i != 0) {
                    resultJson = deepMerge(childJSON, resultJson);
                } else {
                    resultJson = childJSON;
                }
            }
            postJSON = resultJson.toString();

        } catch (JSONException e) {
            Log.logLongText(e.getMessage());
        }
        Log.logLongText("postJSON " + postJSON);
        return postJSON;
    }

    /**
     * Recursively merges JSONObject source into JSONObject target
     * <p>
     * Any conflicts are overridden by key/values of source over target, except
     * when both values are JSONObjects. In such a case,
     * we merge the two JSONObjects.
     * @param source is the overriding JSON
     * @param target is the default/base JSON
     * @return target
     * @throws JSONException Json Processing Exception
     */
    public JSONObject deepMerge(JSONObject source, JSONObject target) throws JSONException {
        for (@SuppressWarnings("unchecked") Iterator<String> iter = source.keys(); iter.hasNext();) {
            final String key = iter.next();
            final Object value = source.get(key);
            if (!target.has(key)) {
                // new value for "key":
                target.put(key, value);
            }
            else {
                // existing value for "key" - recursively deep merge:
                try {
                    if (value instanceof JSONObject) {
                        final JSONObject valueJson = (JSONObject)value;
                        // The nested merge writes straight into target's child object.
                        // getJSONObject throws if that child is not an object.
                        deepMerge(valueJson, target.getJSONObject(key));
                    }
                    else
                        target.put(key, value);
                } catch (JSONException e) {
                    // Reached when target's value is not a JSONObject: source's value replaces it.
                    target.remove(key);
                    target.put(key, value);
                }
            }
        }
        return target;
    }

    public void showLoadDialog() {
        // A new dialog is created only when none is showing, so repeated calls never stack
        // dialogs. Needs an attached activity.
        if(progressDialog == null || !progressDialog.isShowing())
        progressDialog = ProgressDialog.show(getActivity(), "",
                getContext().getResources().getString(R.string.charts_load_));
    }

    public void hideLoadDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
