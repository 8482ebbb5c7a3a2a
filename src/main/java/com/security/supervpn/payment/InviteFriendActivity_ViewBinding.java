/*
 * Connects InviteFriendActivity's annotated fields to the views in its layout and wires four click
 * listeners that all forward to onViewClicked. ButterKnife.bind locates this class by the
 * activity's name plus the _ViewBinding suffix, and the activity's package-private fields let it
 * assign them directly. unbind reverses everything and may run only once.
 */
package com.security.supervpn.payment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.security.supervpn.R;
import com.security.supervpn.view.RecyclerViewEmptySupport;

public class InviteFriendActivity_ViewBinding implements Unbinder {
	/**
	 * Kept so unbind can clear its fields; it is null once unbound.
	 */
	private InviteFriendActivity target;
	/**
	 * The clicked views are kept so unbind can detach their listeners.
	 */
	private View viewSendCode;
	private View viewCodeLayout;
	private View viewEnterCode;
	private View viewHowInvitesWork;

	@UiThread
	public InviteFriendActivity_ViewBinding(InviteFriendActivity target) {
		// When built from an activity, the root that is searched is the window's decor view.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public InviteFriendActivity_ViewBinding(final InviteFriendActivity target, View source) {
		this.target = target;

		View view;
		// findRequiredView throws with this description when the id is missing from the layout, so
		// a renamed id fails at bind time rather than at first use.
		view = Utils.findRequiredView(source, R.id.invite_friend_send_code, "field 'inviteFriendSendCode' and method 'onViewClicked'");
		target.inviteFriendSendCode = Utils.castView(view, R.id.invite_friend_send_code, "field 'inviteFriendSendCode'", Button.class);
		viewSendCode = view;
		// DebouncingOnClickListener collapses rapid repeat clicks into one, and each of the four
		// listeners passes the clicked view to onViewClicked, which switches on its id.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		target.inviteFriendListInvitedLoading = Utils.findRequiredViewAsType(source, R.id.invite_friend_list_invited_loading, "field 'inviteFriendListInvitedLoading'", ProgressBar.class);
		target.inviteFriendListInvited = Utils.findRequiredViewAsType(source, R.id.invite_friend_list_invited, "field 'inviteFriendListInvited'", RecyclerViewEmptySupport.class);
		target.inviteFriendListInvitedNull = Utils.findRequiredViewAsType(source, R.id.invite_friend_list_invited_null, "field 'inviteFriendListInvitedNull'", TextView.class);
		target.inviteFriendCode = Utils.findRequiredViewAsType(source, R.id.invite_friend_code, "field 'inviteFriendCode'", TextView.class);
		view = Utils.findRequiredView(source, R.id.invite_friend_code_layout, "field 'inviteFriendCodeLayout' and method 'onViewClicked'");
		target.inviteFriendCodeLayout = Utils.castView(view, R.id.invite_friend_code_layout, "field 'inviteFriendCodeLayout'", RelativeLayout.class);
		viewCodeLayout = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.invite_friend_enter_code, "field 'inviteFriendEnterCode' and method 'onViewClicked'");
		target.inviteFriendEnterCode = Utils.castView(view, R.id.invite_friend_enter_code, "field 'inviteFriendEnterCode'", Button.class);
		viewEnterCode = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		// This view sets no field, only the listener, but it must still exist in the layout.
		view = Utils.findRequiredView(source, R.id.invite_friend_how_invites_work, "method 'onViewClicked'");
		viewHowInvitesWork = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		InviteFriendActivity target = this.target;
		// A second unbind throws instead of running again.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Nulling the fields and listeners drops the references between the views and the
		// activity.
		target.inviteFriendSendCode = null;
		target.inviteFriendListInvitedLoading = null;
		target.inviteFriendListInvited = null;
		target.inviteFriendListInvitedNull = null;
		target.inviteFriendCode = null;
		target.inviteFriendCodeLayout = null;
		target.inviteFriendEnterCode = null;

		viewSendCode.setOnClickListener(null);
		viewSendCode = null;
		viewCodeLayout.setOnClickListener(null);
		viewCodeLayout = null;
		viewEnterCode.setOnClickListener(null);
		viewEnterCode = null;
		viewHowInvitesWork.setOnClickListener(null);
		viewHowInvitesWork = null;
	}
}
