/*
 * Holds one sender encoding's values as plain mutable fields, which RtpTransceiver.kt copies from
 * and to the native encoding. Unless set, active starts true, bitratePriority 1.0, and the boxed
 * fields stay null.
 */
package webrtc;

/**
 * One RTP encoding of a sender. Written in Java so that callers can use both property access and
 * the setX methods.
 */
public class RtpEncoding {
    private String rid;
    private boolean active = true;
    private Double scaleResolutionDownBy;
    private double bitratePriority = 1.0;
    private Integer numTemporalLayers;
    /**
     * Filled by toEncoding from the native encoding. Neither toNative nor RtpSender.setParameters
     * writes it back.
     */
    private Long ssrc;

    public String getRid() { return rid; }

    public void setRid(String rid) { this.rid = rid; }

    public boolean getActive() { return active; }

    public void setActive(boolean active) { this.active = active; }

    public Double getScaleResolutionDownBy() { return scaleResolutionDownBy; }

    public void setScaleResolutionDownBy(Double scaleResolutionDownBy) { this.scaleResolutionDownBy = scaleResolutionDownBy; }

    public double getBitratePriority() { return bitratePriority; }

    public void setBitratePriority(double bitratePriority) { this.bitratePriority = bitratePriority; }

    public Integer getNumTemporalLayers() { return numTemporalLayers; }

    public void setNumTemporalLayers(Integer numTemporalLayers) { this.numTemporalLayers = numTemporalLayers; }

    public Long getSsrc() { return ssrc; }

    public void setSsrc(Long ssrc) { this.ssrc = ssrc; }
}
