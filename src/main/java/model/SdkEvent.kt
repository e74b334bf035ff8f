package model

/**
 * An event handed to ContextDispatcher.dispatch.
 */
class SdkEvent
