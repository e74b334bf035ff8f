/*
 * Defines the closed set of events a controller can emit. Classes carry a payload for tab, error,
 * participant, plugin, screen-share and integer-value changes, and singleton objects mark
 * connection, recording and media states. Because it is sealed, a when over it can be exhaustive.
 */
package controllers

import app.meeting.model.JoinedParticipant
import dyte.core.feat.DytePlugin
import spotlight.ActiveTab

sealed class ControllerEvent {
  class ActiveTabChanged(val activeTab: ActiveTab) : ControllerEvent()
  /**
   * ErrorWithException and FailedWithException carry the same payload type, so consumers can tell
   * them apart only by class.
   */
  class ErrorWithException(val exception: Exception) : ControllerEvent()
  class FailedWithException(val exception: Exception) : ControllerEvent()
  class ParticipantJoined(private val participant: JoinedParticipant) : ControllerEvent()
  class ActivePluginsChanged(val activePlugins: List<DytePlugin>) : ControllerEvent()
  class ScreenSharesChanged(val screenShares: List<JoinedParticipant>) : ControllerEvent()
  class ValueEvent(val value: Int) : ControllerEvent()
  object Initializing : ControllerEvent()
  object Connecting : ControllerEvent()
  object Connected : ControllerEvent()
  object Disconnected : ControllerEvent()
  object Reconnecting : ControllerEvent()
  object Ended : ControllerEvent()
  object Unknown : ControllerEvent()
  object Idle : ControllerEvent()
  object Paused : ControllerEvent()
  object Stopped : ControllerEvent()
  object Recording : ControllerEvent()
  object Streaming : ControllerEvent()
  object Muted : ControllerEvent()
}
