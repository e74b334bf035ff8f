/*
 * Exposes CameraDeviceLister as a top-level CameraDeviceSource value.
 */
package io.evbenor.webrtc

import webrtc.CameraDeviceSource

val deviceSource: CameraDeviceSource = CameraDeviceLister
