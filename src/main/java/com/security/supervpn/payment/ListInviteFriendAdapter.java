/*
 * Holds the list that setData gives it and binds each RefererDetail's code and time into an
 * item_invite_friend row.
 */
package com.security.supervpn.payment;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.security.supervpn.R;
import com.security.supervpn.database.referer.RefererDetail;

import java.util.List;

/**
 * One row per friend who entered the user's code: the friend's code and when. A null list shows
 * no rows.
 */
public class ListInviteFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private List<RefererDetail> data;

	public void setData(List<RefererDetail> data) {
		this.data = data;
		// The whole list is replaced, so every row is redrawn.
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invite_friend, parent, false);
		// RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the row; its
		// views are looked up again on each bind.
		return new RecyclerView.ViewHolder(view) {
		};
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		((TextView) holder.itemView.findViewById(R.id.item_invite_friend_code)).setText(data.get(position).getCode());
		((TextView) holder.itemView.findViewById(R.id.item_invite_friend_time)).setText(data.get(position).getTime());
	}

	@Override
	public int getItemCount() {
		// Counting a null list as zero keeps onBindViewHolder from ever reading data before
		// setData.
		return data == null ? 0 : data.size();
	}
}
