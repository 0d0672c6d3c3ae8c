/*
 * Reports whether any network whose type name is WIFI or MOBILE is connected, scanning every entry
 * from getAllNetworkInfo; other types, such as Ethernet or VPN, are ignored.
 */
package com.teltenix.joiselfcare.framework.utils

import android.content.Context
import android.net.ConnectivityManager

class NetworkUtils {
    companion object {
        fun isNetworkAvailable(aContext: Context): Boolean{
            val connectivityManager = aContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            var isWifi = false
            var isMobile = false

            for (networkInfo in connectivityManager.getAllNetworkInfo()) {
                // Exact, case-sensitive match on the type name; an empty network list leaves both
                // flags false.
                if (networkInfo.typeName.equals("WIFI")) {
                    if (networkInfo.isConnected) {
                        isWifi = true
                    }
                } else if (networkInfo.typeName.equals("MOBILE")) {
                    if (networkInfo.isConnected) {
                        isMobile = true
                    }
                }
            }

            return isWifi || isMobile
        }
    }
}
