/*
 * Dialog-style screen for editing a URL stored under "url" in the "URL" preferences. It is
 * prefilled with the saved value, or with the c_chip_config string when none is saved. Tapping
 * tvDown saves the text and returns it to the caller as the "URL" extra with result code 101.
 */
package com.quavidex.wifiaudio.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;

public class DelDialogActivity extends Activity {
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 该窗口activity无标题

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Touching outside the window does not close it, so tvDown is the only button that closes
		// it.
		this.setFinishOnTouchOutside(false);// 点击窗口外不关闭

		setContentView(R.layout.activity_del_dialog);

		// Mode 0 is MODE_PRIVATE.
		sp = getSharedPreferences("URL", 0);
		edit = sp.edit();
		final EditText mEditText = (EditText) findViewById(R.id.editText1);
		// A missing key and an empty saved string both fall back to the default text.
		if (sp.getString("url", "").equals("")) {
			mEditText.setText(getString(R.string.c_chip_config));
		} else {
			mEditText.setText(sp.getString("url", ""));
		}

		TextView tvDown = (TextView) findViewById(R.id.tvDown);

		tvDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = mEditText.getText().toString();
				Log.e("isEmpty", url);
				Intent intent = new Intent();
				intent.putExtra("URL", url);
				// Even an empty entry is saved, so the default text shows again the next time the
				// dialog opens.
				edit.putString("url", url).commit();
				setResult(101, intent);
				DelDialogActivity.this.finish();
			}
		});
	}
}
