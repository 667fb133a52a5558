/*
 * Reports whether the device currently runs in television UI mode by comparing the UiModeManager's
 * current mode type with the television type.
 */
package fenririo.adrama.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

public class TvHelper {
    /*
     * If the current device is TV
     */
    public static boolean isTvUiMode(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
