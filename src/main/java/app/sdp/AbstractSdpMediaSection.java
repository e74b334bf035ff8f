package app.sdp;

import app.support.Direction;
import io.evbenor.media.DtlsParameters;
import io.evbenor.media.DtlsRole;
import io.evbenor.media.IceCandidate;
import io.evbenor.media.IceParameters;
import java.util.ArrayList;
import java.util.List;

/**
 * One media section of the remote SDP a transport builds: its media object carries the remote ICE
 * credentials and candidates, and the setup the DTLS role gives. A section whose port is 0 is
 * closed. Written in Java so that callers can use both property access and the getX methods.
 */
public abstract class AbstractSdpMediaSection {
    private final Track mediaObject = new Track();

    public AbstractSdpMediaSection(IceParameters iceParameters, List<IceCandidate> iceCandidates, DtlsParameters dtlsParameters, boolean planB) {
        mediaObject.setIceUfrag(iceParameters.getUsernameFragment());
        mediaObject.setIcePwd(iceParameters.getPassword());
        mediaObject.setCandidates(new ArrayList<>(iceCandidates));
        mediaObject.setEndOfCandidates("end-of-candidates");
        mediaObject.setIceOptions("renomination");
        if (dtlsParameters != null) {
            setDtlsRole(dtlsParameters.getRole());
        }
    }

    public abstract String getMid();

    public abstract void setMid(String mid);

    public abstract void setDtlsRole(DtlsRole role);

    public Track getMediaObject() {
        return mediaObject;
    }

    public boolean getClosed() {
        return mediaObject.getPort() != null && mediaObject.getPort() == 0;
    }

    /** Keeps the section but stops its media. */
    public void disable() {
        mediaObject.setDirection(Direction.Inactive);
        mediaObject.setExt(null);
        mediaObject.setSsrcs(null);
        mediaObject.setSsrcGroups(null);
        mediaObject.setSimulcast(null);
        mediaObject.setRids(null);
    }

    /** Disables the section and rejects it with port 0, so its slot can be reused. */
    public void close() {
        disable();
        mediaObject.setPort(0);
    }
}
