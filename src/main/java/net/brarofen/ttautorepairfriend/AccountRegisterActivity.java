package net.brarofen.ttautorepairfriend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import net.brarofen.lib.android.DialogUtil;
import net.brarofen.lib.tantora.engine.core.Account;

/**
 * アカウント登録画面: 登録したアカウントを "account" で返す。
 */
public class AccountRegisterActivity extends Activity {
	private EditText emailText;
	private EditText passwordText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		emailText = new EditText(this);
		emailText.setHint("メールアドレス");
		emailText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		passwordText = new EditText(this);
		passwordText.setHint("パスワード");
		passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		Button btnRegister = new Button(this);
		btnRegister.setText("登録");
		btnRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				register();
			}});
		layout.addView(emailText);
		layout.addView(passwordText);
		layout.addView(btnRegister);
		setContentView(layout);
	}

	private void register() {
		String email = emailText.getText().toString();
		String password = passwordText.getText().toString();
		if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
			DialogUtil.showMessageDialog("メールアドレスとパスワードを入力してください。", null, this);
			return;
		}
		Intent data = new Intent();
		data.putExtra("account", new Account(email, password));
		setResult(RESULT_OK, data);
		finish();
	}
}
