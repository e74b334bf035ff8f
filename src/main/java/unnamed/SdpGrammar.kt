/*
 * Holds the SDP parse grammar as a single JSON text inside a Kotlin raw string. A raw string keeps
 * backslashes as written, so each doubled backslash is a JSON escape, and the regex that reaches
 * the parser carries single ones, as in \d. Patterns are written against the text after a line's
 * type letter and its equals sign. Rules take three shapes: a key with no pattern (i, u, e, p, z,
 * r), a key or arrayKey with a pattern and its types, and the m rule, which has a pattern and
 * types but no key.
 */
package unnamed

/**
 * The SDP grammar sdp.SdpUtils parses with, as JSON for sdp.SDPWrapper: for each line type letter,
 * the rules tried in order. Every rule whose pattern matches is applied, so the patterns of one
 * letter exclude each other. Each capture group fills the field of the same position in types.
 */
object SdpGrammar {
    fun rules(): String = """
{"data": {
 "v": [{"key": "version", "pattern": "^(\\d*)$", "types": [{"name": "version", "type": "Int"}]}],
 "o": [{"key": "origin", "pattern": "^(\\S*) (\\d*) (\\d*) (\\S*) IP(\\d) (\\S*)", "types": [
   {"name": "username", "type": "String"}, {"name": "sessionId", "type": "Long"},
   {"name": "sessionVersion", "type": "Int"}, {"name": "netType", "type": "String"},
   {"name": "ipVer", "type": "Int"}, {"name": "address", "type": "String"}]}],
 "s": [{"key": "name", "pattern": "(.*)", "types": [{"name": "name", "type": "String"}]}],
 "i": [{"key": "description"}],
 "u": [{"key": "uri"}],
 "e": [{"key": "email"}],
 "p": [{"key": "phone"}],
 "z": [{"key": "timezones"}],
 "r": [{"key": "repeats"}],
 "c": [{"key": "connection", "pattern": "^IN IP(\\d) (\\S*)", "types": [
   {"name": "version", "type": "Int"}, {"name": "ip", "type": "String"}]}],
 "b": [{"arrayKey": "bandwidth", "pattern": "^(TIAS|AS|CT|RR|RS):(\\d*)", "types": [
   {"name": "type", "type": "String"}, {"name": "limit", "type": "Int"}]}],
 "t": [{"key": "timing", "pattern": "^(\\d*) (\\d*)", "types": [
   {"name": "start", "type": "Int"}, {"name": "stop", "type": "Int"}]}],
 "m": [{"pattern": "^(\\w*) (\\d*)(?:/\\d*)? ([\\w/]*)(?: (.*))?", "types": [
   {"name": "type", "type": "String"}, {"name": "port", "type": "Int"},
   {"name": "protocol", "type": "String"}, {"name": "payloads", "type": "String"}]}],
 "a": [
  {"arrayKey": "rtp", "pattern": "^rtpmap:(\\d*) ([\\w\\-.]*)(?:\\s*/(\\d*)(?:\\s*/(\\S*))?)?", "types": [
   {"name": "payload", "type": "Int"}, {"name": "codec", "type": "String"},
   {"name": "rate", "type": "Int"}, {"name": "encoding", "type": "Int"}]},
  {"arrayKey": "fmtp", "pattern": "^fmtp:(\\d*) ([\\S| ]*)", "types": [
   {"name": "payload", "type": "Int"}, {"name": "config", "type": "String"}]},
  {"key": "rtcp", "pattern": "^rtcp:(\\d*) (\\S*) IP(\\d) (\\S*)", "types": [
   {"name": "port", "type": "Int"}, {"name": "netType", "type": "String"},
   {"name": "ipVer", "type": "Int"}, {"name": "address", "type": "String"}]},
  {"arrayKey": "rtcpFbTrrInt", "pattern": "^rtcp-fb:(\\*|\\d*) trr-int (\\d*)", "types": [
   {"name": "payload", "type": "Int"}, {"name": "interval", "type": "Int"}]},
  {"arrayKey": "rtcpFb", "pattern": "^rtcp-fb:(\\*|\\d*) (?!trr-int)([\\w\\-_]*)(?: ([\\S| ]*))?", "types": [
   {"name": "payload", "type": "Int"}, {"name": "type", "type": "String"}, {"name": "subtype", "type": "String"}]},
  {"arrayKey": "ext", "pattern": "^extmap:(\\d+)(?:/(\\w+))?(?: (urn:ietf:params:rtp-hdrext:encrypt))? (\\S*)(?: (\\S*))?", "types": [
   {"name": "value", "type": "Int"}, {"name": "direction", "type": "String"}, {"name": "config", "type": "String"},
   {"name": "uri", "type": "String"}, {"name": "parameters", "type": "String"}]},
  {"key": "setup", "pattern": "^setup:(\\w*)", "types": [{"name": "setup", "type": "String"}]},
  {"key": "mid", "pattern": "^mid:([^\\s]*)", "types": [{"name": "mid", "type": "String"}]},
  {"key": "msid", "pattern": "^msid:(.*)", "types": [{"name": "msid", "type": "String"}]},
  {"key": "ptime", "pattern": "^ptime:(\\d*)", "types": [{"name": "ptime", "type": "Int"}]},
  {"key": "maxptime", "pattern": "^maxptime:(\\d*)", "types": [{"name": "maxptime", "type": "Int"}]},
  {"key": "direction", "pattern": "^(sendrecv|recvonly|sendonly|inactive)$", "types": [{"name": "direction", "type": "String"}]},
  {"key": "iceLite", "pattern": "^(ice-lite)$", "types": [{"name": "iceLite", "type": "String"}]},
  {"key": "iceUfrag", "pattern": "^ice-ufrag:(\\S*)", "types": [{"name": "iceUfrag", "type": "String"}]},
  {"key": "icePwd", "pattern": "^ice-pwd:(\\S*)", "types": [{"name": "icePwd", "type": "String"}]},
  {"key": "fingerprint", "pattern": "^fingerprint:(\\S*) (\\S*)", "types": [
   {"name": "type", "type": "String"}, {"name": "hash", "type": "String"}]},
  {"arrayKey": "candidates", "pattern": "^candidate:(\\S*) (\\d*) (\\S*) (\\d*) (\\S*) (\\d*) typ (\\S*)(?: raddr (\\S*) rport (\\d*))?(?: tcptype (\\S*))?(?: generation (\\d*))?(?: network-id (\\d*))?(?: network-cost (\\d*))?", "types": [
   {"name": "foundation", "type": "String"}, {"name": "component", "type": "Int"},
   {"name": "transport", "type": "String"}, {"name": "priority", "type": "Long"},
   {"name": "address", "type": "String"}, {"name": "port", "type": "Int"},
   {"name": "candidateType", "type": "String"}, {"name": "relatedAddress", "type": "String"},
   {"name": "relatedPort", "type": "Int"}, {"name": "tcpType", "type": "String"},
   {"name": "generation", "type": "Int"}, {"name": "networkId", "type": "Int"},
   {"name": "networkCost", "type": "Int"}]},
  {"key": "endOfCandidates", "pattern": "^(end-of-candidates)$", "types": [{"name": "endOfCandidates", "type": "String"}]},
  {"key": "iceOptions", "pattern": "^ice-options:(\\S*)", "types": [{"name": "iceOptions", "type": "String"}]},
  {"arrayKey": "ssrcs", "pattern": "^ssrc:(\\d*) ([\\w_-]*)(?::(.*))?", "types": [
   {"name": "id", "type": "Long"}, {"name": "attribute", "type": "String"}, {"name": "value", "type": "String"}]},
  {"arrayKey": "ssrcGroups", "pattern": "^ssrc-group:([\\x21\\x23\\x24\\x25\\x26\\x27\\x2A\\x2B\\x2D\\x2E\\w]*) (.*)", "types": [
   {"name": "semantics", "type": "String"}, {"name": "ssrcIds", "type": "String"}]},
  {"key": "msidSemantic", "pattern": "^msid-semantic:\\s?(\\w*) ?(\\S*)", "types": [
   {"name": "semantic", "type": "String"}, {"name": "token", "type": "String"}]},
  {"arrayKey": "groups", "pattern": "^group:(\\w*) (.*)", "types": [
   {"name": "type", "type": "String"}, {"name": "mids", "type": "String"}]},
  {"key": "rtcpMux", "pattern": "^(rtcp-mux)$", "types": [{"name": "rtcpMux", "type": "String"}]},
  {"key": "rtcpRsize", "pattern": "^(rtcp-rsize)$", "types": [{"name": "rtcpRsize", "type": "String"}]},
  {"key": "sctpmap", "pattern": "^sctpmap:(\\d+) (\\S*)(?: (\\d*))?", "types": [
   {"name": "port", "type": "Int"}, {"name": "protocol", "type": "String"}, {"name": "maxMessageSize", "type": "Int"}]},
  {"key": "xGoogleFlag", "pattern": "^x-google-flag:([^\\s]*)", "types": [{"name": "xGoogleFlag", "type": "String"}]},
  {"arrayKey": "rids", "pattern": "^rid:([\\d\\w]+) (\\w+)(?: ([\\S| ]*))?", "types": [
   {"name": "id", "type": "String"}, {"name": "direction", "type": "String"}, {"name": "params", "type": "String"}]},
  {"arrayKey": "imageattrs", "pattern": "^imageattr:(.*)", "types": [{"name": "attributes", "type": "String"}]},
  {"arrayKey": "simulcast", "pattern": "^simulcast:(\\S+ \\S+) (\\S+ \\S+)", "types": [
   {"name": "sendStreams", "type": "String"}, {"name": "receiveStreams", "type": "String"}]},
  {"key": "framerate", "pattern": "^framerate:(\\d+(?:$|\\.\\d+))", "types": [{"name": "framerate", "type": "String"}]},
  {"key": "sourceFilter", "pattern": "^source-filter: *(excl|incl) (\\S*) (IP4|IP6|\\*) (\\S*) (.*)", "types": [
   {"name": "filterMode", "type": "String"}, {"name": "netType", "type": "String"},
   {"name": "addressType", "type": "String"}, {"name": "destinationAddress", "type": "String"},
   {"name": "sourceAddresses", "type": "String"}]},
  {"key": "label", "pattern": "^label:(.+)", "types": [{"name": "label", "type": "String"}]},
  {"key": "sctpPort", "pattern": "^sctp-port:(\\d+)$", "types": [{"name": "sctpPort", "type": "Int"}]},
  {"key": "maxMessageSize", "pattern": "^max-message-size:(\\d+)$", "types": [{"name": "maxMessageSize", "type": "Int"}]}
 ]
}}
"""
}
