/*
 * Shows a place as text: its name in the title bar, then its address, its coordinates and an
 * optional receiver line in fl_content of the plain layout. The static starters pack all of this
 * into the intent extras that onCreate reads back.
 */
package com.cyratix.taoguo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyratix.taoguo.R;

/** Stand-in for the map page (a map SDK is not rebuilt here): it shows the place it is given as text. */
public class MapShowLocationActivity extends BaseActivity {

    /**
     * Without receiver data, both receiver extras are null, so onCreate leaves out the receiver
     * line.
     */
    public static void startMapPage(Context context, double lat, double lng, String name, String address) {
        startMapPage(context, lat, lng, name, address, null, null);
    }

    public static void startMapPage(Context context, double lat, double lng, String name, String address,
                                    String receiverName, String receiverPhone) {
        // The extra names here must match the ones onCreate reads.
        Intent intent = new Intent(context, MapShowLocationActivity.class);
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        intent.putExtra("name", name);
        intent.putExtra("address", address);
        intent.putExtra("receiver_name", receiverName);
        intent.putExtra("receiver_phone", receiverPhone);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        Intent intent = getIntent();
        // The place name becomes the screen title.
        initTitleBar(intent.getStringExtra("name"));
        StringBuilder text = new StringBuilder();
        text.append(intent.getStringExtra("address"));
        // A missing coordinate shows as 0.0, so a point at 30.5, 120.1 shows as "30.5, 120.1".
        text.append("\n").append(intent.getDoubleExtra("lat", 0)).append(", ").append(intent.getDoubleExtra("lng", 0));
        // The receiver line is shown only when the name is non-empty; the phone follows the name
        // as given.
        if (!TextUtils.isEmpty(intent.getStringExtra("receiver_name"))) {
            text.append("\n").append(intent.getStringExtra("receiver_name")).append(" ").append(intent.getStringExtra("receiver_phone"));
        }
        // The text view is built in code and added to the layout's fl_content container.
        TextView textView = new TextView(this);
        textView.setText(text);
        ((FrameLayout) findViewById(R.id.fl_content)).addView(textView);
    }
}
