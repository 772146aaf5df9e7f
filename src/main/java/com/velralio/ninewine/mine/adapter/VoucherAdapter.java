/*
 * Shows a list of vouchers, one row each, with the voucher amount, a name built from that amount,
 * and its expiry text.
 */
package com.velralio.ninewine.mine.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velralio.ninewine.R;
import com.velralio.ninewine.entity.Voucher;

import java.util.List;

/**
 * 优惠券
 *
 */
public class VoucherAdapter extends BaseAdapter {
	/**
	 * May be null, and getCount then reports zero rows.
	 */
	private List<Voucher> list;

	private Activity activity;


	public VoucherAdapter(Activity activity, List<Voucher> list) {
		this.list = list;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		ViewHolder viewholder;
		if (view == null) {
			// Inflates only when no recycled row is offered, and stores the holder in the tag for
			// reuse.
			view = LayoutInflater.from(activity).inflate(R.layout.item_mine_voucher, null);
			viewholder = new ViewHolder();
			viewholder.money_tv = (TextView) view.findViewById(R.id.item_mine_voucher_money_tv);
			viewholder.name_tv = (TextView) view.findViewById(R.id.item_mine_voucher_name_tv);
			viewholder.date_tv = (TextView) view.findViewById(R.id.item_mine_voucher_date_tv);
			view.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) view.getTag();
		}
		Voucher voucher = list.get(position);
		// The amount appears twice; e.g. user_money 10 gives "￥10" and "10元优惠券".
		viewholder.money_tv.setText("￥" + voucher.getUser_money());
		viewholder.name_tv.setText(voucher.getUser_money() + "元优惠券");
		viewholder.date_tv.setText("有效期至" + voucher.getChange_time());
		return view;
	}

	public class ViewHolder {
		public TextView money_tv, name_tv, date_tv;

	}

}
