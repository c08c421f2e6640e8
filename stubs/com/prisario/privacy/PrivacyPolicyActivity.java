// Stand-in for the maker's privacy-policy library (com.prisario.privacy): a screen with the title
// and the policy text from the asset file, built in code.
package com.prisario.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PrivacyPolicyActivity extends Activity {

    // Handed over in memory: the background Drawable does not fit in an Intent.
    private static PrivacyPolicyParams params;

    public static void open(Context context, PrivacyPolicyParams params) {
        PrivacyPolicyActivity.params = params;
        Intent intent = new Intent(context, PrivacyPolicyActivity.class);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After the process was restarted the params are gone.
        if (params == null) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (params.getBackground() != null)
            root.setBackground(params.getBackground());

        TextView titleView = new TextView(this);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        titleView.setPadding(padding, padding, padding, 0);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(params.getTextColor());
        titleView.setText(params.getTitle());
        root.addView(titleView);
        root.addView(PrivacyPolicy.createTextView(this, params),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        if (params.isLightStatusBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            if (params.getBackground() instanceof ColorDrawable)
                getWindow().setStatusBarColor(((ColorDrawable) params.getBackground()).getColor());
        }
    }
}
