/*
 * Clicks a view after 250 ms: the Timer thread posts performClick to the view, so the click itself
 * runs on the UI thread.
 */
package com.ixnenex.particlesandbox.util;

import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class TestHelper
{

	public static void clickView(View view)
	{
		TimerTask task = new TimerTask()
		{
			@Override
			public void run()
			{
				view.post(view::performClick);
			}
		};

		Timer timer = new Timer();
		timer.schedule(task, 250);
	}

}
