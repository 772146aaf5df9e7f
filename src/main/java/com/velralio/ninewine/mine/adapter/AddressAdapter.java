/*
 * Binds a list of addresses to rows that show consignee, phone, address and a default marker, each
 * with edit and delete buttons. The edit button opens MyAddressEditActivity with the address and
 * the title "地址修改". The delete button shows a progress dialog and calls postDatas, which starts a
 * thread that runs deleteAddress to queue a Volley request to the shop API. On a successful Msg
 * reply the address is removed and the rows refresh. Either reply dismisses the dialog, and a
 * failed request also shows a toast. The adapter keeps the caller's list object itself, so
 * removals change that list too.
 */
package com.velralio.ninewine.mine.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velralio.ninewine.R;
import com.velralio.ninewine.entity.Address;
import com.velralio.ninewine.entity.pub.Msg;
import com.velralio.ninewine.mine.activity.MyAddressEditActivity;
import com.velralio.ninewine.util.StringUtil;
import com.velralio.ninewine.util.ToastUtil;
import com.velralio.ninewine.util.VolleyUtil;
import com.velralio.ninewine.view.MyProgressDialog;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class AddressAdapter extends BaseAdapter {
	private List<Address> list;
	private Activity activity;
	private ProgressDialog progress;
	private ToastUtil toastUtil;

	/**
	 * Stores the given list reference, not a copy; a null list makes getCount report zero rows.
	 */
	public AddressAdapter(Activity activity, List<Address> list) {
		this.list = list;
		this.activity = activity;
		progress = new MyProgressDialog(activity);
		toastUtil = new ToastUtil(activity);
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
		// Row ids are positions, so an address's id shifts down by one when an earlier address is
		// removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered; its child views are kept in a
		// ViewHolder set as the view's tag, so reuse skips findViewById.
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(
					R.layout.item_mine_address, null);
			holder = new ViewHolder();
			holder.def_iv = (ImageView) view
					.findViewById(R.id.item_mine_address_default_iv);
			holder.name_tv = (TextView) view
					.findViewById(R.id.item_mine_address_name_tv);
			holder.tel_tv = (TextView) view
					.findViewById(R.id.item_mine_address_tel_tv);
			holder.address_tv = (TextView) view
					.findViewById(R.id.item_mine_address_address_tv);
			holder.modify_iv = (ImageView) view
					.findViewById(R.id.item_mine_address_modify_iv);
			holder.del_iv = (ImageView) view
					.findViewById(R.id.item_mine_address_del_iv);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Address address = list.get(position);
		holder.name_tv.setText(address.getConsignee());
		holder.tel_tv.setText(address.getMobile());
		holder.address_tv.setText(address.getAddress());
		// Only is_default equal to 1 shows the marker; INVISIBLE rather than GONE keeps its space,
		// so rows stay aligned.
		if (address.getIs_default() == 1) {
			holder.def_iv.setVisibility(View.VISIBLE);
		} else {
			holder.def_iv.setVisibility(View.INVISIBLE);
		}

		// Listeners are set again on every bind, replacing those a recycled row had for its
		// earlier position, so a click acts on the position this row now shows.
		holder.modify_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						MyAddressEditActivity.class);
				intent.putExtra("title", "地址修改");
				intent.putExtra("address", list.get(position));
				activity.startActivity(intent);
			}
		});

		holder.del_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progress.show();
				postDatas(position);
			}
		});
		return view;
	}

	/**
	 * getItem returns Object, so this calls remove(Object), not remove(int), dropping the first
	 * element equal to that address, then redraws the rows.
	 */
	public void defRefresh(int position) {
		list.remove(getItem(position));
		notifyDataSetChanged();
	}

	private void postDatas(final int position) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				deleteAddress(position);
				// quitSafely before loop lets loop return once due messages are handled, ending
				// the thread.
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();

	}

	private void deleteAddress(final int position) {
		// The address_id is read from the list when the thread runs, at the position captured when
		// the row was bound.
		String addressDeleteUrl = "http://shop.example/appapi/USERAPI.php?action="
				+ "delete_address" + "&address_id="
				+ list.get(position).getAddress_id();
		Log.i("test", "addressDeleteUrl==" + addressDeleteUrl);
		JsonObjectRequest request = new JsonObjectRequest(
				StringUtil.preUrl(addressDeleteUrl), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject arg0) {
						Type type = new TypeToken<Msg<String>>() {
						}.getType();
						Log.i("test", "addressDeleteJSONObject==" + arg0);
						Gson gson = new Gson();

						Msg<String> msg = gson.fromJson(arg0.toString(), type);
						try {
							if (msg.isSuccess()) {
								// Removes by object in the same way as defRefresh, using the
								// position captured at bind time.
								list.remove(getItem(position));
								AddressAdapter.this.notifyDataSetChanged();
							}
							progress.dismiss();
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (arg0 != null) {
							toastUtil.showToast("地址删除失败,请查看网络是否畅通！");
						}
						progress.dismiss();
					}
				});
		// The tag is this adapter, so only a cancelAll with the adapter as tag would drop this
		// request.
		request.setTag(this);
		VolleyUtil.getQueue(activity).add(request);
	}

	/**
	 * Child views of one address row, created once per inflated row and kept in its tag.
	 */
	public class ViewHolder {
		public ImageView def_iv;
		public TextView name_tv;
		public TextView tel_tv;
		public TextView address_tv;
		public ImageView modify_iv;
		public ImageView del_iv;
	}
}
