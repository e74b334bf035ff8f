package model

/**
 * A parsed push payload, shown as a rich notification by the optional module.
 */
class NotificationPayload
