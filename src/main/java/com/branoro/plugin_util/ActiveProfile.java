/*
 * Reports whether the active profile, which is fixed to prod here, is production.
 */
package com.branoro.plugin_util;

public class ActiveProfile {

    private static ProfileEnum activeProfile = ProfileEnum.prod;

    public static Boolean isProd() {
        return activeProfile.equals(ProfileEnum.prod);
    }
}
