package com.zendatro.wamachinga;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zendatro.wamachinga.controllers.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start of the app under Robolectric, its host here (run by name, see README): the server
 * stand-in is started, MainActivity is launched as the launcher would, the services it starts are
 * run and every activity it opens is followed; each screen is printed as it comes to the front.
 * With -Dmun.phone and -Dmun.password it then logs in through the login screen and prints the
 * home screen of that member.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @After
    public void stop() throws Exception {
        Host.stopServer();
    }

    @Test
    public void start() throws Exception {
        Host.startServer();
        Activity front = Host.launch(MainActivity.class);
        print(front);
        for (Intent next; (next = shadowOf(front).getNextStartedActivity()) != null; ) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity opened = Host.launch(type, next);
            print(opened);
        }
        String phone = System.getProperty("mun.phone");
        if (phone != null) {
            print(Host.login(phone, System.getProperty("mun.password", "")));
        }
    }

    private static void print(Activity activity) {
        System.out.println("=== screen in front: " + activity.getClass().getSimpleName()
                + " (title: " + activity.getTitle() + ")");
        System.out.println(Host.screenText(activity));
    }
}
