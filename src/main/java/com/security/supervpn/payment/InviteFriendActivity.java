/*
 * Shows the user's own referral code, lets them share or copy it, opens the screen for entering a
 * friend's code, and lists the users they invited. onCreate reads the code and any stored referer
 * from the user manager, binds the views, and starts one GET request whose listener is this
 * activity. requestStart shows the spinner. requestSuccess parses the reply into the adapter, and
 * requestFail swaps the empty text for a no-connection message. Clicks on the four wired views all
 * reach onViewClicked, which chooses the action by view id.
 */
package com.security.supervpn.payment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.security.supervpn.R;
import com.security.supervpn.core.AppTracker;
import com.security.supervpn.database.referer.RefererDetail;
import com.security.supervpn.database.referer.RefererObject;
import com.security.supervpn.request.Links;
import com.security.supervpn.request.RequestLink;
import com.security.supervpn.request.RequestListener;
import com.security.supervpn.request.RequestStringGet;
import com.security.supervpn.user.UserManager;
import com.security.supervpn.view.RecyclerViewEmptySupport;

import de.blinkt.openvpn.core.VPNApplication;

import java.util.List;

public class InviteFriendActivity extends AppCompatActivity implements RequestListener {

	@BindView(R.id.invite_friend_send_code)
	Button inviteFriendSendCode;
	@BindView(R.id.invite_friend_list_invited_loading)
	ProgressBar inviteFriendListInvitedLoading;
	@BindView(R.id.invite_friend_list_invited)
	RecyclerViewEmptySupport inviteFriendListInvited;
	@BindView(R.id.invite_friend_list_invited_null)
	TextView inviteFriendListInvitedNull;
	@BindView(R.id.invite_friend_code)
	TextView inviteFriendCode;
	@BindView(R.id.invite_friend_code_layout)
	RelativeLayout inviteFriendCodeLayout;
	@BindView(R.id.invite_friend_enter_code)
	Button inviteFriendEnterCode;
	/**
	 * The user's own referral code, read once in onCreate and used for display, copy and share.
	 */
	private String code;
	private ListInviteFriendAdapter adapter;
	private UserManager userManager;
	/**
	 * Code of the friend who referred this user, if any; it is also handed on when the enter-code
	 * screen is opened.
	 */
	String sreferer;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userManager = VPNApplication.getInstance().getUserManager();
		code = userManager.getUserDetail().getScode();

		setContentView(R.layout.activity_invite_friend);
		// Binding has to come after setContentView and before any bound field below is touched.
		ButterKnife.bind(this);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.drawer_free_vip);

		inviteFriendCode.setText(code);
		sreferer = userManager.getUserDetail().getSreferer();
		// With a stored referer the button shows that code, and all-caps is turned off so the code
		// keeps its own case.
		if (sreferer != null && !sreferer.isEmpty()) {
			inviteFriendEnterCode.setAllCaps(false);
			inviteFriendEnterCode.setText(getString(R.string.button_exist_friend_code, sreferer));
		}

		adapter = new ListInviteFriendAdapter();
		// The adapter starts with null data; the request below supplies the real list.
		adapter.setData(null);
		inviteFriendListInvited.setEmptyView(inviteFriendListInvitedNull);
		inviteFriendListInvited.setAdapter(adapter);

		// The result comes back through the three RequestListener callbacks below, which ignore
		// the tag because this is the only request the activity makes.
		RequestStringGet.newRequest(new RequestLink(Links.getLinkReferer()).buildEncrypt(), false, "list_referer", this).request();
	}

	@Override
	public void requestStart(String tag) {
		// Only the spinner is visible while the request runs.
		inviteFriendListInvitedLoading.setVisibility(View.VISIBLE);
		inviteFriendListInvited.setVisibility(View.GONE);
		inviteFriendListInvitedNull.setVisibility(View.GONE);
	}

	@Override
	public void requestSuccess(String tag, String response) {
		inviteFriendListInvitedLoading.setVisibility(View.GONE);
		inviteFriendListInvited.setVisibility(View.GONE);
		// The empty text is made visible before the data is set, and this file sets no other
		// visibility after this point.
		inviteFriendListInvitedNull.setVisibility(View.VISIBLE);

		Gson gson = new Gson();
		List<RefererDetail> listRefer = null;
		// A body that is not JSON, a null object, or a null or empty data list is logged.
		// listRefer then stays null, the same state as in onCreate.
		try {
			RefererObject object = gson.fromJson(response, RefererObject.class);
			// Only the first element of the outer data array is read, and its inner data list is
			// what the adapter shows.
			listRefer = object.getData().get(0).getData();
		} catch (Exception e) {
			AppTracker.error(this, e);
		}
		adapter.setData(listRefer);
	}

	@Override
	public void requestFail(String tag, VolleyError error) {
		inviteFriendListInvitedLoading.setVisibility(View.GONE);
		inviteFriendListInvited.setVisibility(View.GONE);
		inviteFriendListInvitedNull.setVisibility(View.VISIBLE);
		// The empty view's text is replaced with the no-connection message, and nothing in this
		// activity restores it.
		inviteFriendListInvitedNull.setText(R.string.network_no_connection);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow closes the screen, yet super still runs and its result is returned.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@OnClick({R.id.invite_friend_send_code, R.id.invite_friend_code_layout, R.id.invite_friend_enter_code, R.id.invite_friend_how_invites_work})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.invite_friend_send_code:
				sendCodeToFriend();
				break;
			case R.id.invite_friend_code_layout:
				copyToClipboard(code);
				break;
			case R.id.invite_friend_enter_code:
				goToEnterFriendCode();
				break;
			case R.id.invite_friend_how_invites_work:
				// This id has no bound field; it only gets a click listener.
				startActivity(new Intent(this, HowInvitesWork.class));
				break;
		}
	}

	private void goToEnterFriendCode() {
		Intent intent = new Intent(this, PaymentActivity.class);
		intent.setAction("show_dialog_enter_code");
		// sreferer may be null or empty here, and the extra is passed either way.
		intent.putExtra("tag_sale_code", sreferer);
		startActivity(intent);
	}

	private void copyToClipboard(String code) {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("label", code);
		clipboard.setPrimaryClip(clip);
		Toast.makeText(this, R.string.invite_friend_code_copy, Toast.LENGTH_SHORT).show();
	}

	private void sendCodeToFriend() {
		String linkGG = "http://play.google.com/store/apps/details?id=" + getPackageName();
		// The template is filled with the user's code and a store page address built from this
		// app's package name.
		String invite = getString(R.string.invite_friend_template_invite, code, linkGG);
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, invite);
		sendIntent.setType("text/plain");
		// ACTION_SEND is sent without a chooser, so the system picks or asks for a sharing app.
		startActivity(sendIntent);
	}
}
