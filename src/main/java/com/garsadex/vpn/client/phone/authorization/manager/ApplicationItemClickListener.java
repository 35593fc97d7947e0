/*
 * Handles a tap on one application row by opening ApplyDetailsActivity for that row, passing the
 * row's integer "id" as a string extra under the key "id".
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class ApplicationItemClickListener implements View.OnClickListener {
	final ApplicationListAdapter adapter;

	final int position;

	ApplicationItemClickListener(ApplicationListAdapter applicationListAdapter, int position) {
		this.adapter = applicationListAdapter;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		// The row is looked up when the tap happens, so the adapter's list must still hold an
		// entry at this position, and its "id" must be an Integer.
		int appId = (Integer) adapter.items.get(position).get("id");
		Intent intent = new Intent(adapter.context, ApplyDetailsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("id", "" + appId);
		intent.putExtras(bundle);
		adapter.context.startActivity(intent);
	}
}
