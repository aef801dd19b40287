/*
 * Shows a list of items parsed from a JSON array and reports the chosen item's method string to a
 * listener. The static showSelectView parses the array into the static payMethods list, stores the
 * listener in a static field, then starts the activity; the activity and its adapter read those
 * statics, so showSelectView has to run before the activity is created. The first item starts
 * checked, and tapping a row moves the check mark. OK finishes the page and calls onSelect with
 * the current item's method; the back icon and the system back key finish it and call onCancel.
 */
package com.zentenix.sdk.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentenix.sdk.app.ApplicationHolder;
import com.zentenix.sdk.common.activity.AndroidBug5497Workaround;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGItemMethod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UGSelectItemActivity extends Activity {

	private ListView listView;
	private String title;
	/**
	 * Position of the checked row; getView compares each row's position with it to pick the
	 * checked or unchecked icon.
	 */
	private int checkItemIndex;
	/**
	 * The item whose method string the OK button passes to onSelect.
	 */
	private UGItemMethod currPayMethod;
	private SelectItemListAdapter listAdapter;

	public static interface IShowSelectViewListener {
		void onSelect(String method);
		void onCancel();
	}

	/**
	 * Static, so it is shared by every instance and replaced by each showSelectView call.
	 */
	public static List<UGItemMethod> payMethods;

	public static IShowSelectViewListener showSelectViewListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getResourceID(this, "R.layout.ug_select_item_view"));
		this.title = this.getIntent().getStringExtra("title");

		initView();
		initTitle();
		AndroidBug5497Workaround.assistActivity(UGSelectItemActivity.this);
	}

	private void initView() {
		listView = (ListView) ResourceUtils.getView(UGSelectItemActivity.this,"R.id.ug_select_item_list");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows map straight to list indexes, since getItem indexes payMethods and
				// getItemId returns the position.
				UGItemMethod  minfo = payMethods.get(position);
				refreshCurrPayMethod(minfo);
				checkItemIndex = position;
				// Redrawing the rows moves the check icon to the newly tapped position.
				listAdapter.notifyDataSetChanged();
			}
		});

		checkItemIndex = 0;
		// The list is not empty here: showSelectView returns before starting the page when parsing
		// yields null, which covers a null or empty array.
		currPayMethod = payMethods.get(0);
		listAdapter = new SelectItemListAdapter(UGSelectItemActivity.this);
		listView.setAdapter(listAdapter);

		Button okButton = (Button) ResourceUtils.getView(UGSelectItemActivity.this, "R.id.ug_pay_ok");
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finishPage();
				// The finish is requested first, and then the listener receives the chosen method
				// string, for example "card" for that item.
				showSelectViewListener.onSelect(currPayMethod.getMethod());
			}
		});
	}

	private void refreshCurrPayMethod(UGItemMethod minfo) {
		// A null item leaves currPayMethod at the previous selection.
		if (minfo == null) return;
		currPayMethod = minfo;
	}
	private void initTitle() {
		TextView titleTextView = (TextView) ResourceUtils.getView(UGSelectItemActivity.this, "R.id.ug_select_item_title");
		titleTextView.setText(title);
		ImageView backIcon = (ImageView) ResourceUtils.getView(UGSelectItemActivity.this, "R.id.ug_select_item_back");
		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finishPage();
				showSelectViewListener.onCancel();
			}
		});
	}

	private void finishPage() {
		finish();
	}

	@Override
	public void onBackPressed() {
		finishPage();
		// The system back key is reported the same way as the back icon, as a cancel.
		showSelectViewListener.onCancel();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Parses the items, stores them and the listener in the static fields, and opens the page
	 * titled with title. An exception thrown while doing so is printed and swallowed, and the
	 * listener then gets no callback from this method.
	 */
	public static void showSelectView(final Activity activity, String title, JSONArray jsonArray,
			final IShowSelectViewListener listener) {
		try {
			showSelectViewListener = listener;
			// parsePayMethodsResult returns null for a null array, an empty array or any JSON
			// error.
			payMethods = parsePayMethodsResult(jsonArray);
			if (payMethods == null) {
				// nothing to choose from: reported as a cancel, the page is not opened
				listener.onCancel();
				return;
			}
			Intent intent = new Intent(activity, UGSelectItemActivity.class);
			intent.putExtra("title", title);
			activity.startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class SelectItemListAdapter extends BaseAdapter {

		private Context context;
		public SelectItemListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return payMethods.size();
		}

		@Override
		public Object getItem(int position) {
			return payMethods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewCache cache = null;
			if (convertView == null) {
				// Rows are inflated through the application's inflater with no parent view.
				LayoutInflater inflater = (LayoutInflater) ApplicationHolder.getCurrApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(ResourceUtils.getResourceID(context, "R.layout.ug_select_list_item"), null);
				cache = new ItemViewCache();

				cache.txtName = convertView.findViewById(ResourceUtils.getResourceID(context,"R.id.ug_select_method_name"));
				cache.imgIcon = convertView.findViewById(ResourceUtils.getResourceID(context,"R.id.ug_select_icon"));
				cache.checkIcon = convertView.findViewById(ResourceUtils.getResourceID(context,"R.id.ug_select_method_arrow"));
				// The tag carries the looked-up child views, so a recycled row skips the
				// findViewById calls.
				convertView.setTag(cache);

			} else {
				cache = (ItemViewCache) convertView.getTag();
			}

			UGItemMethod minfo = payMethods.get(position);
			cache.txtName.setText(minfo.getName());
			// The icon name is built from the lowercased method; a method of "Card" looks up
			// "R.drawable.ug_icon_card".
			int payIconResID = ResourceUtils.getResourceID(this.context,"R.drawable.ug_icon_"+minfo.getMethod().toLowerCase());
			cache.imgIcon.setImageResource(payIconResID);

			if (checkItemIndex == position) {
				cache.checkIcon.setImageResource(ResourceUtils.getResourceID(this.context,"R.drawable.ug_user_switch_checked"));

			} else {
				cache.checkIcon.setImageResource(ResourceUtils.getResourceID(this.context,"R.drawable.ug_user_switch_uncheck"));

			}
			return convertView;
		}

		class ItemViewCache {
			public TextView txtName;
			public ImageView imgIcon;
			public ImageView checkIcon;
		}
	}

	/**
	 * Each entry must carry id, name and method; a missing one throws JSONException, and the whole
	 * result becomes null, so one bad entry drops the list. discount and balance default to 0 when
	 * absent.
	 */
	private static List<UGItemMethod> parsePayMethodsResult(JSONArray payMethodsResponse) {
		try {
			if (payMethodsResponse == null || payMethodsResponse.length() == 0) {
				return null;
			}

			List<UGItemMethod> payMethods = new ArrayList<UGItemMethod>();
			JSONObject payMehtodJson;
			for (int i = 0; i < payMethodsResponse.length(); i++) {
				payMehtodJson = payMethodsResponse.getJSONObject(i);
				UGItemMethod payMethod = new UGItemMethod();
				payMethod.setId(payMehtodJson.getInt("id"));
				payMethod.setName(payMehtodJson.getString("name"));
				payMethod.setMethod(payMehtodJson.getString("method"));
				payMethod.setDiscount(payMehtodJson.optInt("discount",0));
				payMethod.setBalance(payMehtodJson.optInt("balance",0));
				payMethods.add(payMethod);
			}
			return payMethods;
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("UGSDK", "parsePayMethodsResult failed. response parse failed with exception.", e);
			return null;
		}
	}

}
