package com.braretec.calcettomanager.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.utils.SharedPrefUtilities;

/**
 * The intro shown on the very first start; its button hides it for good and opens the home.
 */
public class SliderActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slider);
        findViewById(R.id.btnSliderStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SharedPrefUtilities(SliderActivity.this).nascondiNovita(SharedPrefUtilities.NOVITA_START);
                finish();
                startActivity(new Intent(SliderActivity.this, HomeActivity.class));
            }
        });
    }
}
