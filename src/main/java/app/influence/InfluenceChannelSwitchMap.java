/*
 * Builds a lookup from each OSInfluenceChannel ordinal to a switch case number: NOTIFICATION maps
 * to 1, IAM to 2, and any other constant stays 0, the array default.
 */
package app.influence;

import com.onesignal.influence.domain.OSInfluenceChannel;

public abstract class InfluenceChannelSwitchMap {
    public static final int[] $SwitchMap$com$onesignal$influence$domain$OSInfluenceChannel;

    static {
        int[] iArr = new int[OSInfluenceChannel.values().length];
        $SwitchMap$com$onesignal$influence$domain$OSInfluenceChannel = iArr;
        iArr[OSInfluenceChannel.NOTIFICATION.ordinal()] = 1;
        iArr[OSInfluenceChannel.IAM.ordinal()] = 2;
    }
}
