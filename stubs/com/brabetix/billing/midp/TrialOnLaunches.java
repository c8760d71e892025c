package com.brabetix.billing.midp;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Stand-in for the billing SDK's TrialOnLaunches, which no registry serves. Each counted launch is
 * one record in a store of its own; once MasUrl.MAS_EXPIRATION_LAUNCHES launches are counted, the
 * trial has expired and MasUrl.DISPLAY_MESSAGE is shown. A store that can't be read counts as
 * expired.
 */
public class TrialOnLaunches {

    private static final String STORE_NAME = "TrialLaunches";

    public static boolean expirationOnLaunches(MIDlet midlet) {
        int launches;
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            launches = store.getNumRecords();
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            launches = MasUrl.MAS_EXPIRATION_LAUNCHES;
        }
        if (launches < MasUrl.MAS_EXPIRATION_LAUNCHES) {
            return false;
        }
        Alert alert = new Alert(null, MasUrl.DISPLAY_MESSAGE, null, AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        Display.getDisplay(midlet).setCurrent(alert);
        return true;
    }

    public static void setIsCheckedExpiration() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            store.addRecord(new byte[0], 0, 0);
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            System.out.println("launch count error:" + e);
        }
    }
}
