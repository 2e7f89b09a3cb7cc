package cn.com.lansatro.marketing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.com.lansatro.marketing.main.activity.StartActivity;
import cn.com.lansatro.marketing.stub.PlatformServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): the stub platform server up, the launcher run in Robolectric, and the
 * screen it reaches printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		PlatformServer.start();
		Activity launcher = Robolectric.buildActivity(StartActivity.class).setup().get();
		System.out.println(TestSupport.screen(launcher));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		System.out.println(TestSupport.screen(TestSupport.next(launcher)));
	}
}
