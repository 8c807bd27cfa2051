/*
 * Shows Bluetooth devices in a RecyclerView, one row per device with its name and hardware
 * address, and passes a tapped row's device to a SimpleClickListener. The adapter keeps the list
 * given to its constructor and changes it directly, so addDevice and clear also change the
 * caller's list. addDevice keeps one entry per address and redraws every row after each change.
 */
package ssg.dodladairy1.handheld;

import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ssg.dodladairy1.R;
import ssg.dodladairy1.interfaces.SimpleClickListener;

public class LeDeviceAdapter extends RecyclerView.Adapter<LeDeviceAdapter.LeDeviceViewHolder> {
    /**
     * A null list displays as empty, since getItemCount returns 0 and onBindViewHolder skips it,
     * but addDevice and clear would throw on it.
     */
    private ArrayList<BluetoothDevice> devices;
    private SimpleClickListener<BluetoothDevice> clickListener;

    public LeDeviceAdapter(ArrayList<BluetoothDevice> devices, SimpleClickListener<BluetoothDevice> clickListener) {
        this.devices = devices;
        this.clickListener = clickListener;
    }

    class LeDeviceViewHolder extends RecyclerView.ViewHolder {
        private TextView deviceName;
        private TextView deviceAddress;

        public LeDeviceViewHolder(View itemView) {
            super(itemView);
            deviceName = itemView.findViewById(R.id.device_name);
            deviceAddress = itemView.findViewById(R.id.device_id);
        }

        public void bindData(BluetoothDevice device) {
            deviceName.setText(device.getName());
            deviceAddress.setText(device.getAddress());
        }
    }

    @Override
    public LeDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.model_le_device, parent, false);
        return new LeDeviceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final LeDeviceViewHolder holder, int position) {
        if (devices != null) {
            holder.bindData(devices.get(position));
            if (clickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the click happens, not when the row is bound,
                        // so rows shifted by later additions still report the right device.
                        // NO_POSITION occurs while a pending change has not yet been laid out.
                        int clickedPosition = holder.getAdapterPosition();
                        if (clickedPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        clickListener.onClicked(devices.get(clickedPosition));
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return devices == null ? 0 : devices.size();
    }

    public void addDevice(BluetoothDevice device) {
        List<BluetoothDevice> toBeRemoved = new ArrayList<>();
        // Matches are collected first and removed after the loop, because removing inside the
        // for-each would throw ConcurrentModificationException. For example, with list [A(11:22),
        // B(33:44)], adding C with address 11:22 gives [B, C]: the new object replaces the old one
        // and moves to the end.
        for (BluetoothDevice listDevice : devices) {
            if (listDevice.getAddress().equals(device.getAddress())) {
                toBeRemoved.add(listDevice);
            }
        }
        devices.removeAll(toBeRemoved);
        devices.add(device);
        // Rebinds every row, since the removal and the append can shift several positions.
        notifyDataSetChanged();
    }

    public void clear() {
        devices.clear();
        notifyDataSetChanged();
    }
}
