package device

import android.os.Build

class DeviceInfo {

    /**
     * This is the current JVM heap size for this process, not the device's physical memory.
     */
    fun getTotalMemory(): Long = Runtime.getRuntime().totalMemory()

    fun getProcessorCount():Int = Runtime.getRuntime().availableProcessors()

    fun getPlatformName() = "Android"

    fun getOsVersion(): String = Build.VERSION.RELEASE

    //return the version of android in which the device runs like android-26
    fun getSdkTag() = "android-${Build.VERSION.SDK_INT}"

}
