/*
 * Tests login and logout through Main and UserLogintwo. loggedOutMain keeps a chosen city but
 * removes the user and the zone properties, and submit fills the login form and presses the
 * button. The tests cover a successful login that stores the user and the zone and then opens the
 * activities tab, a phone number refused before sending, a wrong password, result code "3" forcing
 * a return to login, and a double back press to exit.
 */
package com.mirobex.kuaida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.EditText;

import com.mirobex.kuaida.activity.Main;
import com.mirobex.kuaida.activity.fragment.ActivitiesFragment;
import com.mirobex.kuaida.activity.login.UserLogintwo;
import com.mirobex.kuaida.utils.PublicMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

    /** The city is chosen, nobody is logged in. */
    private static Main loggedOutMain() {
        // loggedIn sets up the city and zone first; the user's id, token and phone are then
        // removed and the zone properties cleared.
        loggedIn();
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().remove("id").remove("token").remove("phone").commit();
        app.getSharedPreferences("mypropertis", Context.MODE_PRIVATE).edit().clear().commit();
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    private static UserLogintwo submit(Intent intent, String phone, String password) {
        UserLogintwo login = Robolectric.buildActivity(UserLogintwo.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.et_login_user)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_pass)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void loginStoresTheUserAndUnlocksTheActivitiesTab() throws Exception {
        Main main = loggedOutMain();
        // While logged out, the activities tab starts the login screen instead of showing the tab.
        main.findViewById(R.id.mainActivitiesLayout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UserLogintwo.class.getName(), intent.getComponent().getClassName());

        final UserLogintwo login = submit(intent, "13800000001", "123456");
        // The login screen finishes only once the server has answered.
        idleUntil(() -> login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        SharedPreferences user = login.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        assertEquals("1", user.getString("id", ""));
        assertEquals("tk13800000001", user.getString("token", ""));
        assertEquals("13800000001", user.getString("phone", ""));
        SharedPreferences zone = login.getSharedPreferences("mypropertis", Context.MODE_PRIVATE);
        // Logging in also stores the user's current zone and its entry URL.
        assertEquals("101", zone.getString("curZid", ""));
        assertEquals("望京花园", zone.getString("curZaddress", ""));
        assertEquals("http://wy.kuaida.example", zone.getString("p_entry", ""));

        main.findViewById(R.id.mainActivitiesLayout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.ll_container)
                instanceof ActivitiesFragment);
        // Once logged in, the tab shows ActivitiesFragment and no activity is started.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aRefusedPhoneIsNotSentAndAWrongPasswordLeavesTheUserLoggedOut() throws Exception {
        loggedOutMain();
        UserLogintwo login = submit(new Intent(), "1380000000", "123456");
        // A 10-digit phone is refused with a toast before any request.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        login = submit(new Intent(), "13800000001", "000000");
        idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the wrong-password toast the screen stays open and the user is still not logged
        // in.
        assertFalse(login.isFinishing());
        assertFalse(PublicMethod.getInstance(login).isLoad());
    }

    @Test
    public void mainExitsOnASecondBackAndResult3LogsOutToLogin() throws Exception {
        loggedIn();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Result "3" logs the user out, clears curZid and starts login for result with request
        // code 88.
        PublicMethod.getInstance(main).analyResult("3", "请重新登录", main);
        assertFalse(PublicMethod.getInstance(main).isLoad());
        assertEquals("", main.getSharedPreferences("mypropertis", Context.MODE_PRIVATE).getString("curZid", ""));
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(UserLogintwo.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(88, login.requestCode);

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the toast; the second finishes Main.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
