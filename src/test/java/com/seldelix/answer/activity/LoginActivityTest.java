package com.seldelix.answer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void emptyNameOrPasswordIsRefusedBeforeAnyRequest() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText name = login.findViewById(R.id.login_account);
		EditText password = login.findViewById(R.id.login_password);

		password.setText("123456");
		login.findViewById(R.id.login_btn_login).performClick();
		assertEquals("用户和密码不能为空", ShadowToast.getTextOfLatestToast());

		name.setText("zhangsan");
		password.setText("");
		ShadowToast.reset();
		login.findViewById(R.id.login_btn_login).performClick();
		assertEquals("用户和密码不能为空", ShadowToast.getTextOfLatestToast());
		// the wait dialog opens only when the login request starts
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
