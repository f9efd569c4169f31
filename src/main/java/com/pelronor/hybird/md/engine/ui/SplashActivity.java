/*
 * Entry activity that makes no UI of its own. It puts a LocalWidgetLunchModel into the shared
 * LunchModelContainer, forwards the caller's "paramsWhat" JSON to MobActivity together with the
 * model's type, and finishes at once.
 */
package com.pelronor.hybird.md.engine.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelronor.hybird.md.engine.ui.mob.MobActivity;
import com.pelronor.hybird.md.engine.ui.mob.lunch.LocalWidgetLunchModel;
import com.pelronor.hybird.md.engine.ui.mob.lunch.LunchModelContainer;

/** The launcher: sets the bundled micro-app's launch model and opens MobActivity. */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The model is stored on the process-wide container before MobActivity is started, so it
        // is already in place when that activity opens.
        LunchModelContainer.getInstance().lunchModel = new LocalWidgetLunchModel();
        String params = getIntent().getStringExtra("paramsWhat");
        Intent intent = new Intent(this, MobActivity.class);
        intent.putExtra("LunchModelTypeWhat", LocalWidgetLunchModel.TYPE);
        // A missing extra becomes an empty JSON object, so the receiver always gets parseable
        // text.
        intent.putExtra("paramsWhat", params == null ? "{}" : params);
        startActivity(intent);
        // Finishing here keeps this activity out of the back stack, so Back from the micro-app
        // does not return to it.
        finish();
    }
}
