/*
 * Holds the characteristic UUID strings used with BluetoothLeService. Clients pass them to
 * getGattCharacteristic or readCharacteristicWithUUID and compare them with the CHARACTERISTIC
 * extra of its broadcasts. That comparison is between Strings, so the letters must stay lower
 * case, while the lookup parses the UUID and ignores case.
 */
package alrevel.com.igrow.services;

/**
 * UUIDs of the GATT characteristics of the climate box, as the text that
 * BluetoothLeService reports (UUID.toString(), lower case). All share one base and differ in the
 * 16-bit part.
 */
public class Constants {

    // Clock of the device, 8 bytes written in BCD
    public static final String TIME_PROGRAMING_CHAR = "7a1e0001-3c5d-4b8e-9f20-6d4c2b1a0e57";
    // Configuration of both relays, 20 bytes read and written
    public static final String RELAY_CONFIG_CHAR = "7a1e0002-3c5d-4b8e-9f20-6d4c2b1a0e57";
    // Relay states, temperature and humidity now
    public static final String CURRENT_DATA_CHAR = "7a1e0003-3c5d-4b8e-9f20-6d4c2b1a0e57";
    // History, 10 blocks of 5 half-hour records
    public static final String HISTORICAL_DATA0_CHAR = "7a1e0010-3c5d-4b8e-9f20-6d4c2b1a0e57";
    /**
     * The service allows one request in flight, so reading the whole history takes ten reads
     * chained one after another, one per block.
     */
    public static final String HISTORICAL_DATA1_CHAR = "7a1e0011-3c5d-4b8e-9f20-6d4c2b1a0e57";
    public static final String HISTORICAL_DATA2_CHAR = "7a1e0012-3c5d-4b8e-9f20-6d4c2b1a0e57";
    public static final String HISTORICAL_DATA3_CHAR = "7a1e0013-3c5d-4b8e-9f20-6d4c2b1a0e57";
    public static final String HISTORICAL_DATA4_CHAR = "7a1e0014-3c5d-4b8e-9f20-6d4c2b1a0e57";
    public static final String HISTORICAL_DATA5_CHAR = "7a1e0015-3c5d-4b8e-9f20-6d4c2b1a0e57";
    public static final String HISTORICAL_DATA6_CHAR = "7a1e0016-3c5d-4b8e-9f20-6d4c2b1a0e57";
    public static final String HISTORICAL_DATA7_CHAR = "7a1e0017-3c5d-4b8e-9f20-6d4c2b1a0e57";
    public static final String HISTORICAL_DATA8_CHAR = "7a1e0018-3c5d-4b8e-9f20-6d4c2b1a0e57";
    public static final String HISTORICAL_DATA9_CHAR = "7a1e0019-3c5d-4b8e-9f20-6d4c2b1a0e57";
    // Bluetooth SIG Heart Rate Measurement
    public static final String HEART_RATE_MEASUREMENT = "00002a37-0000-1000-8000-00805f9b34fb";
}
