package io.evbenor.core.incallmanager

import android.app.Activity
import android.content.Context
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import util.callback.KeyValueCallback

/**
 * Routes call audio over Android's AudioManager: lists the output devices present (speaker,
 * earpiece, wired headset, Bluetooth), picks one, and reports every change of the list or of the
 * selection to the callback as "onAudioDeviceChanged".
 */
class InCallManagerModule(activity: Activity, private val callback: KeyValueCallback) {

    enum class InCallAudioDevice { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE }

    private val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var media = "audio"
    private var available: Set<InCallAudioDevice> = emptySet()
    private var selected: InCallAudioDevice? = null
    private var userSelected: InCallAudioDevice? = null
    private var previousMode = AudioManager.MODE_NORMAL

    private val deviceCallback = object : AudioDeviceCallback() {
        override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>?) = updateDeviceState()
        override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>?) = updateDeviceState()
    }

    /** Puts audio in call mode and starts following device changes; media is "audio" or "video". */
    fun start(media: String, auto: Boolean, ringback: String) {
        this.media = media
        previousMode = audioManager.mode
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        if (auto) audioManager.registerAudioDeviceCallback(deviceCallback, Handler(Looper.getMainLooper()))
    }

    /** Stops following device changes and gives audio back the mode it had before start. */
    fun stop() {
        audioManager.unregisterAudioDeviceCallback(deviceCallback)
        audioManager.mode = previousMode
    }

    fun availableAudioDevices(): Set<InCallAudioDevice> = available

    fun selectedAudioDevice(): InCallAudioDevice? = selected

    /** A device that is not present is ignored. */
    fun selectAudioDevice(device: InCallAudioDevice) {
        if (device !in available) return
        userSelected = device
        updateDeviceState()
    }

    /**
     * Reads the present devices and keeps the user's choice while it is present; otherwise a wired
     * headset, then Bluetooth, then the earpiece for audio calls, then the speaker.
     */
    fun updateDeviceState() {
        val devices = linkedSetOf(InCallAudioDevice.SPEAKER_PHONE)
        audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).forEach {
            when (it.type) {
                AudioDeviceInfo.TYPE_BUILTIN_EARPIECE -> devices.add(InCallAudioDevice.EARPIECE)
                AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
                AudioDeviceInfo.TYPE_USB_HEADSET -> devices.add(InCallAudioDevice.WIRED_HEADSET)
                AudioDeviceInfo.TYPE_BLUETOOTH_SCO -> devices.add(InCallAudioDevice.BLUETOOTH)
            }
        }
        val next = userSelected?.takeIf { it in devices }
            ?: listOf(InCallAudioDevice.WIRED_HEADSET, InCallAudioDevice.BLUETOOTH).firstOrNull { it in devices }
            ?: InCallAudioDevice.EARPIECE.takeIf { media == "audio" && it in devices }
            ?: InCallAudioDevice.SPEAKER_PHONE
        if (devices == available && next == selected) return
        available = devices
        if (next != selected) route(next)
        selected = next
        callback.onKeyValue(
            "onAudioDeviceChanged",
            mapOf("availableAudioDeviceList" to devices.map { it.name }, "selectedAudioDevice" to next.name)
        )
    }

    private fun route(device: InCallAudioDevice) {
        val bluetooth = device == InCallAudioDevice.BLUETOOTH
        if (bluetooth) audioManager.startBluetoothSco() else if (audioManager.isBluetoothScoOn) audioManager.stopBluetoothSco()
        audioManager.isBluetoothScoOn = bluetooth
        audioManager.isSpeakerphoneOn = device == InCallAudioDevice.SPEAKER_PHONE
    }
}
