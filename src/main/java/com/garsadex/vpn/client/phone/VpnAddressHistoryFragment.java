/*
 * Shows saved VPN addresses as a swipe-to-delete list, either as a sized, framed dialog or
 * frameless, depending on a boolean resource. The host activity must implement
 * AddressSelectListener, which is checked on attach. Tapping a row marks it selected, passes its
 * text to that listener and closes the fragment; swiping offers a delete action. The preselected
 * address travels in the arguments bundle, which the framework keeps when it recreates the
 * fragment.
 */
package com.garsadex.vpn.client.phone;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.garsadex.vpn.client.awork.std.R;

public class VpnAddressHistoryFragment extends DialogFragment implements AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener {
    private AddressHistoryAdapter adapter;
    private SwipeMenuListView addressList;
    private AddressSelectListener listener;

    /**
     * The framework uses this constructor to recreate the fragment; arguments set earlier are
     * restored then.
     */
    public VpnAddressHistoryFragment() {
    }

    /**
     * Stores the current address under extra_selected_addr; onViewCreated reads it back and passes
     * it to the adapter.
     */
    public VpnAddressHistoryFragment(String selectedAddress) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_selected_addr", selectedAddress);
        setArguments(bundle);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails here with a ClassCastException
            // naming the activity.
            listener = (AddressSelectListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement VpnAddressHistoryListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // true gives a normal framed dialog, which onResume sizes; false gives a frameless one.
        boolean showAsDialog = getResources().getBoolean(R.bool.showVpnAddressHistoryAsDialog);
        if (showAsDialog) {
            setStyle(STYLE_NORMAL, R.style.AppTheme);
        } else {
            setStyle(STYLE_NO_FRAME, R.style.AppTheme);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(false);
        // The window feature has to be requested before content is added, so it is set before
        // inflating.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.vpn_address_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The toolbar's navigation button closes the fragment.
        toolbar.setNavigationOnClickListener(new FragmentDismissListener(this));
        addressList = (SwipeMenuListView) view.findViewById(R.id.address_list);
        addressList.setMenuCreator(new SwipeDeleteMenuCreator(this));

        Bundle extras = getArguments();
        adapter = new AddressHistoryAdapter(getActivity(), extras.getString("extra_selected_addr"));
        addressList.setAdapter(adapter);

        addressList.setOnItemClickListener(this);
        addressList.setOnMenuItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean showAsDialog = getResources().getBoolean(R.bool.showVpnAddressHistoryAsDialog);
        if (showAsDialog) {
            // Sized in onResume, once the dialog window exists, from pixel dimension resources.
            int width = getResources().getDimensionPixelSize(R.dimen.vpn_address_history_dialog_width);
            int height = getResources().getDimensionPixelSize(R.dimen.vpn_address_history_dialog_height);
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();

        // The adapter item is cast to String, so the adapter must hold address strings.
        String addressText = (String) adapter.getItem(position);
        listener.onAddressSelected(addressText);
        dismiss();
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // Index 0 removes the swiped row and refreshes the list; other indexes are ignored.
        switch (index) {
            case 0:
                adapter.removeItem(position);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
        // Returning false lets the list close the swipe menu after the click.
        return false;
    }

    /**
     * Converts dp to pixels with the display metrics and truncates; for example, 10 dp at density
     * 2.0 gives 20.
     */
    final int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
