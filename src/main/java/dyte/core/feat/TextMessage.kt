/*
 * Chat message carrying text, built as an Attachment whose type is always TEXT.
 */
package dyte.core.feat

public class TextMessage internal constructor(
  userId: String,
  displayName: String,
  isHost: Boolean,
  picture: String?,
  public val message: String,
  time: String,
  url: String? = null,
  mentions: List<String>?
) : Attachment(userId, displayName, isHost, picture, ChatMessageType.TEXT, time, url, mentions)
