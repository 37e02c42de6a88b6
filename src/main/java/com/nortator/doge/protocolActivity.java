/*
 * Shows two agreement checkboxes whose states persist in the private "checkBox_isChecked"
 * preferences. Each toggle writes its flag, reapplies the close button's state from preferences
 * and shows a dated toast; closing moves on to LoginTypeActivity only when both stored flags are
 * true. The back key is a two-press exit that clears both flags and ends the process.
 */
package com.nortator.doge;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.altalin.cocores.googleplay.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class protocolActivity extends Doge {
	private long exitTime = 0;
	SharedPreferences sp ;
	Button close_btn;
	boolean p_isChecked;
	boolean s_isChecked;
	boolean person_isChecked;
	boolean service_isChecked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);

		sp = this.getSharedPreferences("checkBox_isChecked", Activity.MODE_PRIVATE);
		person_isChecked = sp.getBoolean("person_isChecked",false);
		service_isChecked = sp.getBoolean("service_isChecked",false);
		Log.e("protocolActivity",person_isChecked+" 1");
		Log.e("protocolActivity",service_isChecked+" 1");
		Log.e("protocolActivity",p_isChecked+" 1");
		Log.e("protocolActivity",s_isChecked+" 1");

		CheckBox person_xieyi_btn = (CheckBox) findViewById(R.id.person_xieyi_btn);
		// The stored state is set before the listener is attached, so restoring it does not
		// rewrite preferences or show a toast.
		person_xieyi_btn.setChecked(person_isChecked);
		person_xieyi_btn.setOnCheckedChangeListener(cl);
		CheckBox service_xieyi_btn = (CheckBox) findViewById(R.id.service_xieyi_btn);
		service_xieyi_btn.setChecked(service_isChecked);
		service_xieyi_btn.setOnCheckedChangeListener(cl);
		close_btn = (Button) findViewById(R.id.close_btn);
		btn_setClickable(close_btn);

		close_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});
	}


	/**
	 * Shared by both checkboxes and told apart by view id; as a field initializer it exists before
	 * onCreate attaches it.
	 */
	private CompoundButton.OnCheckedChangeListener cl = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			switch (buttonView.getId()) {
				case R.id.person_xieyi_btn:
					p_isChecked = isChecked;
					sp = getSharedPreferences("checkBox_isChecked", Activity.MODE_PRIVATE);

					// The flag is written before the button update below, because btn_setClickable
					// reads its state back from preferences rather than from the checkbox.
					SharedPreferences.Editor edit = sp.edit();
					edit.putBoolean("person_isChecked", isChecked);
					edit.commit();

					Log.e("protocolActivity",isChecked+" isChecked1");

					btn_setClickable(close_btn);

					if(isChecked){
						Toast.makeText(protocolActivity.this,
								"["+getString(com.naver.glink.android.sdk.R.string.app_name)+"]"+getDate()+getString(R.string.person_toast_agree),Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(protocolActivity.this,
								"["+getString(com.naver.glink.android.sdk.R.string.app_name)+"]"+getDate()+getString(R.string.person_toast_reject),Toast.LENGTH_SHORT).show();
					}

					break;

				case R.id.service_xieyi_btn:
					s_isChecked = isChecked;
					sp = getSharedPreferences("checkBox_isChecked", Activity.MODE_PRIVATE);

					SharedPreferences.Editor edit2 = sp.edit();
					edit2.putBoolean("service_isChecked", isChecked);
					edit2.commit();

					Log.e("protocolActivity",isChecked+" isChecked2");

					btn_setClickable(close_btn);

					if(isChecked){
						Toast.makeText(protocolActivity.this,
								"["+getString(com.naver.glink.android.sdk.R.string.app_name)+"]"+getDate()+getString(R.string.service_toast_agree),Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(protocolActivity.this,
								"["+getString(com.naver.glink.android.sdk.R.string.app_name)+"]"+getDate()+getString(R.string.service_toast_reject),Toast.LENGTH_SHORT).show();
					}

					break;
			}
		}
	};

	/**
	 * Rereads both stored flags; with either false it does nothing, otherwise it opens
	 * LoginTypeActivity and finishes so back does not return here.
	 */
	private void closeActivity(){
		sp = this.getSharedPreferences("checkBox_isChecked", Activity.MODE_PRIVATE);
		person_isChecked = sp.getBoolean("person_isChecked",false);
		service_isChecked = sp.getBoolean("service_isChecked",false);

		if(person_isChecked&&service_isChecked){
			Intent intent =new Intent(this, LoginTypeActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private String getDate(){
		// Four-digit year and two-digit month and day joined by the pattern's literals, with a
		// trailing space before the toast message.
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy년MM월dd일 ");
		Date    curDate =    new Date(System.currentTimeMillis());//获取当前时间
		String dateStr=formatter.format(curDate);
		return dateStr;
	}

	/**
	 * Example: person true and service false gives the disabled drawable and clickable false; only
	 * both true enables it.
	 */
	private void btn_setClickable(Button btn){
		sp = this.getSharedPreferences("checkBox_isChecked", Activity.MODE_PRIVATE);
		person_isChecked = sp.getBoolean("person_isChecked",false);
		service_isChecked = sp.getBoolean("service_isChecked",false);
		if(person_isChecked&&service_isChecked){
			btn.setBackground(getDrawable(R.drawable.selector));
			btn.setClickable(true);
		}else {
			btn.setBackground(getDrawable(R.drawable.xieyi_anniu_jinyong));
			btn.setClickable(false);
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key's down action goes to exit; returning false without calling super
		// skips the superclass handling of that key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void exit() {
		// exitTime starts at 0, so the first press shows the tip; presses 1500 ms apart then exit,
		// while 2500 ms apart only show the tip again and restart the window.
		if ((System.currentTimeMillis() - exitTime) > 2000) {  //System.currentTimeMillis()无论何时调用，肯定大于2000
			Toast.makeText(getApplicationContext(), R.string.close_tip, Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			// Both agreements are cleared before exiting, so the next launch shows the boxes
			// unchecked and the close button disabled.
			sp = this.getSharedPreferences("checkBox_isChecked", Activity.MODE_PRIVATE);

			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean("person_isChecked", false);
			edit.putBoolean("service_isChecked", false);
			edit.commit();

			this.finish();
			System.exit(0);
		}
	}
}
