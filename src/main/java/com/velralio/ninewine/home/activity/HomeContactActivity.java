/*
 * Shows a contact screen: it sets a custom title bar, displays the app version, and sends taps on
 * four rows to the phone dialer, a driver-booking screen or a map screen. The booking row first
 * asks UserUtil.checkUser whether a user is present, and opens LoginActivity when there is none.
 */
package com.velralio.ninewine.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velralio.ninewine.R;
import com.velralio.ninewine.activity.LoginActivity;
import com.velralio.ninewine.util.UserUtil;
import com.velralio.ninewine.util.VersionUtils;
import com.velralio.ninewine.view.TitleBarStyle;

public class HomeContactActivity extends Activity implements View.OnClickListener {
	private UserUtil userUtil;
	private VersionUtils versionUtils;
	private TextView versionTv;
	private RelativeLayout customRl, joinRl, driveRl, addressRl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//自定义标题栏的样式一定要在setContentView前.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_home_contact);
		TitleBarStyle.setStyle(this, View.VISIBLE, "联系我们", null);
		userUtil = new UserUtil(this);
		versionUtils = new VersionUtils();
		initViews();
		setOnClicks();

	}

	public void title_right(View v) {
		
	}

	private void initViews() {
		versionTv = (TextView) findViewById(R.id.home_contact_version_tv);
		customRl = (RelativeLayout) findViewById(R.id.home_contact_custom_rl);
		joinRl = (RelativeLayout) findViewById(R.id.home_contact_join_rl);
		driveRl = (RelativeLayout) findViewById(R.id.home_contact_drive_rl);
		addressRl = (RelativeLayout) findViewById(R.id.home_contact_address_rl);
		// The letter V is put before whatever VersionUtils.getCurrentVersion returns, so a version
		// string of 2.1 is shown as V2.1.
		versionTv.setText("V" + VersionUtils.getCurrentVersion(this));
	}

	private void setOnClicks() {
		customRl.setOnClickListener(this);
		joinRl.setOnClickListener(this);
		driveRl.setOnClickListener(this);
		addressRl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_contact_custom_rl:
			// ACTION_DIAL only opens the dialer with the number filled in, and the user still has
			// to press call, so this screen needs no call permission.
			Uri uri = Uri.parse("tel:0000-0000000");
			Intent it = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(it);
			break;
		case R.id.home_contact_join_rl:
			Uri uri2 = Uri.parse("tel:10000000000");
			Intent it2 = new Intent(Intent.ACTION_DIAL, uri2);
			startActivity(it2);
			break;
		case R.id.home_contact_drive_rl:
			// Booking needs a user, so checkUser chooses between the driver form and the login
			// screen; nothing here resumes the booking once login is done.
			if (userUtil.checkUser()) {
				Intent it3 = new Intent(this,MyDriverActivity.class);
				startActivity(it3);
			}else {
				Intent it3 = new Intent(this,LoginActivity.class);
				startActivity(it3);
			}
			
			break;
		case R.id.home_contact_address_rl:
			Intent it4 = new Intent(this,MapAddressActivity.class);
			startActivity(it4);
			break;
		default:
			break;
		}
	}
	
}
