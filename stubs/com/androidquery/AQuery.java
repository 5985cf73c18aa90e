/*
 * Small replacement for the AQuery fork the app was built with (not to be had): finds a view and
 * sets its text, visibility, click listener or image (Picasso), keeps string values in the default
 * SharedPreferences, and sends form requests through android-async-http.
 */
package com.androidquery;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.interfaces.IEncryption;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class AQuery {

    private static final AsyncHttpClient client = new AsyncHttpClient();
    private static IEncryption encryption;

    private final Activity act;
    private View view;
    private Dialog progress;

    /** Only keeps the activity: it may not be attached yet. */
    public AQuery(Activity act) {
        this.act = act;
    }

    public static void setEncryption(IEncryption encryption) {
        AQuery.encryption = encryption;
    }

    public AQuery id(int id) {
        view = act.findViewById(id);
        return this;
    }

    public AQuery id(View view) {
        this.view = view;
        return this;
    }

    public AQuery text(CharSequence text) {
        if (view instanceof TextView) ((TextView) view).setText(text);
        return this;
    }

    public AQuery visibility(int visibility) {
        if (view != null) view.setVisibility(visibility);
        return this;
    }

    public AQuery clicked(View.OnClickListener listener) {
        if (view != null) view.setOnClickListener(listener);
        return this;
    }

    public AQuery image(String url) {
        if (view instanceof ImageView) Picasso.with(act).load(url).into((ImageView) view);
        return this;
    }

    public AQuery image(Bitmap bitmap) {
        if (view instanceof ImageView) ((ImageView) view).setImageBitmap(bitmap);
        return this;
    }

    /** The dialog is shown while the next ajax request runs and dismissed when it ends. */
    public AQuery progress(Dialog dialog) {
        progress = dialog;
        return this;
    }

    /**
     * POSTs params as form fields (GET when params is null). The callback runs on the calling
     * thread's looper with the answer parsed as JSON, or null when there is no parsable answer.
     */
    public <T> void ajax(final String url, Map<String, ?> params, final Class<T> type, final AjaxCallback<T> callback) {
        final Dialog dialog = progress;
        progress = null;
        if (dialog != null) dialog.show();
        final IEncryption enc = encryption != null && encryption.isEncry() ? encryption : null;
        TextHttpResponseHandler handler = new TextHttpResponseHandler("UTF-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String text) {
                done(text);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String text, Throwable error) {
                done(null);
            }

            private void done(String text) {
                if (dialog != null) dialog.dismiss();
                JSONObject json = null;
                if (text != null) {
                    try {
                        json = new JSONObject(enc != null ? enc.parseEncryStr(text) : text);
                    } catch (JSONException e) {
                        // not JSON: the callback gets null
                    }
                }
                callback.callback(url, type.cast(json), new AjaxStatus());
            }
        };
        if (params == null) {
            client.get(act, url, handler);
            return;
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, ?> e : params.entrySet()) {
            if (e.getValue() == null) continue;
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8));
        }
        String form = enc != null ? enc.encryParams(body.toString()) : body.toString();
        client.post(act, url, new ByteArrayEntity(form.getBytes(StandardCharsets.UTF_8)),
                "application/x-www-form-urlencoded", handler);
    }

    public void save(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(act).edit().putString(key, value).apply();
    }

    /** null when nothing is saved under key. */
    public String getString(String key) {
        return PreferenceManager.getDefaultSharedPreferences(act).getString(key, null);
    }
}
