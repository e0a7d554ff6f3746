// Stand-in for the ad SDK's privacy page and privacy dialog: plain text, no network.
// In the dialog, Agree is stored (the dialog no longer shows) and sends -1; Disagree sends -2.
package com.ad.adcoresdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.ad.adcoresdk.tools.SharedPreferencesTools;

public class PrivacyActivity extends Activity {
    private static final String TEXT = "Privacy policy: the ads in this game record requests, shows and clicks.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(TEXT);
        setContentView(text);
    }

    public static void showPrivacyDialog(final Activity activity, final Handler handler) {
        new AlertDialog.Builder(activity)
                .setMessage(TEXT)
                .setCancelable(false)
                .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferencesTools.setIsShowPrivacyDialog(activity, false);
                        handler.sendEmptyMessage(-1);
                    }
                })
                .setNegativeButton("Disagree", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.sendEmptyMessage(-2);
                    }
                })
                .show();
    }
}
