/*
 * Declares the callbacks through which Bluetooth Low Energy events reach the user interface:
 * device discovery with signal strength and scan record, connection and disconnection, the
 * discovered GATT services, a service's characteristics, a service looked up by UUID and a
 * characteristic value read by UUID. Every event after discovery carries the BluetoothGatt and
 * BluetoothDevice it concerns. The nested Null class implements all seven methods as empty bodies,
 * so a holder can keep a non-null callback and invoke it without checks.
 */
package com.mibevik.nextone.common;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;

/**
 * BLEWrapper 界面回调接口
 *
 */
public interface BLEWrapperUICallBack {

    // 搜索到设备
    public abstract void uiDevicesFound(BluetoothDevice device, int rssi,
                                        byte[] scanRecord);

    // 成功连接设备
    public abstract void uiDevicesConnected(BluetoothGatt gatt,
                                            BluetoothDevice device);

    // 成功断开连接
    public abstract void uiDevicesDisConnected(BluetoothGatt gatt,
                                               BluetoothDevice device);

    /**
     * 有效服务
     *
     * @param services
     */
    public abstract void uiAvailableServices(BluetoothGatt gatt,
                                             BluetoothDevice device, List<BluetoothGattService> services);

    /**
     * 特征
     *
     * @param service
     * @param chars
     */
    public abstract void uiCharacteristicsForServices(BluetoothGatt gatt,
                                                      BluetoothDevice device, BluetoothGattService service,
                                                      List<BluetoothGattCharacteristic> chars);

    /**
     * Reports a single service found by UUID, unlike uiAvailableServices, which passes the whole
     * list.
     */
    public abstract void uiGetServicesByUUID(BluetoothGatt gatt,
                                             BluetoothDevice device, BluetoothGattService service);

    /**
     * Delivers the read characteristic's value already as a String rather than as raw bytes.
     */
    public abstract void uiReadCharacteristicByUUIDSuccess(BluetoothGatt gatt,
                                                           BluetoothDevice device,
                                                           String characteristicValue);

    /**
     * Empty implementation, usable as a default or as a base that overrides only the events of
     * interest.
     */
    public static class Null implements BLEWrapperUICallBack {

        @Override
        public void uiDevicesFound(BluetoothDevice device, int rssi,
                                   byte[] scanRecord) {
        }

        @Override
        public void uiDevicesConnected(BluetoothGatt gatt,
                                       BluetoothDevice device) {
        }

        @Override
        public void uiDevicesDisConnected(BluetoothGatt gatt,
                                          BluetoothDevice device) {
        }

        @Override
        public void uiAvailableServices(BluetoothGatt gatt,
                                        BluetoothDevice device, List<BluetoothGattService> services) {
        }

        @Override
        public void uiCharacteristicsForServices(BluetoothGatt gatt,
                                                 BluetoothDevice device, BluetoothGattService service,
                                                 List<BluetoothGattCharacteristic> chars) {
        }

        @Override
        public void uiGetServicesByUUID(BluetoothGatt gatt,
                                        BluetoothDevice device, BluetoothGattService service) {
        }

        @Override
        public void uiReadCharacteristicByUUIDSuccess(BluetoothGatt gatt,
                                                      BluetoothDevice device, String characteristicValue) {
        }
    }
}
