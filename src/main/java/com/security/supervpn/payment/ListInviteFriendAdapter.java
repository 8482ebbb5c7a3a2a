package com.security.supervpn.payment;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.security.supervpn.R;
import com.security.supervpn.database.referer.RefererDetail;

import java.util.Collections;
import java.util.List;

/**
 * One row per friend who entered the user's code: the friend's code and when.
 */
public class ListInviteFriendAdapter extends RecyclerView.Adapter<ListInviteFriendAdapter.ViewHolder> {
	private List<RefererDetail> data = Collections.emptyList();

	/**
	 * A null list shows no rows.
	 */
	public void setData(List<RefererDetail> data) {
		this.data = data == null ? Collections.<RefererDetail>emptyList() : data;
		notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invite_friend, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		RefererDetail detail = data.get(position);
		holder.code.setText(detail.getCode());
		holder.time.setText(detail.getTime());
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		final TextView code;
		final TextView time;

		ViewHolder(View view) {
			super(view);
			code = view.findViewById(R.id.item_invite_friend_code);
			time = view.findViewById(R.id.item_invite_friend_time);
		}
	}
}
