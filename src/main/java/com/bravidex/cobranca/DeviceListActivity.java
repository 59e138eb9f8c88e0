/*
 * Lets the user pick a Bluetooth device. onCreate fills one list with bonded devices, and the scan
 * button starts discovery. A broadcast receiver adds or updates rows as ACTION_FOUND arrives, and
 * restores the scan controls on ACTION_DISCOVERY_FINISHED. Every row lives in a DeviceAdapter of
 * DeviceNode entries, and both the bonded-device loop and the receiver write to it. Tapping a row
 * stops discovery and returns its address; onDestroy stops discovery and unregisters the receiver
 * registered in onCreate.
 */
package com.bravidex.cobranca;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Lists paired devices, plus devices found by scanning. The chosen address goes back under
 * EXTRA_DEVICE_ADDRESS with RESULT_OK. Any other exit gives RESULT_CANCELED, except Back, which
 * gives RESULT_FIRST_USER.
 */
public class DeviceListActivity extends Activity {
    /**
     * Intent extra key under which finishActivityWithResult returns the picked address; a caller
     * reads the result with this same key.
     */
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    public static String PREF_DEVICE_ADDRESS = "device_address";
    /**
     * Null when the device has no Bluetooth adapter; onCreate and onDestroy check for that before
     * use.
     */
    private BluetoothAdapter mBtAdapter;
    /**
     * One list model for both bonded and discovered devices, so a scan can update a bonded row
     * instead of adding a second one for it.
     */
    private DeviceAdapter mDevicesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress feature must be requested before setContentView, and it enables the title
        // spinner that doDiscovery turns on.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.device_list);
        // Default result is RESULT_CANCELED, so leaving without picking a device reports
        // nothing chosen.
        setResult(RESULT_CANCELED);
        // setFinishOnTouchOutside exists only from API 11. With false, a touch outside a
        // dialog-styled window does not close the activity, so only a pick or Back ends it.
        if (Build.VERSION.SDK_INT >= 11) setFinishOnTouchOutside(false);
        this.mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        this.mDevicesAdapter = new DeviceAdapter();
        ListView newDevicesListView = (ListView) findViewById(R.id.devices_list);
        newDevicesListView.setAdapter(this.mDevicesAdapter);
        newDevicesListView.setOnItemClickListener(this.mDeviceClickListener);
        ((Button) findViewById(R.id.scan)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDiscovery();
            }
        });
        // Both registrations happen before the early return below, so onDestroy's single
        // unregisterReceiver always has a matching registration, even with Bluetooth off.
        registerReceiver(this.mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        registerReceiver(this.mReceiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // With no adapter or Bluetooth off, the scan controls are hidden, no devices are listed
        // and title_disabled stays visible.
        if (this.mBtAdapter == null || !this.mBtAdapter.isEnabled()) {
            findViewById(R.id.scanLayout).setVisibility(View.GONE);
            return;
        }
        Set<BluetoothDevice> pairedDevices = this.mBtAdapter.getBondedDevices();
        // Each bonded device gets the paired icon; an empty set skips the loop and leaves the list
        // empty.
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                this.mDevicesAdapter.add(device.getName(), device.getAddress(), R.drawable.bluetooth_paired);
            }
        }
        // Reached only when Bluetooth is on, after the bonded list is filled.
        findViewById(R.id.title_disabled).setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.commit();
        // Discovery keeps running in the adapter after the activity ends unless it is cancelled
        // here. The null check covers devices without Bluetooth.
        if (this.mBtAdapter != null) this.mBtAdapter.cancelDiscovery();
        unregisterReceiver(this.mReceiver);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back sets RESULT_FIRST_USER instead of the default, so the caller can tell Back apart
        // from other exits.
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyUp(keyCode, event);
        setResult(RESULT_FIRST_USER);
        finish();
        return true;
    }

    /**
     * Replaces the RESULT_CANCELED default set in onCreate with RESULT_OK and an Intent carrying
     * the address.
     */
    private void finishActivityWithResult(String address) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Called only from the scan button inside scanLayout. onCreate hides that layout when the
     * adapter is null or off, so mBtAdapter is non-null and enabled here.
     */
    private void doDiscovery() {
        setProgressBarIndeterminateVisibility(true);
        setTitle(R.string.title_scanning);
        // Hiding the scan controls blocks a second press until ACTION_DISCOVERY_FINISHED shows
        // them again.
        findViewById(R.id.scanLayout).setVisibility(View.GONE);
        // A running discovery is cancelled first, so startDiscovery begins a fresh scan.
        if (this.mBtAdapter.isDiscovering()) this.mBtAdapter.cancelDiscovery();
        this.mBtAdapter.startDiscovery();
    }

    private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
            // Discovery is stopped before returning, because a running scan keeps going after the
            // activity finishes.
            mBtAdapter.cancelDiscovery();
            String address = ((DeviceNode) mDevicesAdapter.getItem(position)).getAddress();
            // A row whose address fails checkBluetoothAddress is ignored, and the list stays open.
            if (BluetoothAdapter.checkBluetoothAddress(address)) finishActivityWithResult(address);
        }
    };
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bonded devices found in a scan get the paired icon, matching the rows filled
                // from getBondedDevices.
                boolean bonded = device.getBondState() == BluetoothDevice.BOND_BONDED;
                int iconResId = R.drawable.bluetooth;
                if (bonded) iconResId = R.drawable.bluetooth_paired;
                // A scan can report the same device more than once, and it may already be listed
                // as bonded. Looking it up by address keeps one row per device.
                DeviceNode node = mDevicesAdapter.find(device.getAddress());
                if (node == null) {
                    mDevicesAdapter.add(device.getName(), device.getAddress(), iconResId);
                    return;
                }
                node.setName(device.getName());
                node.setIcon(iconResId);
                // Name and icon are changed in place on the existing node, so the list must be
                // told to redraw; add already notifies on its own.
                mDevicesAdapter.notifyDataSetChanged();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                setProgressBarIndeterminateVisibility(false);
                setTitle(R.string.title_select_device);
                // Brings the scan button back for another scan.
                findViewById(R.id.scanLayout).setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Backs the ListView with an ArrayList of DeviceNode kept in insertion order; the item id is
     * simply the position.
     */
    public class DeviceAdapter extends BaseAdapter {
        private List<DeviceNode> mNodeList = new ArrayList<>();

        @Override
        public int getCount() {
            return this.mNodeList.size();
        }

        @Override
        public Object getItem(int position) {
            return this.mNodeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // A recycled row view is reused and only its three fields are rewritten. A new one is
            // inflated only when the ListView passes none.
            if (v == null) {
                v = LayoutInflater.from(DeviceListActivity.this).inflate(R.layout.device_node, null);
            }
            DeviceNode node = (DeviceNode) getItem(position);
            ((ImageView) v.findViewById(R.id.icon)).setImageResource(node.getIcon());
            ((TextView) v.findViewById(R.id.name)).setText(node.getName());
            ((TextView) v.findViewById(R.id.address)).setText(node.getAddress());
            return v;
        }

        /**
         * Appends without checking for an existing address; the receiver calls find first to avoid
         * duplicates.
         */
        public void add(String name, String address, int iconResId) {
            DeviceNode node = new DeviceNode(name, address, iconResId);
            this.mNodeList.add(node);
            notifyDataSetChanged();
        }

        public void clear() {
            this.mNodeList.clear();
        }

        /**
         * Linear scan that returns the first node whose address equals the given one, or null. The
         * argument must not be null, because equals is called on it.
         */
        public DeviceNode find(String address) {
            for (DeviceNode node : this.mNodeList) {
                if (address.equals(node.getAddress())) return node;
            }
            return null;
        }
    }

    /**
     * The address is fixed at construction; name and icon can change when a scan reports the
     * device again.
     */
    private class DeviceNode {
        private String mAddress;
        private int mIconResId;
        private String mName;

        public DeviceNode(String name, String address, int iconResId) {
            this.mName = name;
            this.mAddress = address;
            this.mIconResId = iconResId;
        }

        public String getName() {
            return this.mName;
        }

        public void setName(String name) {
            this.mName = name;
        }

        public String getAddress() {
            return this.mAddress;
        }

        public int getIcon() {
            return this.mIconResId;
        }

        public void setIcon(int iconResId) {
            this.mIconResId = iconResId;
        }
    }
}
