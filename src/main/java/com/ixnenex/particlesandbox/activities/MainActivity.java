package com.ixnenex.particlesandbox.activities;

import android.os.Bundle;

import com.ixnenex.particlesandbox.R;
import com.ixnenex.particlesandbox.engine.activities.EngineActivity;
import com.ixnenex.particlesandbox.windows.BootWindowFragment;

public class MainActivity extends EngineActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_main);

		// Only on a first start; after recreation the fragment manager has already restored the
		// previous window fragment.
		if (getSupportFragmentManager().getFragments().isEmpty())
			setWindowFragment(new BootWindowFragment());
    }
}
