// Stand-in for the maker's privacy-policy library (com.prisario.privacy): a consent dialog shown
// until the user agrees once; the agreement is kept in SharedPreferences.
package com.prisario.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PrivacyPolicy {

    private static final String PREFS_NAME = "privacy_policy";
    private static final String KEY_AGREED = "agreed";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean shouldShow(Context context) {
        return !getPreferences(context).getBoolean(KEY_AGREED, false);
    }

    /**
     * Backing out of the dialog closes the activity when finishOnCancel is set. buttonColor is the
     * text colour of the agree button.
     */
    public static void show(final Activity activity, final boolean finishOnCancel, int buttonColor, final PrivacyPolicyCallback callback) {
        PrivacyPolicyConfig config = callback.createConfig();
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(config.getTitle())
                .setView(createTextView(activity, config))
                .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getPreferences(activity).edit().putBoolean(KEY_AGREED, true).apply();
                        callback.onAgreed();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (finishOnCancel)
                            activity.finish();
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        if (config.getBackground() != null)
            dialog.getWindow().setBackgroundDrawable(config.getBackground());
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(buttonColor);
    }

    /**
     * The policy text from the asset file, in a scrolling view.
     */
    static View createTextView(Context context, PrivacyPolicyParams params) {
        TextView textView = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(params.getTextColor());
        textView.setText(readAsset(context, params.getAssetFileName()));
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(textView);
        return scrollView;
    }

    private static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
