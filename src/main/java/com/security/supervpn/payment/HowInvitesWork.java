/*
 * Shows how_invites_work_text in a TextView built in code, with no layout file.
 */
package com.security.supervpn.payment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.security.supervpn.R;

/**
 * Explains how invites work.
 */
public class HowInvitesWork extends AppCompatActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.invite_friend_how_invites_work);
		TextView text = new TextView(this);
		// 16 dp turned into pixels and truncated: density 2.0 gives 32 px, density 1.5 gives 24
		// px.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		text.setPadding(padding, padding, padding, padding);
		text.setText(R.string.how_invites_work_text);
		setContentView(text);
	}
}
