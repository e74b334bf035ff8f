/*
 * Lists the two TLS certificate policies a connection can be set up with.
 */
package webrtc

enum class TlsCertPolicy { TlsCertPolicySecure, TlsCertPolicyInsecureNoCheck }
