package com.obderio;

import static com.obderio.AccountTest.follow;
import static com.obderio.AccountTest.fromLauncher;
import static com.obderio.AccountTest.setDeviceId;
import static com.obderio.AccountTest.type;
import static com.obderio.AccountTest.waitStarted;
import static com.obderio.AccountTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obderio.activity.AboutActivity;
import com.obderio.activity.AboutDescActivity;
import com.obderio.activity.AboutLoveActivity;
import com.obderio.activity.Account_securityActivity;
import com.obderio.activity.ActivationActivity;
import com.obderio.activity.AlterPwdActivity;
import com.obderio.activity.FeedbackActivity;
import com.obderio.activity.FindPasswordActivity;
import com.obderio.activity.HomeMainActivity;
import com.obderio.activity.LaucherActivity;
import com.obderio.activity.LoginActivity;
import com.obderio.activity.RemindActivity;
import com.obderio.activity.ReplaceMobileActivity;
import com.obderio.activity.Set_passwordActivity;
import com.obderio.activity.UpgradeActivity;
import com.obderio.application.MyApplication;
import com.obderio.db.SQLiteDBHelperManager;
import com.obderio.util.LocalFileUtil;
import com.obderio.util.UserProfileUtil;
import com.umeng.fb.FeedbackAgent;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestCase {

	static String signIn(String password, String device) throws Exception {
		return api("users/sign_in", null, "mobile", "13800000001", "password", password, "device_id", device)
				.getString("code");
	}

	@Test
	public void forgottenPasswordIsResetWithSmsCode() throws Exception {
		register("13800000001", "oldpass", "dev-1");
		Activity login = fromLauncher(R.id.Land);
		login.findViewById(R.id.Forget_password).performClick();
		Activity find = follow(login);
		assertTrue(find instanceof FindPasswordActivity);
		type(find, R.id.phome_number, "13800000001");
		find.findViewById(R.id.What_next).performClick();
		Intent setIntent = waitStarted(find);
		Activity set = Robolectric.buildActivity(Set_passwordActivity.class, setIntent).setup().get();
		type(set, R.id.phone_Verifycode, server.lastSmsCode("13800000001"));
		type(set, R.id.input_pwd, "newpass1");
		type(set, R.id.again_inputpwd, "newpass2");
		set.findViewById(R.id.login).performClick();
		assertEquals("两次输入的密码不一致!", ShadowToast.getTextOfLatestToast());
		type(set, R.id.again_inputpwd, "newpass1");
		set.findViewById(R.id.login).performClick();
		assertEquals(LoginActivity.class.getName(), waitStarted(set).getComponent().getClassName());
		assertEquals("密码设置成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("10000", signIn("newpass1", "dev-1"));
		assertEquals("20803", signIn("oldpass", "dev-1"));
	}

	@Test
	public void changePasswordFromAccountSecurity() throws Exception {
		saveLogin("13800000001", register("13800000001", "oldpass", "dev-1"));
		Activity security = Robolectric.buildActivity(Account_securityActivity.class).setup().get();
		security.findViewById(R.id.rl_edit_password).performClick();
		Activity alter = follow(security);
		assertTrue(alter instanceof AlterPwdActivity);
		type(alter, R.id.current_pwd, "wrongpw");
		type(alter, R.id.new_pwd, "newpass1");
		type(alter, R.id.new_pwd_again, "newpass1");
		alter.findViewById(R.id.submit_alterpwd).performClick();
		waitToast("原密码错误");
		assertFalse(alter.isFinishing());
		type(alter, R.id.current_pwd, "oldpass");
		alter.findViewById(R.id.submit_alterpwd).performClick();
		waitToast("密码修改成功");
		assertTrue(alter.isFinishing());
		assertEquals("10000", signIn("newpass1", "dev-1"));
		assertEquals("20803", signIn("oldpass", "dev-1"));
	}

	@Test
	public void logOutForgetsTokenAndShowsButtons() throws Exception {
		String token = register("13800000001", "secret1", "dev-1");
		saveLogin("13800000001", token);
		Activity security = Robolectric.buildActivity(Account_securityActivity.class).setup().get();
		security.findViewById(R.id.rl_realease).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.exit_bt).performClick();
		Intent back = waitStarted(security);
		assertEquals("logOff", back.getStringExtra("flag"));
		assertEquals("20001", api("users/profile", token).getString("code"));
		assertTrue(JPushInterface.isPushStopped(security));
		assertEquals("", LocalFileUtil.getInstance().setContext(security).readTokenFromLocalFile());
		Activity launcher = Robolectric.buildActivity(LaucherActivity.class, back).setup().get();
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.ll_laucher).getVisibility());
		assertTrue(fromLauncher(R.id.Land) instanceof LoginActivity);
	}

	@Test
	public void replaceDeviceBindsItAndUploadsPhoneBook() throws Exception {
		saveLogin("13800000001", register("13800000001", "secret1", "dev-1"));
		setDeviceId("dev-2");
		AccountTest.PhoneBook.rows = new String[][] { { "小红", "13800000005" } };
		Robolectric.setupContentProvider(AccountTest.PhoneBook.class, ContactsContract.AUTHORITY);
		Activity replace = Robolectric.buildActivity(ReplaceMobileActivity.class).setup().get();
		replace.findViewById(R.id.yes_button).performClick();
		assertEquals(HomeMainActivity.class.getName(), waitStarted(replace).getComponent().getClassName());
		assertEquals("10000", signIn("secret1", "dev-2"));
		waitFor(() -> api("friends/list", MyApplication.token).getJSONArray("result").toString().contains("小红"));
	}

	@Test
	public void aboutChecksUpdateAndOpensFeedbackAndText() throws Exception {
		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertTrue(String.join(",", visibleTexts(about)).contains("版本"));
		about.findViewById(R.id.rl_checkUpdate).performClick();
		waitToast("当前已是最新版本!");
		int before = FeedbackAgent.startRequests;
		about.findViewById(R.id.rl_feedback).performClick();
		assertEquals(before + 1, FeedbackAgent.startRequests);
		about.findViewById(R.id.rl_about).performClick();
		Activity desc = follow(about);
		assertTrue(desc instanceof AboutDescActivity);
		desc.findViewById(R.id.back).performClick();
		assertTrue(desc.isFinishing());
	}

	@Test
	public void aboutLoveGoesToFriends() throws Exception {
		MyApplication.isChangeToFriend = false;
		Activity love = Robolectric.buildActivity(AboutLoveActivity.class).setup().get();
		love.findViewById(R.id.action_love).performClick();
		assertEquals(HomeMainActivity.class.getName(),
				shadowOf(love).getNextStartedActivity().getComponent().getClassName());
		assertTrue(MyApplication.isChangeToFriend);
	}

	@Test
	public void feedbackEnablesSendAndAsksBeforeLeaving() throws Exception {
		Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		assertFalse(feedback.findViewById(R.id.set_up).isClickable());
		type(feedback, R.id.protection, "很好用");
		assertTrue(feedback.findViewById(R.id.set_up).isClickable());
		feedback.findViewById(R.id.back).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void upgradeShowsEachLevel() throws Exception {
		int[] pictures = { R.drawable.grade_50, R.drawable.grade_100, R.drawable.grade_200, R.drawable.grade_500 };
		String[] levels = { "白银用户", "金牌用户", "钻石用户", "皇冠用户" };
		for (int i = 0; i < 4; i++) {
			Activity up = Robolectric.buildActivity(UpgradeActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), UpgradeActivity.class).putExtra("msgType", i))
					.setup().get();
			assertEquals(pictures[i],
					shadowOf(up.findViewById(R.id.iv_image).getBackground()).getCreatedFromResId());
			assertTrue(((TextView) up.findViewById(R.id.Requirement)).getText().toString().contains(levels[i]));
			if (i == 3) {
				up.findViewById(R.id.Immediately).performClick();
				assertEquals(ActivationActivity.class.getName(),
						shadowOf(up).getNextStartedActivity().getComponent().getClassName());
			}
		}
	}

	@Test
	public void remindersAreStoredAndShownAgain() throws Exception {
		saveLogin("13800000001", "t");
		UserProfileUtil.getInstance().initUserConfig();
		Activity remind = Robolectric.buildActivity(RemindActivity.class).setup().get();
		assertTrue(((CheckBox) remind.findViewById(R.id.checkbox1)).isChecked());
		remind.findViewById(R.id.checkbox1).performClick(); // sound off
		remind.findViewById(R.id.checkbox3).performClick(); // night quiet on
		remind.findViewById(R.id.checkbox4).performClick(); // outside the circle off
		remind.findViewById(R.id.checkboxReceiveMsg).performClick(); // messages off
		assertEquals(View.GONE, remind.findViewById(R.id.Sound).getVisibility());

		MyApplication.userConfigBean = null;
		UserProfileUtil.getInstance().initUserConfig();
		Activity again = Robolectric.buildActivity(RemindActivity.class).setup().get();
		assertFalse(((CheckBox) again.findViewById(R.id.checkboxReceiveMsg)).isChecked());
		assertEquals(View.GONE, again.findViewById(R.id.Vibration).getVisibility());
		assertTrue(((CheckBox) again.findViewById(R.id.checkbox3)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.checkbox4)).isChecked());
		again.findViewById(R.id.checkboxReceiveMsg).performClick();
		assertTrue(((CheckBox) again.findViewById(R.id.checkbox2)).isChecked()); // shake kept on while messages were off
		Cursor row = SQLiteDBHelperManager.getInstance(again).queryWithSql(
				"select isReceiveMsg,isOpenSound,isOpenShake,isOpenNightDisturb,isReceiveMsgCircleOut from UserConfig",
				null);
		assertTrue(row.moveToFirst());
		assertEquals("1,0,1,1,0", row.getInt(0) + "," + row.getInt(1) + "," + row.getInt(2) + "," + row.getInt(3)
				+ "," + row.getInt(4));
		row.close();
	}
}
